/*
 * Toggles currentTimeView between visible and invisible on each run, with activity.blinkVisible as
 * the flip-flop. Nothing happens while the view is null.
 */
package com.weldenia.fayrouz2016;

import android.view.View;

final class Audio95641BlinkRunnable implements Runnable {
    final Audio95641 activity;

    Audio95641BlinkRunnable(Audio95641 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        boolean off = false;
        if (activity.currentTimeView != null) {
            if (activity.blinkVisible) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // Flips the flag, so the next run applies the opposite visibility.
            activity.blinkVisible = !activity.blinkVisible ? true : off;
        }
    }
}
