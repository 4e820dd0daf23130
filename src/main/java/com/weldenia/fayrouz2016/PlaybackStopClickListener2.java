/*
 * Holds the Audio95636 screen; which is ignored, so every button resets the flag the same way.
 */
package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when a dialog button is pressed.
 */
final class PlaybackStopClickListener2 implements
	DialogInterface.OnClickListener {
	final Audio95636 audio;

	PlaybackStopClickListener2(Audio95636 audio) {
		this.audio = audio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.audio.showingTrackInfo = false;
	}
}
