/*
 * Removes dialog 3 and shows a long toast saying that track info could not be obtained.
 */
package com.weldenia.fayrouz2016;

import android.widget.Toast;

final class TrackInfoErrorRunnable3 implements Runnable {
	TrackInfoErrorRunnable3(Audio95541 target) {activity = target;}

	public void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
	final Audio95541 activity;
}
