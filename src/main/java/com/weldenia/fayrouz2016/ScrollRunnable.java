/*
 * Scrolls the given ScrollView to x 0 and the activity's trackInfoScrollY. The field is read when
 * run() executes, so the latest value is used.
 */
package com.weldenia.fayrouz2016;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
    final ScrollView scrollView;
    final Audio95641 activity;

    ScrollRunnable(Audio95641 audio95641, ScrollView scrollview) {
        activity = audio95641;
        scrollView = scrollview;
    }

    @Override
    public final void run() {
        (scrollView).scrollTo(0, activity.trackInfoScrollY);
    }
}
