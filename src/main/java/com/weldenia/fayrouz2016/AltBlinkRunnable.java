/*
 * Each run toggles the activity's current-time view between visible and invisible, so posting it
 * repeatedly makes the label blink.
 */
package com.weldenia.fayrouz2016;

import android.view.View;

final class AltBlinkRunnable implements Runnable
{
    private final Audio94134 activity;

    AltBlinkRunnable(final Audio94134 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        if(activity.timeCurrentView != null)
        {
            if(activity.pendingRestore)
            {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            }
            else
            {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            // The flag flips after the change, so the next run applies the opposite state: false
            // hides the view, then true shows it.
            activity.pendingRestore = !activity.pendingRestore;
        }
    }
}
