/*
 * Click handler for Audio95906 that clears dialogOpen for any button, undoing the flag its tasks
 * set just before showDialog(2).
 */
package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

final class DialogButtonListenerAlt implements android.content.DialogInterface.OnClickListener {

    final Audio95906 player;

    DialogButtonListenerAlt(Audio95906 player) {
        this.player = player;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        player.dialogOpen = false;
    }
}
