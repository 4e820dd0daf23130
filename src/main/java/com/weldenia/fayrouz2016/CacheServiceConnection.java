/*
 * Connects Audio94121 to its cache service, stores the service and points it at the activity's
 * cache file.
 */
package com.weldenia.fayrouz2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection
{
    final Audio94121 audio;
    CacheServiceConnection(Audio94121 activity)
    {
        audio = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        audio.audioCacheService = (AudioCacheService)((ServiceBinder) service).getService();

        audio.cacheServiceBound = true;
        audio.audioCacheService.switchCache("Audio94121_cache.dat");
        audio.getServiceCommandTool();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        audio.cacheServiceBound = false;
        // Losing the service clears the flag and calls createCacheService right away, so the cache
        // service is requested again instead of being left unbound.
        audio.createCacheService();
        audio.getServiceCommandTool();
    }
}
