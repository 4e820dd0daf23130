package com.weldenia.fayrouz2016;

/**
 * Toggles the indicator once per run and does not repost itself. The flag gives the state for the
 * next run: true makes the view VISIBLE (0) and false makes it INVISIBLE (4), so repeated runs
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
                player.timeCurrent.setVisibility(0);
            } else {
                player.timeCurrent.setVisibility(4);
            }
            player.rebindPending = !player.rebindPending;
        }
    }
}
