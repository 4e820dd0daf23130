/*
 * Copies the service's playback position into the seek bar and time label, then posts itself again
 * one second later while playback continues.
 */
package com.weldenia.fayrouz2016;

final class ProgressUpdateRunnable implements Runnable
{
    final Audio94121 audio;
    ProgressUpdateRunnable(Audio94121 activity)
    {
        this.audio = activity;
    }
    @Override
    public void run()
    {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                final int progress = audio.audioService.getPosition();
                // A position of -1 shows as 0:00 instead of being formatted, although the bar
                // still receives -1.
                if (progress != -1)
                {
                    audio.seekBar.setProgress(progress);
                    audio.setCurrentTimeText(TimeFormatter.format(progress));
                }
                else
                {
                    audio.seekBar.setProgress(progress);
                    audio.setCurrentTimeText("0:00");
                }

                // Only update every second if music is playing
                if (audio.audioService.isPlaying()) {
                    // Once playback stops the chain ends, and it runs again only when
                    // progressUpdater is posted anew.
                    audio.seekBar.postDelayed (audio.progressUpdater, 1000);
                }
            } else {
                // Without a seek bar nothing is shown and no repeat is scheduled.
                audio.getLogTag();
            }
        }
    }
}
