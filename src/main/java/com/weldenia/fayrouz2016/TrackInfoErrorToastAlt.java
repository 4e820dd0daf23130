/*
 * Posted task for Audio95906 that removes dialog 3 and shows the unable_to_get_track_info message
 * as a long toast with the player as Context.
 */
package com.weldenia.fayrouz2016;

import android.widget.Toast;

final class TrackInfoErrorToastAlt implements Runnable {

    final Audio95906 player;

    TrackInfoErrorToastAlt(Audio95906 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
                .show();
    }
}
