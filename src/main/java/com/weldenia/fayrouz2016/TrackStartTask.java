package com.weldenia.fayrouz2016;

/**
 * Shows dialog 2 with only the item's title and description, without loaded metadata.
 */
final class TrackStartTask implements Runnable {
	final Audio95543 activity;
	final AudioItem item;

	TrackStartTask(Audio95543 a, AudioItem i) {
		activity = a;
		this.item = i;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.trackInfoTask = null;
		// Here the pending item is cleared before the fields are filled, which is the reverse of
		// MetadataCallback.
		activity.trackInfoItem = null;
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
