/*
 * Resets showingTrackInfo when the dialog is cancelled, for example with the back button, so the
 * activity no longer treats the track info dialog as open.
 */
package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

/**
 * Clear flag when user cancels dialog.
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio94121 audio;

    DialogCancelListener(Audio94121 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
