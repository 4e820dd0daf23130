/*
 * Sets activity.showingTrackInfo to false when any button of its dialog is clicked, whatever the
 * button index.
 */
package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

final class Audio95647DialogClickListener implements android.content.DialogInterface.OnClickListener {
    final Audio95647 activity;

    Audio95647DialogClickListener(Audio95647 audio95647) {
        activity = audio95647;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        activity.showingTrackInfo = false;
    }
}
