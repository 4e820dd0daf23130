/*
 * Cancelling the dialog aborts a running track info lookup.
 */
package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

/**
 * Let user abort lookup task.
 */
final class LoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio94121 audio;

    LoadCancelListener(Audio94121 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task, cancel does nothing. Otherwise the task is cancelled with interruption
        // allowed, its fields and reference are cleared, and dialog 3 is removed.
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            Audio94121.clearTrackInfoFields(audio);
            Audio94121.stopTrackInfoTask(audio);
            audio.removeDialog(3);
        }
    }
}
