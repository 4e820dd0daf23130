/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for Audio95662, matched by
 * action string; neither branch changes the screen.
 */
package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95662$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio95662 activity;

	public Audio95662$SetRingtoneReceiver(Audio95662 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		final String action = intent.getAction();

		if("com.weldenia.fayrouz2016.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if("com.weldenia.fayrouz2016.SetRingtoneService.ERROR".equals(action))
		{
		}
	}
}
