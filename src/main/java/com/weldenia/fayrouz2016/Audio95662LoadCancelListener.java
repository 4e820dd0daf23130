package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

final class Audio95662LoadCancelListener implements DialogInterface.OnCancelListener
{
  final Audio95662 activity;
  Audio95662LoadCancelListener(Audio95662 activity) { this.activity = activity; }

  /**
   * Does nothing without an infoTask; otherwise cancels it, allowing interruption, then resets the
   * views and closes dialog 3.
   */
  public final void onCancel(DialogInterface dialog)
  {
    if (activity.infoTask != null)
    {
      activity.infoTask.cancel(true);
      Audio95662.hideTrackInfoView(activity);
      Audio95662.resetLoadingState(activity);
      activity.removeDialog(3);
    }
  }
}
