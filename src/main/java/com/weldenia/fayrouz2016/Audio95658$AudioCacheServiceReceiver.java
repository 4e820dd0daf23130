/*
 * Broadcast receiver with only the default constructor and a package-visible Audio95658 field,
 * which nothing in this class assigns.
 */
package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95658$AudioCacheServiceReceiver extends
    	BroadcastReceiver {

    	Audio95658 activity;
    	
		@Override
		public void onReceive(Context context, Intent intent) {
			// Cache service broadcasts need no handling here.
		}
    }
