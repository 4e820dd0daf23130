/*
 * Copies the service's playback position into the progress bar and time label. It then reposts
 * activity.progressUpdater for one second later while playing, so the loop ends by itself once
 * playback stops.
 */
package com.weldenia.fayrouz2016;

final class ProgressUpdateRunnable4 implements Runnable {
	ProgressUpdateRunnable4(Audio95541 target) {activity = target;}

	public void run() {
		if (activity.audioService != null) {
			if (activity.progressBar != null) {
				int current = activity.audioService.getCurrentPosition();
				// A position of -1 is still passed to the bar, but the label shows 0:00 instead of
				// a formatted time.
				if (current != -1) {
					activity.progressBar.setProgress( current );
					activity.setTimeCurrent(Audio95541.msecToMinSec(current));
				}
				else {
					activity.progressBar.setProgress( current );
					activity.setTimeCurrent("0:00");	
				}
				if ( activity.audioService.isPlaying() ) {
					activity.progressBar.postDelayed ( activity.progressUpdater, 1000L );
				}
			}
			else {
				activity.logDebugInfo();
			}
		}
	}
	
	final Audio95541 activity;
}
