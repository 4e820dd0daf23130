/*
 * On cancel of the progress dialog, cancels any track-info task with interruption, clears the
 * pending item and task references, and removes dialog 3. If no task exists, nothing is done.
 */
package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

final class ProgressCancelListener
        implements android.content.DialogInterface.OnCancelListener {

    final Audio95658 activity;

    ProgressCancelListener(Audio95658 owner) {
        activity = owner;
    }

    public final void onCancel(DialogInterface dialoginterface) {
        if (activity.trackInfoTask != null) {
            // The task is cancelled before its references are cleared, so the task can still be
            // reached when cancel is called.
            activity.trackInfoTask.cancel(true);
            Audio95658.clearPendingTrackItem(activity);
            Audio95658.clearTrackInfoTask(activity);
            activity.removeDialog(3);
        }
    }
}
