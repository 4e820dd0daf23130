/*
 * Receives the cache service binding for Audio94123. On connect it stores the service, sets
 * bindingPending and switches the service to this activity's own cache file. On disconnect it
 * clears that flag and the connection state.
 */
package com.weldenia.fayrouz2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Initiate or end binding to AudioCacheService.
 */
final class CacheServiceConnection2 implements ServiceConnection {
    final Audio94123 audio;

    CacheServiceConnection2(Audio94123 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName component, IBinder binder) {
        // The binder must be a ServiceBinder; the cast fails otherwise.
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        audio.bindingPending = true;
        // Each connect reselects the same fixed file, so the cache data for this activity is
        // loaded again.
        audio.audioCacheService.switchCache("Audio94123_cache.dat");
        Audio94123.getSavedPlayOrder();
    }

    @Override
    public final void onServiceDisconnected(ComponentName component) {
        audio.bindingPending = false;
        Audio94123.clearCacheConnection(audio);
        Audio94123.getSavedPlayOrder();
    }
}
