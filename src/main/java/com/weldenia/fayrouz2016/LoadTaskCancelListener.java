/*
 * Cancel handler that cancels the running load task with interruption, resets playback and loading
 * state, and removes dialog 3.
 */
package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

final class LoadTaskCancelListener implements DialogInterface.OnCancelListener {

    final Audio95905 player;

    LoadTaskCancelListener(Audio95905 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no load task this does nothing, and dialog 3 is not removed here.
        if (player.loadTask != null) {
            player.loadTask.cancel(true);
            Audio95905.resetPlayback(player);
            Audio95905.clearLoading(player);
            player.removeDialog(3);
        }
    }
}
