/*
 * When the attached dialog is cancelled while a track-info task exists, it stops that task, clears
 * the info views and fields, and removes dialog 3.
 */
package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

final class CacheCancelListener implements DialogInterface.OnCancelListener
{
    private final Audio94133 activity;

    CacheCancelListener(final Audio94133 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog)
    {
        // With no task set, cancelling does nothing here.
        if(activity.infoTask != null)
        {
            // cancel(true) also interrupts the task's worker thread if the task is running.
            activity.infoTask.cancel(true);
            Audio94133.clearTrackInfoViews(activity);
            Audio94133.clearTrackInfoFields(activity);
            activity.removeDialog(3);
        }
    }
}
