/*
 * Handles the loader service's result broadcasts for AudioCacheService, acting only when the
 * broadcast names the file currently held in loadingFile, so results for other or stale requests
 * are ignored. Each accepted result re-broadcasts an AudioCache action and clears isLoading and
 * loadingFile so a later load can start. A successful load also swaps in the parcelled cache map.
 */
package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String data;
        String action = intent.getAction();
        if ("com.weldenia.fayrouz2016.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            data = intent.getStringExtra("com.weldenia.fayrouz2016.extra.FILENAME");
            // A null FILENAME, or one not equal to loadingFile, leaves the service untouched.
            if (data != null && data.equals(service.loadingFile)) {
                service.broadcastCancelled(data);
                service.isLoading = false;
                service.loadingFile = "";
            }
        } else if("com.weldenia.fayrouz2016.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            data = intent.getStringExtra("com.weldenia.fayrouz2016.extra.FILENAME");
            if(data != null && data.equals(service.loadingFile)) {
                service.cacheFileName = data;
                service.cache = (AudioCacheMap) intent.getParcelableExtra("com.weldenia.fayrouz2016.extra.AUDIO_CACHE");
                // A load that completes a pending switch needs nothing more, so the pending name
                // is cleared.
                if(data.equals(service.pendingFile)) {
                    service.pendingFile = "";
                }
                // The map comes fresh from the intent, so the service listener is attached here
                // before LOADED is announced, as onCreate does for the first map.
                service.cache.setListener(new ServiceCacheListener(service));
                service.broadcastLoaded(data);
                service.isLoading = false;
                service.loadingFile = "";
            }
        } else if ("com.weldenia.fayrouz2016.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            data = intent.getStringExtra("com.weldenia.fayrouz2016.extra.FILENAME");
            if(data != null && data.equals(service.loadingFile)) {
                service.broadcastError();
                service.isLoading = false;
                service.loadingFile = "";
            }
        }
    }
}
