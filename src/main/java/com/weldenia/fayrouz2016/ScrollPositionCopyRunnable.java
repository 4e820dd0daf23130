package com.weldenia.fayrouz2016;

import android.widget.ScrollView;

/**
 * Scroll view layout populated with track info has completed.  Restore the scroll position.
 */
final class ScrollPositionCopyRunnable implements Runnable {
    final Audio94123 audio;
    final ScrollView scrollView;

    ScrollPositionCopyRunnable(Audio94123 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    /**
     * Must run after layout: ScrollView clamps scrollTo to its content height, so an earlier call
     * could stop short of trackInfoScrollY.
     */
    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
