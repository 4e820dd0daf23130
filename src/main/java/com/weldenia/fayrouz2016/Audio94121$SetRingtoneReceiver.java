/*
 * Listens for the ringtone service's outcome on behalf of the player screen and tells success from
 * error by action name; neither branch changes the screen or the activity's state.
 */
package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94121$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio94121 activity;

    public Audio94121$SetRingtoneReceiver(Audio94121 activity) {
    	this.activity = activity;
    	}

	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.weldenia.fayrouz2016.SetRingtoneService.RINGTONE_SET".equals(action)) {
        	
        } else if ("com.weldenia.fayrouz2016.SetRingtoneService.ERROR".equals(action)) {
        	}
        }
}
