package com.weldenia.fayrouz2016;

// new async track lookup is finished so set our info object, clean up, and display the dialog
final class PrimaryTrackStarter implements Runnable {
	final private Audio95539 audio;
	final private AudioItem item;
	final private TrackMetadata loadedTrack;
	
	PrimaryTrackStarter(Audio95539 audio, AudioItem item, TrackMetadata loadedTrack) {
		this.audio = audio;
		this.item = item;
		this.loadedTrack = loadedTrack;
	}
	
	@Override
	public void run() {
		audio.removeDialog(3);
		// Info is filled from the loaded track before the dialog is set up and shown; the task and
		// pending item are not cleared here, postTrackInfo did that.
		Audio95539.applyTrackMetadata(audio, item, loadedTrack);
		Audio95539.resetTrackInfoScroll(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		Audio95539.checkNewHtml(audio, item.getUri());
	}
}
