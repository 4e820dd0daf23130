/*
 * Handles changes made by the user on the seek bar. Each such change updates the time text, but
 * the service seeks only when the activity is playing its own playlist. Changes made in code, such
 * as the progress updater's setProgress calls, arrive with fromUser false and are ignored.
 */
package com.weldenia.fayrouz2016;

import android.widget.SeekBar;

final class Audio95647SeekBarListener implements android.widget.SeekBar.OnSeekBarChangeListener {
    final Audio95647 activity;

    Audio95647SeekBarListener(Audio95647 audio95647) {
        activity = audio95647;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingOwnPlaylist()) {
                activity.audioService.seekTo(i);
            }
            activity.setTimeCurrent(TimeFormatter.format(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
