/*
 * Holds the cache service binding for the activity. On connect it stores the service, marks it
 * bound and selects the activity's cache file. On disconnect it clears the flag and stops the
 * queue worker.
 */
package com.weldenia.fayrouz2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {
	CacheServiceConnection4(Audio95541 target) {activity = target;}

	public void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a ServiceBinder wrapping an AudioCacheService, or the casts throw
		// ClassCastException.
		activity.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
		activity.cacheServiceBound = true;
		// set current cache
		activity.cacheService.switchCache("Audio95541_cache.dat");
		activity.getCurrentPlayIndex();
	}

	public void onServiceDisconnected(ComponentName name) {
		activity.cacheServiceBound = false;
		// stop queue worker
		activity.stopQueueWorker();
		activity.getCurrentPlayIndex();
	}
	
	final Audio95541 activity;
}
