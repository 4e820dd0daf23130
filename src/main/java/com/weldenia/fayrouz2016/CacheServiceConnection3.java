/*
 * Tracks the binding to the cache service for Audio94133. On connect it keeps the service, sets
 * isConnecting to true and points the service at this activity's own cache file. On disconnect it
 * sets the flag back to false and clears the activity's cache state.
 */
package com.weldenia.fayrouz2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection
{
    private final Audio94133 activity;

    CacheServiceConnection3(final Audio94133 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service)
    {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.isConnecting = true;
        // Runs right after the service is stored, so the service works with this activity's cache
        // file.
        activity.cacheService.switchCache("Audio94133_cache.dat");
        Audio94133.getCurrentTrackIndex();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name)
    {
        activity.isConnecting = false;
        Audio94133.clearCacheState(activity);
        Audio94133.getCurrentTrackIndex();
    }
}
