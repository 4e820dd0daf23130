package com.weldenia.fayrouz2016;

/**
 * Refreshes the progress bar and time text, then reposts itself every second while the service is
 * playing.
 */
final class ProgressUpdater implements Runnable {

    final Audio95905 player;

    ProgressUpdater(Audio95905 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        // With no service bound, nothing is updated and the task is not reposted.
        if (player.service != null) {
            if (player.progressBar != null) {
                int position = player.service.getPosition();
                // A position of -1 means there is no position, so the text shows "0:00" instead of
                // a formatted time.
                if (position != -1) {
                    player.progressBar.setProgress(position);
                    player.setTimeText(Audio95905.formatTime(position));
                } else {
                    player.progressBar.setProgress(position);
                    player.setTimeText("0:00");
                }
                // The task reposts only while playing, so a pause or stop ends the cycle until
                // something posts it again.
                if (player.service.isPlaying()) {
                    player.progressBar.postDelayed(player.progressRunnable, 1000L);
                    return;
                }
            } else {
                Audio95905.refreshControls();
                return;
            }
        }
    }
}
