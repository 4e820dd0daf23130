/*
 * Scrolls the given ScrollView to x 0 and to the activity's trackInfoScrollY, which is read when
 * the runnable runs.
 */
package com.weldenia.fayrouz2016;

import android.widget.ScrollView;

final class ScrollToEndRunnable
        implements Runnable {

    final Audio95658 activity;
    final ScrollView scrollView;

    ScrollToEndRunnable(Audio95658 owner, ScrollView scrollview) {
        activity = owner;
        scrollView = scrollview;
    }

    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
