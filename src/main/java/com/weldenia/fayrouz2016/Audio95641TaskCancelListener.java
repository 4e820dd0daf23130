/*
 * When its dialog is cancelled while a track info task is pending, cancels that task with
 * interruption allowed, clears the activity's task and item through static helpers, and removes
 * dialog 3.
 */
package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

final class Audio95641TaskCancelListener implements android.content.DialogInterface.OnCancelListener {
    final Audio95641 activity;

    Audio95641TaskCancelListener(Audio95641 audio95641) {
        activity = audio95641;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            Audio95641.clearTrackInfoItem(activity);
            Audio95641.clearTrackInfoTask(activity);
            // removeDialog discards the dialog, so a later showDialog(3) builds it again.
            activity.removeDialog(3);
        }
    }
}
