/*
 * Removes dialog 3 and caches the stream details for the item. It resets the info scroll to the
 * top, flags track info as shown, shows dialog 2 and passes the item's URI to isNewMetadata.
 */
package com.weldenia.fayrouz2016;

final class PrepareRemoteTrackRunnable implements Runnable {
	PrepareRemoteTrackRunnable(Audio95543 target, AudioItem audioItem, TrackMetadata trackDetails) {activity = target; item = audioItem; details = trackDetails;}

	public void run() {
		activity.removeDialog(3);
		activity.cacheStreamTrackInfo(item, details);
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		activity.isNewMetadata(item.getUri());
	}
	
	final Audio95543 activity;
	final AudioItem item;
	final TrackMetadata details;
}
