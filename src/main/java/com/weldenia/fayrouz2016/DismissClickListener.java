package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

/**
 * Clear flag when the user dismisses the dialog box.
 */
final class DismissClickListener implements DialogInterface.OnClickListener {
    final Audio94123 audio;

    DismissClickListener(Audio94123 audio) {
        this.audio = audio;
    }

    /**
     * Any button resets the flag, regardless of which.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
