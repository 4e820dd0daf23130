package com.weldenia.fayrouz2016;

import android.widget.Toast;

final class UnableToGetInfoRunnable
        implements Runnable {

    public final void run() {
        // Dialog 3 is removed before the toast, so it does not stay open behind it.
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }

    final Audio95656 activity;

    UnableToGetInfoRunnable(Audio95656 owner) {
        activity = owner;
    }
}
