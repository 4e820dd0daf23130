/*
 * Lets one focus-change listener ask for lasting audio focus on a chosen stream and give it up
 * again, passing that same listener to both calls.
 */
package com.weldenia.fayrouz2016;

import android.content.Context;
import android.media.AudioManager;

/** Requests and abandons the audio focus for one listener. */
final class AudioFocusHelper {

	private final AudioManager audioManager;
	private final AudioManager.OnAudioFocusChangeListener listener;

	AudioFocusHelper(Context context, AudioManager.OnAudioFocusChangeListener listener) {
		// May be null if the service is unavailable. Both methods then do nothing, and
		// requestFocus returns false.
		this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		this.listener = listener;
	}

	/** True when the focus was granted. */
	boolean requestFocus(int streamType) {
		return audioManager != null && audioManager.requestAudioFocus(listener, streamType,
				AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	void abandonFocus() {
		if (audioManager != null) {
			audioManager.abandonAudioFocus(listener);
		}
	}
}
