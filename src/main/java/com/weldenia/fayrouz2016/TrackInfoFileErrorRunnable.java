package com.weldenia.fayrouz2016;

// runnable to just apply the local audioitem info
final class TrackInfoFileErrorRunnable implements Runnable {
	final private Audio94134 audio;
	final private AudioItem item;
	
	TrackInfoFileErrorRunnable(Audio94134 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public void run() {
		audio.removeDialog(3);
		audio.trackInfoTask = null;
		audio.pendingTrack = null;
		audio.trackInfoTitle = item.getTitle();
		// Only title and description come from the item; the other info fields are always cleared to
		// empty strings.
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
