/*
 * Binds the player to the cache service. On connect it stores the service, marks it bound and
 * points it at the Audio95906_cache.dat file; on disconnect it clears the flag and hands off to
 * onCacheDisconnected.
 */
package com.weldenia.fayrouz2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection8 implements ServiceConnection {

    final Audio95906 player;

    CacheServiceConnection8(Audio95906 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(ComponentName classname, IBinder service) {
        // The binder must be a ServiceBinder whose getService returns an AudioCacheService, or
        // these casts throw ClassCastException.
        player.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        player.cacheBound = true;
        // Runs only after cacheService is assigned on the line above.
        player.cacheService.switchCache("Audio95906_cache.dat");

        Audio95906.currentPlayOrder();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        player.cacheBound = false;
        Audio95906.onCacheDisconnected(player);

        Audio95906.currentPlayOrder();
    }
}
