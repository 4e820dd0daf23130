/*
 * Clears Audio95550's infoDialogOpen flag whenever the dialog it listens to is cancelled.
 */
package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

final class PlaybackCancelListener implements DialogInterface.OnCancelListener {
	final Audio95550 audio;

	PlaybackCancelListener(Audio95550 audio) {
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.audio.infoDialogOpen = false;
	}
}
