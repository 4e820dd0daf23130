package com.weldenia.fayrouz2016;

import android.widget.ScrollView;

/**
 * Scroll view layout populated with track info has completed so scroll back to previous position.
 */
final class ScrollPositionRunnable implements Runnable {
    final Audio94121 audio;
    final ScrollView scrollView;

    ScrollPositionRunnable(Audio94121 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    /**
     * Must run after layout: ScrollView clamps scrollTo to its content, so an earlier call could
     * stop short of trackInfoScrollY.
     */
    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
