/*
 * Turns user drags on the playback seek bar into seeks on the audio service and keeps the time
 * label in step.
 */
package com.weldenia.fayrouz2016;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
    final Audio94121 audio;
    SeekBarListener (Audio94121 activity)
    {
        this.audio = activity;
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        //Fire this when the progress has changed in the UI, this will seek playback
        if (fromUser && audio.audioService != null) {
            // Seeking happens only while the shown playlist is the one playing, but the time label
            // updates either way; changes made by code are ignored.
            if (audio.isPlayingCurrentPlaylist())
            {
                audio.audioService.seekTo(progress);
            }
            audio.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
