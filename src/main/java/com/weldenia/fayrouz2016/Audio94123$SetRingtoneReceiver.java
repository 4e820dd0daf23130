/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts. Audio94123.onStart registers
 * it and onStop unregisters it, and each action is matched by name with no further step taken.
 */
package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94123$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio94123 activity;
	
	public Audio94123$SetRingtoneReceiver(Audio94123 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.weldenia.fayrouz2016.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.weldenia.fayrouz2016.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
