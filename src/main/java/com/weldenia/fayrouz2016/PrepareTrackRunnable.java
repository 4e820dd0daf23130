package com.weldenia.fayrouz2016;

// shows the track info dialog for the prepared track details
final class PrepareTrackRunnable implements Runnable {
	PrepareTrackRunnable(Audio95541 target, AudioItem audioItem, TrackMetadata trackDetails) {activity = target; item = audioItem; details = trackDetails;}

	/**
	 * Dialog 3 is removed and the track info filled before dialog 2 is shown; the URI is queued
	 * last.
	 */
	public void run() {
		activity.removeDialog(3);
		activity.updateTrackInfo(item, details);
		// cancel track info dialog
		activity.cancelTrackInfo();
		// Set before showDialog; the OK and cancel listeners clear it.
		activity.showingDialog = true;
		activity.showDialog(2);
		// enqueue
		activity.enqueueTask(item.getUri());		
	}
	
	final Audio95541 activity;
	final AudioItem item;
	final TrackMetadata details;
}
