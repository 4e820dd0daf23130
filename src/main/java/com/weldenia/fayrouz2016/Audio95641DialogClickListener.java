/*
 * Sets activity.showingTrackInfo to false when any button of its dialog is clicked, whatever the
 * button index.
 */
package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

final class Audio95641DialogClickListener implements android.content.DialogInterface.OnClickListener {
    final Audio95641 activity;

    Audio95641DialogClickListener(Audio95641 audio95641) {
        activity = audio95641;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        activity.showingTrackInfo = false;
    }
}
