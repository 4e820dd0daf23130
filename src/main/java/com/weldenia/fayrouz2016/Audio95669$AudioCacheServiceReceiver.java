/*
 * Receives broadcasts for Audio95669; onReceive copies the activity field into a local and changes
 * nothing else.
 */
package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95669$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio95669 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio95669 activity = this.activity;
    }
}
