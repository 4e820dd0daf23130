/*
 * When run, removes dialog 3, fills and refreshes the track-info view from the item and its
 * metadata, marks track info as showing, shows dialog 2, then starts playing the item's URI.
 */
package com.weldenia.fayrouz2016;

final class TrackPlayTask implements Runnable {
	final Audio95550 activity;
	final AudioItem item;
	final TrackMetadata callback;

	TrackPlayTask(Audio95550 a, AudioItem i, TrackMetadata b) {
		activity = a;
		this.item = i;
		this.callback = b;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Audio95550.displayTrackInfo(activity, item, callback);
		Audio95550.refreshTrackInfoView(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		Audio95550.startPlayback(activity, item.getUri());
	}
}
