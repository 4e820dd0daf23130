/*
 * Removes dialog 3, fills Audio95636's stream track info from the item and metadata, refreshes the
 * views, sets showingTrackInfo before showing dialog 2, and finally calls differsFromLastHtml with
 * the item's URI.
 */
package com.weldenia.fayrouz2016;

final class TrackLoadRunnable implements Runnable {
	final Audio95636 audio;
	final AudioItem item;
	final TrackMetadata track;

	TrackLoadRunnable(Audio95636 audio, AudioItem item, TrackMetadata track) {
		this.audio = audio;
		this.item = item;
		this.track = track;
	}

	@Override
	public final void run() {
		this.audio.removeDialog(3);
		this.audio.setStreamTrackInfo(this.item, this.track);
		Audio95636.refreshTrackInfoViews(this.audio);
		this.audio.showingTrackInfo = true;
		this.audio.showDialog(2);
		this.audio.differsFromLastHtml(this.item.getUri());
	}
}
