/*
 * Handles cancellation of the progress dialog. If a track-info task exists, the task is cancelled
 * with interruption, the track-info fields are reset and cleared, and dialog 3 is removed. If
 * there is no task, nothing is done and dialog 3 is not removed.
 */
package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

final class CancelDialogListener
        implements android.content.DialogInterface.OnCancelListener {

    final Audio95647 activity;

    CancelDialogListener(Audio95647 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface pendingDialogInterface) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            Audio95647.resetTrackInfoFields(activity);
            Audio95647.clearTrackInfo(activity);
            activity.removeDialog(3);
        }
    }
}
