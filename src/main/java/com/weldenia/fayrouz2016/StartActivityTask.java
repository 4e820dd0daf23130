/*
 * The launch waits until run is called, on whichever thread calls it, so the task can be posted or
 * delayed; the activity stays referenced until then.
 */
package com.weldenia.fayrouz2016;

import android.app.Activity;
import android.content.Intent;

/** Starts an intent from an activity when run. */
final class StartActivityTask implements Runnable {
    private final Activity activity;
    private final Intent intent;

    StartActivityTask(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        activity.startActivity(intent);
    }
}
