package com.weldenia.fayrouz2016;

import android.content.Context;

/** Playback settings the screens read when they start. */
public final class PodcastPreferences {

	private PodcastPreferences() {
	}

	/** The app offers no other way to play, so this is always STREAM. */
	public static PlayerType getPlayerType(Context context) {
		return PlayerType.STREAM;
	}
}
