/*
 * Updates the seek bar and the current time label from the service's playback position, and posts
 * audio.progressUpdater again after one second while playback continues.
 */
package com.weldenia.fayrouz2016;

final class ProgressUpdateRunnable2 implements Runnable {
    final Audio94123 audio;

    ProgressUpdateRunnable2(Audio94123 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int position = audio.audioService.getPosition();
                // A position of -1 is still written to the seek bar, but the label shows "0:00"
                // instead of a formatted time.
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime(Audio94123.formatTime(position));
                } else {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime("0:00");
                }
                // Reposting happens only while isPlaying() is true, so the updates stop once the
                // player stops or pauses.
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000);
                }
            } else {
                Audio94123.seekFlag();
            }
        }
    }
}
