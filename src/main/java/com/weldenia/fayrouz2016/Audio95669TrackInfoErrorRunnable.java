package com.weldenia.fayrouz2016;

import android.widget.Toast;

/**
 * Runnable that closes dialog 3 and reports that track info could not be fetched.
 */
final class Audio95669TrackInfoErrorRunnable implements Runnable
{
  final Audio95669 activity;
  Audio95669TrackInfoErrorRunnable(Audio95669 activity) { this.activity = activity; }

  /**
   * Removes dialog 3 first, then shows a long toast saying track info failed.
   */
  public final void run()
  {
    activity.removeDialog(3);
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
