/*
 * Copies the player position into the seek bar and the time text, then reposts itself every 1000
 * ms while the player is playing. The loop therefore ends on its own once playback stops or
 * pauses. It does nothing without a service, and it calls loggingFlag instead when the seek bar is
 * null.
 */
package com.weldenia.fayrouz2016;

import android.widget.SeekBar;

final class SeekUpdater
        implements Runnable {

    final Audio95658 activity;

    SeekUpdater(Audio95658 owner) {
        activity = owner;
    }

    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int i = activity.audioService.getPosition();
                // A position of -1 still goes to setProgress, but the text shows "0:00" instead of
                // a formatted -1.
                if (i != -1) {
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTime(TimeFormatter.format(i));
                } else {
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTime("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    SeekBar seekbar = activity.seekBar;
                    Runnable runnable = activity.seekUpdater;
                    // This reposts activity.seekUpdater, not this, so the loop continues with
                    // whatever runnable that field holds.
                    seekbar.postDelayed(runnable, 1000L);
                }
            } else {
                Audio95658 owner = activity;
                Audio95658.loggingFlag();
            }
        }
    }
}
