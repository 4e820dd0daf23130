/*
 * Copies the audio service's position into the seek bar and the current-time text. While the
 * service reports playing, it reposts itself after one second, so the polling loop stops once
 * playback stops.
 */
package com.weldenia.fayrouz2016;

final class Audio95647ProgressUpdater implements Runnable {
    final Audio95647 activity;

    Audio95647ProgressUpdater(Audio95647 audio95647) {
        activity = audio95647;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int i = activity.audioService.getPosition();
                // A position of -1 still goes to the seek bar, but the text shows 0:00 instead of
                // a TimeFormatter result.
                if (i != -1) {
                    activity.seekBar.setProgress(i);
                    activity.setTimeCurrent(TimeFormatter.format(i));
                } else {
                    activity.seekBar.setProgress(i);
                    activity.setTimeCurrent("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    // The runnable posted is activity.progressUpdater, not necessarily this
                    // instance.
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
                }
            } else {
                // With no seek bar the loop ends here.
                Audio95647.refreshPlaybackUi();
            }
        }
    }
}
