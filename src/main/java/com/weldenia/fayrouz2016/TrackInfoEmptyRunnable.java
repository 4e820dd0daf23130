package com.weldenia.fayrouz2016;

import android.widget.Toast;

// display toast in the case where we can't get track info
final class TrackInfoEmptyRunnable implements Runnable {
	final private Audio94134 audio;
	
	TrackInfoEmptyRunnable(Audio94134 audio) {
		this.audio = audio;
	}
	
	@Override
	public void run() {
		// Dialog 3 is removed before the toast, and no info dialog follows.
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
