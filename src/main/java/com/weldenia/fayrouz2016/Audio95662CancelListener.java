package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

final class Audio95662CancelListener implements DialogInterface.OnCancelListener
{
  final Audio95662 activity;
  Audio95662CancelListener(Audio95662 activity) { this.activity = activity; }

  /**
   * Cancelling the dialog clears showingTrackInfo, the same as a button click.
   */
  public final void onCancel(DialogInterface dialog)
  {
    activity.showingTrackInfo = false;
  }
}
