/*
 * When the dialog is cancelled and a track info task exists, it cancels the task, calls
 * showRemoteInfoPeriodically, clears the task reference and removes dialog 3.
 */
package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

final class ProgressDialogCancelListener implements DialogInterface.OnCancelListener {
	ProgressDialogCancelListener(Audio95541 target) {activity = target;}

	public void onCancel(DialogInterface dialog ) {
		if (activity.trackInfoTask != null) {
			activity.trackInfoTask.cancel(true);
			activity.showRemoteInfoPeriodically();
			activity.clearTrackInfoTask();
			activity.removeDialog(3);
		}		
	}
	
	final Audio95541 activity;
}
