package com.weldenia.fayrouz2016;

import android.view.View;

/**
 * Toggles the indicator on each run without reposting. When the flag is true the view is set
 * VISIBLE, otherwise INVISIBLE, and then the flag flips.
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
                player.indicator.setVisibility(View.VISIBLE);
            } else {
                player.indicator.setVisibility(View.INVISIBLE);
            }
            player.indicatorVisible = !player.indicatorVisible;
        }
    }
}
