/*
 * On dialog cancel, if a track-info task exists it gets cancel(true), the screen's track-info
 * views and state are reset, and dialog 3 is removed; otherwise nothing happens.
 */
package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

final class DownloadCancelListener implements DialogInterface.OnCancelListener {
	final Audio95550 audio;

	DownloadCancelListener(Audio95550 audio) {
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (this.audio.trackInfoTask != null) {
			this.audio.trackInfoTask.cancel(true);
			Audio95550.clearTrackInfoViews(this.audio);
			Audio95550.resetTrackInfo(this.audio);
			this.audio.removeDialog(3);
		}
	}
}
