package com.weldenia.fayrouz2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio95905CacheConnection implements ServiceConnection
{
  final Audio95905 activity;
  Audio95905CacheConnection(Audio95905 activity) { this.activity = activity; }

  public final void onServiceConnected(ComponentName className, IBinder service)
  {
    activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
    activity.cacheEnabled = true;
    // Each activity switches to its own cache file right after binding.
    activity.audioCacheService.switchCache("Audio95905_cache.dat");
    Audio95905.updateControls();
  }

  public final void onServiceDisconnected(ComponentName className)
  {
    activity.cacheEnabled = false;
    // When the connection is lost, caching is turned off and its state cleared before the controls
    // refresh.
    Audio95905.clearCacheState(activity);
    Audio95905.updateControls();
  }
}
