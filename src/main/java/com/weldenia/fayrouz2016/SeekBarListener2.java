/*
 * Reacts only to user drags on the seek bar. It seeks the service when its playlist is playing and
 * always updates the time label.
 */
package com.weldenia.fayrouz2016;

import android.widget.SeekBar;

final class SeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
    final Audio94123 audio;

    SeekBarListener2(Audio94123 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made by code, such as the progress updater's setProgress, are ignored, so they
        // never feed back into seekTo.
        if (fromUser && audio.audioService != null) {
            // When another playlist is playing, the label still follows the drag but no seek
            // happens.
            if (audio.isPlayingPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            audio.setCurrentTime(Audio94123.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}
}
