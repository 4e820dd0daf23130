/*
 * Links the activity to the cache service. On connect it keeps the service, sets serviceBound and
 * switches to the activity's own cache file. On disconnect it clears serviceBound and calls
 * access$7800 with the activity. access$4800 is called on both paths, and its result is discarded.
 */
package com.weldenia.fayrouz2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7
        implements ServiceConnection {

    final Audio95656 activity;

    CacheServiceConnection7(Audio95656 owner) {
        activity = owner;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
        activity.serviceBound = true;
        // switchCache runs right after binding, so later use of the service in this activity works
        // on Audio95656_cache.dat.
        activity.audioCacheService.switchCache("Audio95656_cache.dat");
        Audio95656 owner = activity;
        Audio95656.access$4800();
    }

    public final void onServiceDisconnected(ComponentName componentname) {
        // serviceBound is set to false before access$7800 runs, so that call already sees the
        // service as unbound.
        activity.serviceBound = false;
        Audio95656.access$7800(activity);
        Audio95656 owner = activity;
        Audio95656.access$4800();
    }
}
