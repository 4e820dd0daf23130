/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for Audio95543; RINGTONE_SET
 * returns at once and the result of the ERROR comparison is not used, so neither broadcast changes
 * the activity.
 */
package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95543$SetRingtoneReceiver extends BroadcastReceiver
{
  /**
   * Set by the constructor and never read in onReceive.
   */
  final Audio95543 activity;

  public Audio95543$SetRingtoneReceiver(Audio95543 activity)
  {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.weldenia.fayrouz2016.SetRingtoneService.RINGTONE_SET".equals(action))
    {
      return;
    }
    "com.weldenia.fayrouz2016.SetRingtoneService.ERROR".equals(action);
  }
}
