/*
 * Connects the activity to the cache service. On connect it stores the service, sets
 * cacheServiceBound and selects a cache file named for this activity. On disconnect it clears the
 * flag and calls clearCacheService. Both paths also call autoStartFlag, whose return value is not
 * used.
 */
package com.weldenia.fayrouz2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection22
        implements ServiceConnection {

    final Audio95658 activity;

    CacheServiceConnection22(Audio95658 owner) {
        activity = owner;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder is assumed to be a ServiceBinder wrapping an AudioCacheService; any other
        // binder type fails this cast.
        activity.cacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
        activity.cacheServiceBound = true;
        // The cache file is selected before anything else in this callback uses the service.
        activity.cacheService.switchCache("Audio95658_cache.dat");
        Audio95658 owner = activity;
        Audio95658.autoStartFlag();
    }

    public final void onServiceDisconnected(ComponentName componentname) {
        // cacheServiceBound is cleared before clearCacheService runs, so that call sees the service as gone.
        activity.cacheServiceBound = false;
        Audio95658.clearCacheService(activity);
        Audio95658 owner = activity;
        Audio95658.autoStartFlag();
    }
}
