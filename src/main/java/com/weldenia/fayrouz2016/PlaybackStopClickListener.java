/*
 * Clears infoDialogOpen on Audio95550 when any dialog button is pressed; the which value is
 * ignored.
 */
package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

final class PlaybackStopClickListener implements DialogInterface.OnClickListener {
	final Audio95550 audio;

	PlaybackStopClickListener(Audio95550 audio) {
		this.audio = audio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.audio.infoDialogOpen = false;
	}
}
