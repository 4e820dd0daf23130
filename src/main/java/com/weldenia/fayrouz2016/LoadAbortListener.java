package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

/**
 * Let user abort the lookup task by cancelling the dialog box.
 */
final class LoadAbortListener implements DialogInterface.OnCancelListener {
    final Audio94123 audio;

    LoadAbortListener(Audio94123 audio) {
        this.audio = audio;
    }

    /**
     * Dialog canceled.  Abort lookup task.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        // Does nothing when no task is held. Otherwise cancel(true) may interrupt the lookup, then
        // fields and task are cleared before dialog 3 is removed.
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            Audio94123.clearTrackInfoItem(audio);
            Audio94123.clearTrackInfoTask(audio);
            audio.removeDialog(3);
        }
    }
}
