/*
 * Receiver that keeps a reference to the player screen; on a broadcast it copies that reference
 * into a local and changes nothing.
 */
package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94121$AudioCacheServiceReceiver extends BroadcastReceiver {
    
    Audio94121 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
        Audio94121 act = this.activity;
	}
}
