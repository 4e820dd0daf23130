/*
 * Removes the progress dialog 3 and shows a long toast using the unable_to_get_track_info string,
 * on the activity passed in.
 */
package com.weldenia.fayrouz2016;

import android.widget.Toast;

final class NoTrackRunnable
        implements Runnable {

    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }

    final Audio95658 activity;

    NoTrackRunnable(Audio95658 owner) {
        activity = owner;
    }
}
