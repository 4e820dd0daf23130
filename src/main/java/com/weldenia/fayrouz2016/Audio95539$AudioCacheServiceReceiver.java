/*
 * Receives broadcasts from the audio cache and only calls the fixed-result debug hook
 * Audio95539.traceCacheState, so no screen state changes.
 */
package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95539$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio95539 activity;
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        Audio95539.traceCacheState();
    }
}
