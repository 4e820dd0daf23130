package com.weldenia.fayrouz2016;

final class PrepareRemoteTrackRunnable implements Runnable {
	PrepareRemoteTrackRunnable(Audio95543 target, AudioItem audioItem, TrackMetadata trackDetails) {activity = target; item = audioItem; details = trackDetails;}

	public void run() {
		// Dialog 3 is removed and the track info filled before dialog 2 is shown; the URI is
		// queued last.
		activity.removeDialog(3);
		activity.updateTrackInfo(item, details);
		activity.cancelTrackInfo();
		activity.showingDialog = true;
		activity.showDialog(2);
		activity.enqueueTask(item.getUri());
	}
	
	final Audio95543 activity;
	final AudioItem item;
	final TrackMetadata details;
}
