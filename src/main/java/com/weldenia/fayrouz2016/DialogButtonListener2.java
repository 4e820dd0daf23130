/*
 * Click handler that clears the player's dialogOpen flag whichever button is pressed; the dialog
 * and which arguments are ignored.
 */
package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

final class DialogButtonListener2 implements DialogInterface.OnClickListener {

    final Audio95905 player;

    DialogButtonListener2(Audio95905 player) {
        this.player = player;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        player.dialogOpen = false;
    }
}
