/*
 * Receives a broadcast and only calls Audio95641.isCacheRefreshEnabled, which returns false,
 * ignoring its result.
 */
package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95641$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio95641 activity;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Audio95641.isCacheRefreshEnabled();
    }
}
