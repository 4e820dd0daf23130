/*
 * When the dialog is cancelled, this interrupts any running track-info task, forgets its item and
 * removes dialog 3; with no task pending, nothing happens.
 */
package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

final class LoadCancelListener2 implements DialogInterface.OnCancelListener {
	final Audio95543 activity;

	LoadCancelListener2(Audio95543 a) {
		activity = a;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (activity.trackInfoTask != null) {
			activity.trackInfoTask.cancel(true);
			activity.trackInfoItem = null;
			activity.trackInfoTask = null;
			activity.removeDialog(3);
		}
	}
}
