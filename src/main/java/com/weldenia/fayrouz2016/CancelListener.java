/*
 * On dialog cancel, sets showingTrackInfo back to false, the same reset OkListener applies when
 * the button is clicked.
 */
package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

final class CancelListener
        implements android.content.DialogInterface.OnCancelListener {

    final Audio95658 activity;

    CancelListener(Audio95658 owner) {
        activity = owner;
    }

    public final void onCancel(DialogInterface dialoginterface) {
        // No other state is reset; only the flag is cleared.
        activity.showingTrackInfo = false;
    }
}
