/*
 * Any button press on the dialog clears the activity's showingTrackInfo flag, whichever button was
 * pressed.
 */
package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

final class DialogButtonListener implements DialogInterface.OnClickListener {
	final Audio95543 activity;

	DialogButtonListener(Audio95543 a) {
		activity = a;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		activity.showingTrackInfo = false;
	}
}
