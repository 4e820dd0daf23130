/*
 * Shows Audio95636's info dialog from the item alone: dialog 3 is removed, state reset and
 * cleared, title and description copied, artist, album, year and shoutcast emptied, views
 * refreshed, showingTrackInfo set, then dialog 2 shown.
 */
package com.weldenia.fayrouz2016;

final class TrackInfoLoadedRunnable2 implements Runnable {
	final Audio95636 audio;
	final AudioItem item;

	TrackInfoLoadedRunnable2(Audio95636 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run() {
		this.audio.removeDialog(3);
		Audio95636.resetTrackInfo(this.audio);
		Audio95636.clearTrackInfoViews(this.audio);
		this.audio.trackInfoTitle = this.item.getTitle();
		this.audio.trackInfoArtist = "";
		this.audio.trackInfoAlbum = "";
		this.audio.trackInfoYear = "";
		this.audio.trackInfoShoutcast = "";
		this.audio.trackInfoDescription = this.item.getDescription();
		Audio95636.refreshTrackInfoViews(this.audio);
		this.audio.showingTrackInfo = true;
		this.audio.showDialog(2);
	}
}
