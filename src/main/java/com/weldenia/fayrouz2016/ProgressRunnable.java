package com.weldenia.fayrouz2016;

import android.widget.SeekBar;

final class ProgressRunnable
        implements Runnable {

    final Audio95656 activity;

    ProgressRunnable(Audio95656 owner) {
        activity = owner;
    }

    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int i = activity.audioService.getPosition();
                // A position of -1 means none is known; the label then shows "0:00".
                if (i != -1) {
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTime(Audio95656.access$3000(i));
                } else {
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTime("0:00");
                }
                // Reposts itself every 1000 ms only while playing, so ticking stops on pause or
                // stop until something posts it again.
                if (activity.audioService.isPlaying()) {
                    SeekBar seekbar = activity.seekBar;
                    Runnable runnable = activity.progressUpdater;
                    seekbar.postDelayed(runnable, 1000L);
                }
            } else {
                Audio95656 owner = activity;
                Audio95656.access$4000();
            }
        }
    }
}
