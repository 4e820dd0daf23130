/*
 * Acts on seek bar moves only when the user made them and the audio service is set. It seeks the
 * player only while the playlist is playing, but always updates the time text. Touch start and
 * stop do nothing.
 */
package com.weldenia.fayrouz2016;

import android.widget.SeekBar;

final class SeekBarListener22
        implements android.widget.SeekBar.OnSeekBarChangeListener {

    final Audio95658 activity;

    SeekBarListener22(Audio95658 owner) {
        activity = owner;
    }

    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
        // Calls to setProgress from code arrive with fromUser false and are ignored, so
        // SeekUpdater's updates never seek the player.
        if (flag && activity.audioService != null) {
            if (activity.isPlayingPlaylist())
                activity.audioService.seekTo(i);
            activity.setCurrentTime(TimeFormatter.format(i));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    public final void onStopTrackingTouch(SeekBar seekbar){

    }

}
