package com.weldenia.fayrouz2016;

import android.widget.SeekBar;

final class SeekChangeListener implements SeekBar.OnSeekBarChangeListener
{
  final Audio95662 activity;
  SeekChangeListener(Audio95662 activity) { this.activity = activity; }

  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    if ((!fromUser) || (activity.audioService == null)) return;

    // The player seeks only while isPlayingPlaylist is true; the time label follows the drag in
    // every case.
    if (activity.isPlayingPlaylist()) activity.audioService.seekTo(progress);
    activity.setTimeCurrent(TimeFormatter.format(progress));
  }

  public final void onStartTrackingTouch(SeekBar seekBar) {}
  public final void onStopTrackingTouch(SeekBar seekBar) {}
}
