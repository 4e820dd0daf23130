/*
 * Cancel handler that clears the player's dialogOpen flag when a dialog is cancelled instead of
 * answered with a button.
 */
package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

final class DialogDismissListener2 implements DialogInterface.OnCancelListener {

    final Audio95905 player;

    DialogDismissListener2(Audio95905 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        player.dialogOpen = false;
    }
}
