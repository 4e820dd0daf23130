package com.weldenia.fayrouz2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects the activity to AudioCacheService and selects this activity's cache file.
 */
final class CacheServiceConnection5 implements ServiceConnection {
	final Audio95543 activity;

	CacheServiceConnection5(Audio95543 a) {
		activity = a;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder) {
		// getService() returns a reference to the running Service instance -
		// get a reference to the Service so that we can call methods on it
		activity.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		activity.cacheBound = true;
		// Each activity passes its own file name, so the two activities keep separate caches.
		activity.audioCacheService.switchCache("Audio95543_cache.dat");
		
		Audio95543.getPlaybackIndex();
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		activity.cacheBound = false;
		// The flag is cleared before clearCacheState runs.
		Audio95543.clearCacheState(activity);
		Audio95543.getPlaybackIndex();
	}
}
