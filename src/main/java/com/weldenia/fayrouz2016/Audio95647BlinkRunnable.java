/*
 * Toggles timeCurrentView between visible and invisible on each run, with activity.seekTracking as
 * the flip-flop. Any other code that reads or writes seekTracking shares this state.
 */
package com.weldenia.fayrouz2016;

import android.view.View;

final class Audio95647BlinkRunnable implements Runnable {
    final Audio95647 activity;

    Audio95647BlinkRunnable(Audio95647 audio95647) {
        activity = audio95647;
    }

    @Override
    public final void run() {
        boolean off = false;
        if (activity.timeCurrentView != null) {
            if (activity.seekTracking) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // Flips the flag, so the next run applies the opposite visibility.
            activity.seekTracking = !activity.seekTracking ? true : off;
        }
    }
}
