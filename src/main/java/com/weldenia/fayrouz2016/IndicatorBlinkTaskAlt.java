package com.weldenia.fayrouz2016;

/**
 * Toggles the indicator on each run without reposting. When the flag is true the view is set
 * VISIBLE (0), otherwise INVISIBLE (4), and then the flag flips.
 */
final class IndicatorBlinkTaskAlt implements Runnable {

    final Audio95906 player;

    IndicatorBlinkTaskAlt(Audio95906 player) {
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
