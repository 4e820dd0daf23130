package com.weldenia.fayrouz2016;

/**
 * Passes metadata to the activity and records which URI failed.
 */
final class PlaybackCallbackListener implements PlaybackListener2 {
	final Audio95636 audio;
	final AudioItem item;

	PlaybackCallbackListener(Audio95636 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onTrackLoaded(TrackMetadata track) {
		this.audio.showTrackInfo(this.item, track);
	}

	@Override
	public final void onError(String uri, int error) {
		String message = "onError: " + error + " for: " + uri;
		// Only errors -3 and -1 store the URI in lastBadHtml. -2 and any other code leave it as it
		// was.
		switch (error) {
			case -3:
				this.audio.lastBadHtml = uri;
				break;
			case -2:
				break;
			case -1:
				this.audio.lastBadHtml = uri;
				break;
		}
	}
}
