/*
 * Cancelling the loading dialog calls cancel(true) on the active task, clears the pending item and
 * the task, and removes dialog 3. With no active task, nothing happens.
 */
package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

// handle active task cancellation
final class SecondaryTaskCancel implements DialogInterface.OnCancelListener {
	final private Audio95539 audio;
	
	SecondaryTaskCancel(Audio95539 audio) {
		this.audio = audio;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		if (audio.activeTask != null) {
			audio.activeTask.cancel(true);
			Audio95539.clearPendingItem(audio);
			Audio95539.clearActiveTask(audio);
			audio.removeDialog(3);
		}
	}
}
