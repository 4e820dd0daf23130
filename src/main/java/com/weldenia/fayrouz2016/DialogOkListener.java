/*
 * Clears showingDialog when the dialog's button is clicked; which button was clicked and the value
 * passed are ignored.
 */
package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

final class DialogOkListener implements android.content.DialogInterface.OnClickListener {
	DialogOkListener(Audio95541 target) {activity = target;}

	public void onClick(DialogInterface id, int value ) {
		activity.showingDialog = false;
	}
	
	final Audio95541 activity;
}
