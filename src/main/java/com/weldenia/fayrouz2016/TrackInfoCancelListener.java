/*
 * A cancelled track info dialog clears showingTrackInfo on the Audio94134 screen, as the OK click
 * listener does.
 */
package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

// track info dialog cancelled
final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final private Audio94134 audio;
	
	TrackInfoCancelListener(Audio94134 audio) {
		this.audio = audio;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}
}
