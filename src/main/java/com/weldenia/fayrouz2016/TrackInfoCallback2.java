/*
 * Handles fetched track info for one item: it removes dialog 3 and resets track info, takes title
 * and description from the item and artist, album and year from the TrackInfo, or empty strings
 * when it is null, clears the shoutcast field, then refreshes views, sets showingTrackInfo, calls
 * clearTrackInfoViews and shows dialog 2.
 */
package com.weldenia.fayrouz2016;

final class TrackInfoCallback2 implements InfoCallback2 {
	final Audio95636 audio;
	final AudioItem item;

	TrackInfoCallback2(Audio95636 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo track) {
		this.audio.removeDialog(3);
		Audio95636.resetTrackInfo(this.audio);
		this.audio.trackInfoTitle = this.item.getTitle();
		if (track != null) {
			this.audio.trackInfoArtist = track.getArtist();
			this.audio.trackInfoAlbum = track.getAlbum();
			this.audio.trackInfoYear = track.getYear();
		} else {
			this.audio.trackInfoArtist = "";
			this.audio.trackInfoAlbum = "";
			this.audio.trackInfoYear = "";
		}

		this.audio.trackInfoShoutcast = "";
		this.audio.trackInfoDescription = this.item.getDescription();
		Audio95636.refreshTrackInfoViews(this.audio);
		this.audio.showingTrackInfo = true;
		Audio95636.clearTrackInfoViews(this.audio);
		this.audio.showDialog(2);
	}
}
