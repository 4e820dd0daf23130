/*
 * For Audio95641, closes dialog 3, fills track info from the item and metadata, resets the info
 * scroll, flags and shows dialog 2, then passes the item's URI to checkNewMetadata.
 */
package com.weldenia.fayrouz2016;

final class TrackLoadRunnable2 implements Runnable {
	final Audio95641 audio;
	final AudioItem item;
	final TrackMetadata track;

	TrackLoadRunnable2(Audio95641 audio, AudioItem item, TrackMetadata track) {
		this.audio = audio;
		this.item = item;
		this.track = track;
	}

	@Override
	public final void run() {
		this.audio.removeDialog(3);
		Audio95641.fillTrackInfo(this.audio, this.item, this.track);
		Audio95641.resetTrackInfoScroll(this.audio);
		this.audio.showingTrackInfo = true;
		this.audio.showDialog(2);
		Audio95641.checkNewMetadata(this.audio, this.item.getUri());
	}
}
