/*
 * Scrolls a ScrollView back to the activity's stored vertical offset, with the horizontal position
 * fixed at 0.
 */
package com.weldenia.fayrouz2016;

import android.widget.ScrollView;

final class Audio95647ScrollRunnable
        implements Runnable {

    final Audio95647 activity;
    final ScrollView scrollView;

    Audio95647ScrollRunnable(Audio95647 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    /**
     * trackInfoScrollY is read when the runnable runs, not when it is built, so a value changed
     * after posting is the one applied.
     */
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
