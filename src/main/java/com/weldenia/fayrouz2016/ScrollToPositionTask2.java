/*
 * Posted task that scrolls the given ScrollView to the player's scrollY, read when it runs rather
 * than when it is built, with x kept at 0.
 */
package com.weldenia.fayrouz2016;

import android.widget.ScrollView;

final class ScrollToPositionTask2 implements Runnable {

    final Audio95905 player;
    final ScrollView scrollView;

    ScrollToPositionTask2(Audio95905 player, ScrollView view) {
        this.player = player;
        scrollView = view;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, player.scrollY);
    }
}
