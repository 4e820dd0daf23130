/*
 * Cancel handler for Audio95906 that interrupts the running load task, resets playback and loading
 * state, and removes dialog 3.
 */
package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

final class LoadTaskCancelListenerAlt implements android.content.DialogInterface.OnCancelListener {

    final Audio95906 player;

    LoadTaskCancelListenerAlt(Audio95906 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // When loadTask is null the cancel has no effect, and dialog 3 stays registered.
        if (player.loadTask != null) {
            player.loadTask.cancel(true);
            Audio95906.resetPlayback(player);
            Audio95906.clearLoading(player);
            player.removeDialog(3);
        }
    }
}
