/*
 * Cancelling the dialog calls cancel(true) on any trackInfoTask of the Audio95636 screen, clears
 * and resets its track info, and removes dialog 3; with no task it does nothing.
 */
package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

final class DownloadCancelListener2 implements DialogInterface.OnCancelListener {
	final Audio95636 audio;

	DownloadCancelListener2(Audio95636 audio) {
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (this.audio.trackInfoTask != null) {
			this.audio.trackInfoTask.cancel(true);
			Audio95636.clearTrackInfoViews(this.audio);
			Audio95636.resetTrackInfo(this.audio);
			this.audio.removeDialog(3);
		}
	}
}
