/*
 * Listens for SetRingtoneService's RINGTONE_SET and ERROR broadcasts on behalf of Audio95669,
 * which registers it in onStart; onReceive compares the action with both names and changes no
 * state.
 */
package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95669$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio95669 activity;

    public Audio95669$SetRingtoneReceiver(Audio95669 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.weldenia.fayrouz2016.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.weldenia.fayrouz2016.SetRingtoneService.ERROR".equals(action);
        }
    }
}
