/*
 * Cancelling the dialog resets showingTrackInfo on the Audio94123 activity so it stops treating
 * the track info dialog as shown.
 */
package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

/**
 * Called when the user cancels the dialog.
 */
final class DismissCancelListener implements DialogInterface.OnCancelListener {
    final Audio94123 audio;

    DismissCancelListener(Audio94123 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
