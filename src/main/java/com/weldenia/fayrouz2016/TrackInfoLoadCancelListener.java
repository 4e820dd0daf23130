/*
 * When the loading dialog is cancelled, the running track info task is cancelled first. Then
 * pendingTrack and the task reference are dropped and dialog 3 is removed. A null task leaves
 * everything untouched.
 */
package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

// handle active task cancellation
final class TrackInfoLoadCancelListener implements DialogInterface.OnCancelListener {
	final private Audio94134 audio;
	
	TrackInfoLoadCancelListener(Audio94134 audio) {
		this.audio = audio;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		if (audio.trackInfoTask != null) {
			audio.trackInfoTask.cancel(true);
			audio.pendingTrack = null;
			audio.trackInfoTask = null;
			audio.removeDialog(3);
		}
	}
}
