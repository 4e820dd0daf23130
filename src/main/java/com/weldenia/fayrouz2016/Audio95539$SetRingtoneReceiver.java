/*
 * Receives ringtone-service broadcasts; onReceive only compares the action with RINGTONE_SET and
 * ERROR, and it changes nothing on the activity.
 */
package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95539$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio95539 activity;

    public Audio95539$SetRingtoneReceiver(final Audio95539 activity2) {
        activity =
            activity2;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {

        final String action =
            intent.getAction();
        if (!"com.weldenia.fayrouz2016.SetRingtoneService.RINGTONE_SET".equals(action)) {

            "com.weldenia.fayrouz2016.SetRingtoneService.ERROR".equals(action);
        }
    }
}
