/*
 * Tracks the binding to the cache service for Audio94134. On connect it keeps the service, sets
 * cacheBound and points the service at this activity's own cache file. On disconnect it clears the
 * flag and the activity's cache state.
 */
package com.weldenia.fayrouz2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheServiceConnection implements ServiceConnection
{
    private final Audio94134 activity;

    AltCacheServiceConnection(final Audio94134 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service)
    {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheBound = true;
        // Runs right after binding, so the service reads and writes this activity's cache file
        // rather than another one.
        activity.cacheService.switchCache("Audio94134_cache.dat");

        Audio94134.getCurrentTrackIndex();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name)
    {
        activity.cacheBound = false;
        Audio94134.clearCacheState(activity);
        Audio94134.getCurrentTrackIndex();
    }
}
