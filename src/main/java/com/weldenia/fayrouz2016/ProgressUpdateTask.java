/*
 * Each run copies the player's position into the seek bar and the current-time label, then posts
 * seekUpdater again one second later while playing.
 */
package com.weldenia.fayrouz2016;

final class ProgressUpdateTask implements Runnable {
	final Audio95543 activity;

	ProgressUpdateTask(Audio95543 a) {
		activity = a;
	}

	@Override
	public final void run() {
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				int progress = activity.audioService.getPosition();
				// A position of -1 still goes to the bar as is, but the label shows 0:00 rather
				// than a formatted value.
				if (progress != -1) {
					activity.seekBar.setProgress(progress);
					activity.setTimeCurrent(TimeFormatter.format(progress));
				}
				else {
					activity.seekBar.setProgress(progress);
					activity.setTimeCurrent("0:00");
				}
				if (activity.audioService.isPlaying()) {
					activity.seekBar.postDelayed(activity.seekUpdater, 1000);
				}
			}
			else {
				// Without a seek bar it falls back to refreshPlayerState and does not repost.
				Audio95543.refreshPlayerState();
			}
		}
	}
}
