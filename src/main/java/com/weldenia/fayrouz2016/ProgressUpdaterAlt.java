/*
 * Self-reposting tick that copies the service's playback position into the progress bar and time
 * text, then schedules player.progressRunnable again one second later while the service reports
 * playing.
 */
package com.weldenia.fayrouz2016;

final class ProgressUpdaterAlt implements Runnable {

    final Audio95906 player;

    ProgressUpdaterAlt(Audio95906 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (player.service != null) {
            if (player.progressBar != null) {
                int position = player.service.getPosition();
                // A position of -1 still goes to the bar unchanged, but the text shows 0:00
                // instead of a formatted time.
                if (position != -1) {
                    player.progressBar.setProgress(position);
                    player.setTimeText(Audio95906.formatTime(position));
                } else {
                    player.progressBar.setProgress(position);
                    player.setTimeText("0:00");
                }
                if (player.service.isPlaying()) {
                    // Once the service stops playing, no repost happens and the updates stop until
                    // the runnable is posted again.
                    player.progressBar.postDelayed(player.progressRunnable, 1000L);
                    return;
                }
            } else {
                // Without a progress bar, refreshControls runs instead and nothing is reposted;
                // with no service at all, nothing happens.
                Audio95906.refreshControls();
                return;
            }
        }
    }
}
