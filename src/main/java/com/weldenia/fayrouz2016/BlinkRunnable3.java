/*
 * Each run toggles the current-time view of Audio94133 between visible and invisible, so posting
 * it repeatedly makes the label blink.
 */
package com.weldenia.fayrouz2016;

import android.view.View;

final class BlinkRunnable3 implements Runnable
{
    private final Audio94133 activity;

    BlinkRunnable3(final Audio94133 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        if(activity.timeCurrentView != null)
        {
            if(activity.loadingPending)
            {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            }
            else
            {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            // The flag flips after the change: when false the view is hidden, and the next run
            // shows it.
            activity.loadingPending = !activity.loadingPending;
        }
    }
}
