/*
 * Receives SetRingtoneService's result broadcasts for Audio95641, which registers it in onStart.
 * It matches the RINGTONE_SET and ERROR actions and changes nothing on screen for either; the
 * activity passed in is stored but not read here.
 */
package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95641$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio95641 activity;

    public Audio95641$SetRingtoneReceiver(Audio95641 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action;

        action = intent.getAction();
        if ("com.weldenia.fayrouz2016.SetRingtoneService.RINGTONE_SET".equals(action)) {
            ;
        } else if ("com.weldenia.fayrouz2016.SetRingtoneService.ERROR".equals(action)) {
            ;
        }
    }
}
