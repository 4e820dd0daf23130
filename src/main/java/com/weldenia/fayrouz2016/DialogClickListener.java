/*
 * Resets showingTrackInfo when any dialog button is clicked; the which value is ignored, so every
 * button has the same effect.
 */
package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

/**
 * Clear flag when user dismisses dialog.
 */
final class DialogClickListener implements DialogInterface.OnClickListener {
    final Audio94121 audio;

    DialogClickListener(Audio94121 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
