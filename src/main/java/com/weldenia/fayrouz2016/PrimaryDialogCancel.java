package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

// track info dialog cancelled
final class PrimaryDialogCancel implements DialogInterface.OnCancelListener {
	final private Audio95538 audio;
	
	PrimaryDialogCancel(Audio95538 audio) {
		this.audio = audio;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the dialog clears showingTrackInfo, the same as a button click does.
		audio.showingTrackInfo = false;
	}
}
