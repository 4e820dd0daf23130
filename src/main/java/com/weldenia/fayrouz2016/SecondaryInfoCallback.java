package com.weldenia.fayrouz2016;

// callback to set our info object given the possibly null track info, and do some cleanup
final class SecondaryInfoCallback implements InfoCallback2 {
	final private Audio95539 audio;
	final private AudioItem item;
	
	SecondaryInfoCallback(Audio95539 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public void onTrackInfo(TrackInfo trackInfo) {
		audio.removeDialog(3);
		Audio95539.clearActiveTask(audio);
		audio.trackInfoTitle = item.getTitle();
		// A null trackInfo is allowed: artist, album and year become empty strings, while title
		// and description always come from the item.
		if (trackInfo != null) {
			audio.trackInfoArtist = trackInfo.getArtist();
			audio.trackInfoAlbum = trackInfo.getAlbum();
			audio.trackInfoYear = trackInfo.getYear();
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		// The scroll position is reset only after every info field is filled.
		Audio95539.resetTrackInfoScroll(audio);
		audio.showingTrackInfo = true;
		Audio95539.clearPendingItem(audio);
		audio.showDialog(2);
	}
}
