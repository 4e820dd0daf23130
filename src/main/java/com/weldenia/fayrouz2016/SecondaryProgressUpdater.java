/*
 * Moves the seek bar and time text to the playback position, then reposts progressRunnable after
 * 1000 ms while the service reports playing. A missing seek bar is traced instead of updated.
 */
package com.weldenia.fayrouz2016;

// updates the seek bar and the current time, and repeats while playing
final class SecondaryProgressUpdater implements Runnable {
	final private Audio95539 audio;
	
	SecondaryProgressUpdater(Audio95539 audio) {
		this.audio = audio;
	}
	
	@Override
	public void run() {
		if (audio.playbackService != null) {
			if (audio.seekBar != null) {
				int position = audio.playbackService.getPosition();
				// For -1 the bar still receives the raw value, but the time text falls back to
				// 0:00.
				if (position != -1) {
					audio.seekBar.setProgress(position);
					audio.setCurrentTime(audio.formatTime(position));
				} else {
					audio.seekBar.setProgress(position);
					audio.setCurrentTime("0:00");
				}
				if (audio.playbackService.isPlaying()) audio.seekBar.postDelayed(audio.progressRunnable, 1000);
			} else Audio95539.traceMissingSeekBar();
		}
	}
}
