/*
 * Opens the info dialog from the item alone: after dialog 3 is removed and state reset, title and
 * description come from the item, the other fields are empty, views refresh, and infoDialogOpen is
 * set before dialog 2 shows.
 */
package com.weldenia.fayrouz2016;

final class TrackInfoLoadedRunnable implements Runnable {
	final Audio95550 audio;
	final AudioItem item;

	TrackInfoLoadedRunnable(Audio95550 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run() {
		this.audio.removeDialog(3);
		Audio95550.resetTrackInfo(this.audio);
		Audio95550.clearTrackInfoViews(this.audio);
		this.audio.trackTitle = this.item.getTitle();
		this.audio.trackArtist = "";
		this.audio.trackAlbum = "";
		this.audio.trackYear = "";
		this.audio.trackComment = "";
		this.audio.trackDescription = this.item.getDescription();
		Audio95550.refreshTrackInfoViews(this.audio);
		this.audio.infoDialogOpen = true;
		this.audio.showDialog(2);
	}
}
