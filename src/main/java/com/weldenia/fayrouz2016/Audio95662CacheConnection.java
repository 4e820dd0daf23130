/*
 * Binds Audio95662 to the cache service. On connect it stores the service, sets cacheBound, points
 * the service at this screen's own cache file and refreshes the controls. On disconnect it clears
 * the flag and the cached state, then refreshes the controls again.
 */
package com.weldenia.fayrouz2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio95662CacheConnection implements ServiceConnection
{
  final Audio95662 activity;
  Audio95662CacheConnection(Audio95662 activity) { this.activity = activity; }

  public final void onServiceConnected(ComponentName className, IBinder service)
  {
    activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
    activity.cacheBound = true;
    // Each screen passes its own file name, so its cache entries stay apart from those of other
    // screens sharing the service.
    activity.audioCacheService.switchCache("Audio95662_cache.dat");
    Audio95662.updateControls();
  }

  public final void onServiceDisconnected(ComponentName className)
  {
    activity.cacheBound = false;
    Audio95662.clearCacheState(activity);
    Audio95662.updateControls();
  }
}
