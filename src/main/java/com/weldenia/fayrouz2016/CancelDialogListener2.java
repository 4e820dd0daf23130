package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

final class CancelDialogListener2
        implements android.content.DialogInterface.OnCancelListener {

    final Audio95656 activity;

    CancelDialogListener2(Audio95656 owner) {
        activity = owner;
    }

    public final void onCancel(DialogInterface dialoginterface) {
        if (activity.pendingTask != null) {
            // Passing true lets the worker thread be interrupted; nothing happens when no task is
            // pending.
            activity.pendingTask.cancel(true);
            Audio95656.access$5300(activity);
            Audio95656.access$5000(activity);
            activity.removeDialog(3);
        }
    }
}
