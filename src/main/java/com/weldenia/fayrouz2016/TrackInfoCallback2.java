package com.weldenia.fayrouz2016;

/**
 * Fills the track-info fields from the loaded info, or blanks them when none arrived.
 */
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
		this.audio.trackTitle = this.item.getTitle();
		// A null track leaves artist, album and year empty instead of throwing.
		if (track != null) {
			this.audio.trackArtist = track.getArtist();
			this.audio.trackAlbum = track.getAlbum();
			this.audio.trackYear = track.getYear();
		} else {
			this.audio.trackArtist = "";
			this.audio.trackAlbum = "";
			this.audio.trackYear = "";
		}

		// The comment is always blank, and the description always comes from the item.
		this.audio.trackComment = "";
		this.audio.trackDescription = this.item.getDescription();
		Audio95636.refreshTrackInfoViews(this.audio);
		// Set before showDialog so the flag is already true while dialog 2 is up.
		this.audio.infoDialogOpen = true;
		Audio95636.clearTrackInfoViews(this.audio);
		this.audio.showDialog(2);
	}
}
