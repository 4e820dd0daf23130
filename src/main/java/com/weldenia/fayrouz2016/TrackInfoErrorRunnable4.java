/*
 * Removes dialog 3 from Audio95550 and shows the unable_to_get_track_info message in a long toast.
 */
package com.weldenia.fayrouz2016;

import android.widget.Toast;

final class TrackInfoErrorRunnable4 implements Runnable {
	final Audio95550 audio;

	TrackInfoErrorRunnable4(Audio95550 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		this.audio.removeDialog(3);
		Toast.makeText(this.audio,
			R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
