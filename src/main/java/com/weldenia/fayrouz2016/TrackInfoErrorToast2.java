/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.weldenia.fayrouz2016;

import android.widget.Toast;

final class TrackInfoErrorToast2 implements Runnable {
	final Audio95543 activity;

	TrackInfoErrorToast2(Audio95543 a) {
		this.activity = a;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
