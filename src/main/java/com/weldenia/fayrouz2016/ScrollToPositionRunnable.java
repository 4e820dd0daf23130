/*
 * Scrolls the given view to the activity's saved trackInfoScrollY with x fixed at 0. As a
 * Runnable, it can be posted so it runs after the view has been laid out.
 */
package com.weldenia.fayrouz2016;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable
{
    private final Audio94133 activity;
    private final ScrollView scrollView;

    ScrollToPositionRunnable(final Audio94133 activity, final ScrollView scrollView)
    {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
