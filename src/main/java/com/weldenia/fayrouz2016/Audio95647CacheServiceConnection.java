/*
 * Connects Audio95647 to the cache service. On connect it takes the service from the binder, marks
 * it bound, switches it to this screen's own cache file and calls Audio95647.getPlaybackState. On
 * disconnect it clears the flag, calls releaseCacheService, then getPlaybackState.
 */
package com.weldenia.fayrouz2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio95647CacheServiceConnection implements ServiceConnection {
    final Audio95647 activity;

    Audio95647CacheServiceConnection(Audio95647 audio95647) {
        activity = audio95647;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder must be a ServiceBinder wrapping an AudioCacheService, otherwise the casts
        // throw ClassCastException.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
        activity.cacheServiceBound = true;
        activity.audioCacheService.switchCache("Audio95647_cache.dat");
        Audio95647.getPlaybackState();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        activity.cacheServiceBound = false;
        Audio95647.releaseCacheService(activity);
        Audio95647.getPlaybackState();
    }
}
