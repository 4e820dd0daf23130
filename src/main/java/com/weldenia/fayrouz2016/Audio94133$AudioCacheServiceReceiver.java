/*
 * Holds a reference to the audio activity for cache-service broadcasts; onReceive copies that
 * reference into a local and changes no state.
 */
package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94133$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio94133 activity = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio94133 theActivity = activity;
	}

}
