/*
 * Binds an Audio95538 screen to the cache service. On connect it stores the service, marks the
 * cache ready, switches to this screen's own cache file and reads prefs. On disconnect it clears
 * readiness and locks the swipe panel.
 */
package com.weldenia.fayrouz2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Helper class to bind to AudioCacheService
final class PrimaryCacheConnection implements ServiceConnection {
	final private Audio95538 audio;
	
	PrimaryCacheConnection(Audio95538 audio) {
		this.audio = audio;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a ServiceBinder, or this cast throws.
		audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		audio.cacheReady = true;
		audio.cacheService.switchCache("Audio95538_cache.dat");
		audio.getPrefs();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		audio.cacheReady = false;
		audio.lockSwipePanel();
		audio.getPrefs();
	}
}
