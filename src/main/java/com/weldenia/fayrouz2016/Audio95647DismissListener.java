/*
 * Sets activity.showingTrackInfo to false when its dialog is cancelled, so the flag stops
 * reporting a shown dialog.
 */
package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

final class Audio95647DismissListener implements android.content.DialogInterface.OnCancelListener {
    final Audio95647 activity;

    Audio95647DismissListener(Audio95647 audio95647) {
        activity = audio95647;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        activity.showingTrackInfo = false;
    }
}
