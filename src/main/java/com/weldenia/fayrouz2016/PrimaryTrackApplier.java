package com.weldenia.fayrouz2016;

// runnable to just apply the local audioitem info
final class PrimaryTrackApplier implements Runnable {
	final private Audio95538 audio;
	final private AudioItem item;
	
	PrimaryTrackApplier(Audio95538 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public void run() {
		audio.removeDialog(3);
		audio.revertMap();
		audio.restoreSwipePanel();
		audio.trackInfoTitle = item.getTitle();
		// Only title and description come from the item; the other info fields are always cleared to
		// empty strings.
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.setupInfoDialog();
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
