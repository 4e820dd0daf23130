/*
 * Posted task that closes dialog 3 and shows a long toast with the unable_to_get_track_info
 * message, using the player as its Context.
 */
package com.weldenia.fayrouz2016;

import android.widget.Toast;

final class TrackInfoErrorToast3 implements Runnable {

    final Audio95905 player;

    TrackInfoErrorToast3(Audio95905 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
