/*
 * Receives broadcasts for the audio screen; onReceive copies the screen reference it holds into a
 * local and takes no other action.
 */
package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94134$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio94134 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Audio94134 activity = this.activity;
    }
}
