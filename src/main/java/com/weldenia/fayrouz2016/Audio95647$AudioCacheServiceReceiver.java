package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for cache service events, holding an activity back-reference.
 */
public class Audio95647$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio95647 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// cache service broadcasts need no handling in this activity
	}
}
