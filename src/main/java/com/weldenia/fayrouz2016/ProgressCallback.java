/*
 * Each run shows currentTimeView if isSeeking is true and hides it otherwise, then inverts
 * isSeeking for the next run. Running it repeatedly therefore makes the time view blink. While the
 * view is null, nothing happens and the flag keeps its value.
 */
package com.weldenia.fayrouz2016;

import android.view.View;

final class ProgressCallback
        implements Runnable {

    final Audio95658 activity;

    ProgressCallback(Audio95658 owner) {
        activity = owner;
    }

    public final void run() {
        if (activity.currentTimeView != null) {
            int i;
            if (activity.isSeeking)
                i = View.VISIBLE;
            else
                i = View.INVISIBLE;
            // Each run flips the flag, so the view alternates between shown and hidden.
            activity.currentTimeView.setVisibility(i);
            boolean flag;
            if (!activity.isSeeking)
                flag = true;
            else
                flag = false;
            activity.isSeeking = flag;
        }
    }
}
