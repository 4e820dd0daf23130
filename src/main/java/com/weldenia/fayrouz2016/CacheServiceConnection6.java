/*
 * Tracks the cache service binding for an Audio95636 screen: on connect it stores the service and
 * sets a bound flag, and on disconnect it clears that flag.
 */
package com.weldenia.fayrouz2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection {
	final Audio95636 audio;

	CacheServiceConnection6(Audio95636 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName,
		IBinder iBinder) {
		// Both casts assume the binder is a ServiceBinder wrapping an AudioCacheService; anything
		// else throws ClassCastException.
		this.audio.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
		this.audio.cacheServiceBound = true;
		this.audio.audioCacheService.switchCache("Audio95636_cache.dat");
		Audio95636.getPlayMode();
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
		this.audio.cacheServiceBound = false;
		Audio95636.onCacheDisconnected(this.audio);
		Audio95636.getPlayMode();
	}
}
