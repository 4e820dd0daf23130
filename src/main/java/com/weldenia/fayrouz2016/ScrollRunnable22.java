package com.weldenia.fayrouz2016;

import android.widget.ScrollView;

final class ScrollRunnable22
        implements Runnable {

    final Audio95656 activity;
    final ScrollView scrollView;

    ScrollRunnable22(Audio95656 owner, ScrollView scrollview) {
        activity = owner;
        scrollView = scrollview;
    }

    public final void run() {
        // Restores only the saved vertical offset; the horizontal position is always reset to 0.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
