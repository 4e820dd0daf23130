/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info text.
 */
package com.weldenia.fayrouz2016;

import android.widget.Toast;

final class Audio95647TrackInfoErrorRunnable implements Runnable {
    final Audio95647 activity;

    Audio95647TrackInfoErrorRunnable(Audio95647 audio95647) {
        activity = audio95647;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // Toast.makeText needs a thread with a Looper, so run() must execute on such a thread.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
