/*
 * Forwards loaded track details for one AudioItem to the activity. It records the failing URI in
 * failedTrackUri for error codes -1 and -3; other codes change nothing.
 */
package com.weldenia.fayrouz2016;

final class PlaybackEventListener implements PlaybackListener2 {
	PlaybackEventListener(Audio95541 target, AudioItem audioItem) {activity = target; item = audioItem;}

	public void onTrackLoaded( TrackMetadata details ) {
		activity.onTrackDetailsLoaded(item, details);
	}
	
	public void onError(String trackUri, int errorCode) {
		String temp = "onError: " + errorCode + " for: " + trackUri;
		switch (errorCode) {
		case -3:
		case -1:
			activity.failedTrackUri = trackUri;
			break;
		}
	}
	
	final AudioItem item;
	final Audio95541 activity;
}
