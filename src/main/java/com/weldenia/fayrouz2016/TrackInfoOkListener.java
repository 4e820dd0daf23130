/*
 * Any click on the track info dialog clears showingTrackInfo; the button index is not checked.
 */
package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

// track info dialog button click handler
final class TrackInfoOkListener implements DialogInterface.OnClickListener {
	final private Audio94134 audio;
	
	TrackInfoOkListener(Audio94134 audio) {
		this.audio = audio;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
	}
}
