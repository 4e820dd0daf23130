/*
 * Closes dialog 3 and shows the unable_to_get_track_info string as a long toast with the
 * Audio95636 screen as context.
 */
package com.weldenia.fayrouz2016;

import android.widget.Toast;

final class TrackInfoErrorRunnable22 implements Runnable {
	final Audio95636 audio;

	TrackInfoErrorRunnable22(Audio95636 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		this.audio.removeDialog(3);
		Toast.makeText(this.audio,
			R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
