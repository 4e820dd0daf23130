package com.weldenia.fayrouz2016;

// runnable to just apply the local audioitem info
final class SecondaryTrackApplier implements Runnable {
	final private Audio95539 audio;
	final private AudioItem item;
	
	SecondaryTrackApplier(Audio95539 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public void run() {
		audio.removeDialog(3);
		Audio95539.clearActiveTask(audio);
		Audio95539.clearPendingItem(audio);
		audio.trackInfoTitle = item.getTitle();
		// Only title and description come from the item; the other info fields are always cleared to
		// empty strings.
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		Audio95539.resetTrackInfoScroll(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
