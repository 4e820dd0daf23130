/*
 * Cancel handler for Audio95906 that clears dialogOpen when a dialog is cancelled, so the flag
 * does not stay set.
 */
package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

final class DialogDismissListenerAlt implements android.content.DialogInterface.OnCancelListener {

    final Audio95906 player;

    DialogDismissListenerAlt(Audio95906 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        player.dialogOpen = false;
    }
}
