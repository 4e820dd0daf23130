/*
 * Broadcast receiver whose onReceive copies the activity field into a local and then calls
 * Audio94123.cacheFlag, ignoring the result.
 */
package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94123$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio94123 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio94123 activity = this.activity;
		Audio94123.cacheFlag();
	}
}
