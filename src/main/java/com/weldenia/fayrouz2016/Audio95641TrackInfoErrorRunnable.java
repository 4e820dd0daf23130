/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info text.
 */
package com.weldenia.fayrouz2016;

import android.widget.Toast;

final class Audio95641TrackInfoErrorRunnable implements Runnable {
    final Audio95641 activity;

    Audio95641TrackInfoErrorRunnable(Audio95641 audio95641) {
        activity = audio95641;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // Toast.makeText needs a thread with a Looper, so run() must execute on such a thread.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
