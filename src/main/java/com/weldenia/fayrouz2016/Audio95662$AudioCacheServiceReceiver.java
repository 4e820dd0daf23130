/*
 * Broadcast receiver tied to an Audio95662 screen through its activity field, which onReceive
 * reads without acting further.
 */
package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95662$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio95662 activity;

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		Audio95662 activity = this.activity;
	}
}
