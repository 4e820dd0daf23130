package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

final class Audio95669LoadCancelListener implements DialogInterface.OnCancelListener
{
  final Audio95669 activity;
  Audio95669LoadCancelListener(Audio95669 activity) { this.activity = activity; }

  /**
   * Does nothing without a trackInfoTask; otherwise cancels it, allowing interruption, then resets
   * the views and closes dialog 3.
   */
  public final void onCancel(DialogInterface dialog)
  {
    if (activity.trackInfoTask != null)
    {
      activity.trackInfoTask.cancel(true);
      Audio95669.hideTrackInfoView(activity);
      Audio95669.resetLoadingState(activity);
      activity.removeDialog(3);
    }
  }
}
