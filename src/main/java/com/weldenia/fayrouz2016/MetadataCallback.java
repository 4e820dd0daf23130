/*
 * Takes a track-info lookup result for one item, removes dialog 3, clears the pending task, fills
 * the activity's track-info fields and then shows dialog 2.
 */
package com.weldenia.fayrouz2016;

final class MetadataCallback implements InfoCallback2 {
	final Audio95543 activity;
	final AudioItem item;

	MetadataCallback(Audio95543 a, AudioItem i) {
		activity = a;
		this.item = i;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(3);
		activity.trackInfoTask = null;
		activity.trackInfoTitle = item.getTitle();
		// A null trackInfo leaves artist, album and year empty, while title and description always come
		// from the item.
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.getArtist();
			activity.trackInfoAlbum = trackInfo.getAlbum();
			activity.trackInfoYear = trackInfo.getYear();
		}
		else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		// Resetting this makes the dialog open at the top, since ScrollToPositionTask scrolls to
		// this offset.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		// The pending item is cleared only after every field is filled.
		activity.trackInfoItem = null;
		activity.showDialog(2);
	}
}
