/*
 * On a button click in the dialog, clears showingTrackInfo, matching what CancelListener does on
 * cancel.
 */
package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

final class OkListener
        implements android.content.DialogInterface.OnClickListener {

    final Audio95658 activity;

    OkListener(Audio95658 owner) {
        activity = owner;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        // The button index is ignored, so any button clears the flag.
        activity.showingTrackInfo = false;
    }
}
