package com.weldenia.fayrouz2016;

/**
 * Moves the seek bar and time label to the service's playback position.
 */
final class ProgressUpdateRunnable5 implements Runnable {
	final Audio95636 audio;

	ProgressUpdateRunnable5(Audio95636 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		if (this.audio.audioService != null) {
			if (this.audio.seekBar != null) {
				int i = this.audio.audioService.getPosition();
				// A position of -1 still goes to the seek bar, but the label shows 0:00.
				if (i != -1) {
					this.audio.seekBar.setProgress(i);
					this.audio.setCurrentTime(TimeFormatter.format(i));
				} else {
					this.audio.seekBar.setProgress(i);
					this.audio.setCurrentTime("0:00");
				}

				// Reposts progressRunnable every 1000 ms only while playing. After a stop or pause
				// the chain ends until it is posted again.
				if (this.audio.audioService.isPlaying()) {
					this.audio.seekBar.postDelayed(this.audio.progressRunnable, 1000L);
				}
			} else {
				// With no seek bar the loop ends here.
				Audio95636.syncPlaybackState();
			}
		}
	}
}
