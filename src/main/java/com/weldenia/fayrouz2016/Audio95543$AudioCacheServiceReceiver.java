/*
 * Broadcast receiver that holds an Audio95543 reference; onReceive only copies that reference into
 * a local and changes nothing.
 */
package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95543$AudioCacheServiceReceiver extends BroadcastReceiver
{
  Audio95543 activity;
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    Audio95543 activity = this.activity;
  }
}
