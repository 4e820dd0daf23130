package com.weldenia.fayrouz2016;

import android.media.MediaPlayer;

/** The MediaPlayer of one track, and which operations its source allows. */
final class AudioPlayer {

	final MediaPlayer mediaPlayer = new MediaPlayer();
	private final boolean liveStream;

	AudioPlayer(boolean liveStream) {
		this.liveStream = liveStream;
	}

	/** A live stream has no timeline to seek in. */
	boolean supports(MediaAction action) {
		return action != MediaAction.SEEK_TO || !liveStream;
	}

	void seekTo(int msec) {
		mediaPlayer.seekTo(msec);
	}
}
