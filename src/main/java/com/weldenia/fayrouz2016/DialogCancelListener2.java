/*
 * Clears the activity's showingDialog flag when a dialog is cancelled, so it is no longer treated
 * as shown.
 */
package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
	DialogCancelListener2(Audio95541 target) {activity = target;}

	public void onCancel(DialogInterface dialog) {
		activity.showingDialog = false;
	}
	
	final Audio95541 activity;
}
