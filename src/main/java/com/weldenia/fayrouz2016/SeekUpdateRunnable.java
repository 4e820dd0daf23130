/*
 * Self-reposting tick for Audio95662 that copies the audio service's position into the seek bar
 * and current-time text, then posts player.seekUpdater again after 1000 ms while the service is
 * playing.
 */
package com.weldenia.fayrouz2016;

final class SeekUpdateRunnable implements Runnable {

    final Audio95662 player;

    SeekUpdateRunnable(Audio95662 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (player.audioService != null) {
            if (player.seekBar != null) {
                int position = player.audioService.getPosition();
                // A position of -1 is still set on the bar, but the text reads 0:00 instead of a
                // formatted time.
                if (position != -1) {
                    player.seekBar.setProgress(position);
                    player.setTimeCurrent(TimeFormatter.format(position));
                } else {
                    player.seekBar.setProgress(position);
                    player.setTimeCurrent("0:00");
                }
                if (player.audioService.isPlaying()) {
                    // When playback stops, no repost is made and the loop ends until seekUpdater
                    // is posted again.
                    player.seekBar.postDelayed(player.seekUpdater, 1000L);
                    return;
                }
            } else {
                // With no seek bar, refreshPlaybackState runs and nothing is reposted; with no
                // audio service, the tick does nothing.
                Audio95662.refreshPlaybackState();
                return;
            }
        }
    }
}
