/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts between onStart and onStop; it
 * compares the action and changes no state.
 */
package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95647$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio95647 activity;

	public Audio95647$SetRingtoneReceiver(Audio95647 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// neither result is reported to the user
		if (!"com.weldenia.fayrouz2016.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.weldenia.fayrouz2016.SetRingtoneService.ERROR".equals(action);
		}
	}
}
