/*
 * Seek bar listener that, for user drags only, seeks the playback service when the player allows
 * it and updates the time text either way.
 */
package com.weldenia.fayrouz2016;

import android.widget.SeekBar;

final class SeekBarListener5 implements SeekBar.OnSeekBarChangeListener {

    final Audio95906 player;

    SeekBarListener5(Audio95906 player) {
        this.player = player;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        // Progress set from code arrives with fromUser false and is ignored here.
        if (fromUser) {
            if (player.service != null) {
                if (player.canSeek()) {
                    player.service.seekTo(progress);
                }
                // The label follows the drag even when canSeek is false and no seek happens.
                player.setTimeText(Audio95906.formatTime(progress));
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
