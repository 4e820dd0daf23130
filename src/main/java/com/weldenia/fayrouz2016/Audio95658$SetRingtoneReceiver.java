/*
 * Receives the ringtone service's result broadcasts. The activity registers it in onStart and
 * unregisters it in onStop, and onReceive only compares the action with the set and error actions.
 */
package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95658$SetRingtoneReceiver extends
    	BroadcastReceiver {

    	final Audio95658 activity;
    	
		public Audio95658$SetRingtoneReceiver(Audio95658 activity) {
			super();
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
