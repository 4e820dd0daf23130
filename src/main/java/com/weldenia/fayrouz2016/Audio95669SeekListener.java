package com.weldenia.fayrouz2016;

import android.widget.SeekBar;

final class Audio95669SeekListener implements SeekBar.OnSeekBarChangeListener
{
  final Audio95669 activity;
  Audio95669SeekListener(Audio95669 activity) { this.activity = activity; }

  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    if ((!fromUser) || (activity.audioService == null)) return;

    // The seek happens only while isPlaylistPlaying is true, but the time label follows the drag
    // either way.
    if (activity.isPlaylistPlaying()) activity.audioService.seekTo(progress);
    activity.setCurrentTime(TimeFormatter.format(progress));
  }

  public final void onStartTrackingTouch(SeekBar seekBar) {}
  public final void onStopTrackingTouch(SeekBar seekBar) {}
}
