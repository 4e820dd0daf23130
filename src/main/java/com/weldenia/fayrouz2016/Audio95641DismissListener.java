/*
 * Sets activity.showingTrackInfo to false when its dialog is cancelled, so the flag stops
 * reporting a shown dialog.
 */
package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

final class Audio95641DismissListener implements android.content.DialogInterface.OnCancelListener {
    final Audio95641 activity;

    Audio95641DismissListener(Audio95641 audio95641) {
        activity = audio95641;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        activity.showingTrackInfo = false;
    }
}
