package com.weldenia.fayrouz2016;

import android.view.View;

/**
 * Toggles the indicator once per run and does not repost itself. The flag gives the state for the
 * next run: true makes the view VISIBLE and false makes it INVISIBLE, so repeated runs
 * make it blink.
 */
final class ProgressListener implements Runnable {

    final Audio95662 player;

    ProgressListener(Audio95662 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (player.timeCurrent != null) {
            if (player.rebindPending) {
                player.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                player.timeCurrent.setVisibility(View.INVISIBLE);
            }
            player.rebindPending = !player.rebindPending;
        }
    }
}
