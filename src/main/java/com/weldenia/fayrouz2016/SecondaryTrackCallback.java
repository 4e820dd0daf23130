package com.weldenia.fayrouz2016;

// receives the result of a track info lookup and remembers the path of failed streams
final class SecondaryTrackCallback implements PlaybackListener2 {
	final private Audio95539 audio;
	final private AudioItem item;
	
	SecondaryTrackCallback(Audio95539 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public void onTrackLoaded(TrackMetadata info) {
		Audio95539.deliverTrackInfo(audio, item, info);
	}

	@Override
	public void onError(String streamPath, int errorCode) {
		String message = "onError: " + errorCode + " for: " + streamPath;
		// Only error codes -3 and -1 record the stream path in lastBadHtml; every other code is
		// ignored.
		switch(errorCode) {
		case -3:
		case -1:
			audio.lastBadHtml = streamPath;
			break;
		default:
			break;
		}
	}
}
