/*
 * Cancelling the dialog clears showingTrackInfo, the same effect that DialogButtonListener has for
 * a button press.
 */
package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnCancelListener {
	final Audio95543 activity;

	DialogDismissListener(Audio95543 a) {
		activity = a;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
