package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the info dialog is dismissed without a button.
 */
final class PlaybackCancelListener2 implements DialogInterface.OnCancelListener {
	final Audio95636 audio;

	PlaybackCancelListener2(Audio95636 audio) {
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.audio.showingTrackInfo = false;
	}
}
