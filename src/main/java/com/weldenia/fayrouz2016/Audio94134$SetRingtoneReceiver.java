/*
 * Listens for the ringtone service's set and error broadcasts for the audio screen. onReceive
 * reads the action and changes no state for either one.
 */
package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94134$SetRingtoneReceiver extends BroadcastReceiver
{
    /**
     * Set by the constructor, which the screen calls in onStart.
     */
    final Audio94134 activity;

    public Audio94134$SetRingtoneReceiver(Audio94134 audioActivity)
    {
        activity = audioActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if (!"com.weldenia.fayrouz2016.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            "com.weldenia.fayrouz2016.SetRingtoneService.ERROR".equals(action);
        }
    }
}
