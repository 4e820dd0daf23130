package com.weldenia.fayrouz2016;

/**
 * Toggles the indicator once per run and does not repost itself. The flag gives the state for the
 * next run: true makes the view VISIBLE (0) and false makes it INVISIBLE (4), so repeated runs
 * make it blink.
 */
final class IndicatorBlinkTask implements Runnable {

    final Audio95905 player;

    IndicatorBlinkTask(Audio95905 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (player.indicator != null) {
            if (player.indicatorVisible) {
                player.indicator.setVisibility(0);
            } else {
                player.indicator.setVisibility(4);
            }
            player.indicatorVisible = !player.indicatorVisible;
        }
    }
}
