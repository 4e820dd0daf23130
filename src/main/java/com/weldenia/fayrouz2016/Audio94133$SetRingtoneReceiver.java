/*
 * Listens for the ringtone service's result broadcasts on behalf of the audio activity; onReceive
 * tests the action against the set and error actions and updates nothing in either case.
 */
package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94133$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Audio94133 activity;
	
	public Audio94133$SetRingtoneReceiver(Audio94133 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.weldenia.fayrouz2016.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.weldenia.fayrouz2016.SetRingtoneService.ERROR".equals(action);
		}
	}
	
}
