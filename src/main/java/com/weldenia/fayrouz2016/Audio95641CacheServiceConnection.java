/*
 * Connects Audio95641 to the cache service. On connect it takes the service from the binder, marks
 * it bound and switches it to this screen's own cache file. On disconnect it clears the flag and
 * calls Audio95641.releaseCacheService.
 */
package com.weldenia.fayrouz2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio95641CacheServiceConnection implements ServiceConnection {
    final Audio95641 activity;

    Audio95641CacheServiceConnection(Audio95641 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, otherwise the
        // casts throw ClassCastException.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
        activity.cacheServiceBound = true;
        activity.audioCacheService.switchCache("Audio95641_cache.dat");
        Audio95641.isCacheRefreshEnabled();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        activity.cacheServiceBound = false;
        Audio95641.releaseCacheService(activity);
        Audio95641.isCacheRefreshEnabled();
    }
}
