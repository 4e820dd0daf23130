package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

final class Audio95669CancelListener implements DialogInterface.OnCancelListener
{
  final Audio95669 activity;
  Audio95669CancelListener(Audio95669 activity) { this.activity = activity; }

  /**
   * Cancelling the dialog clears showingTrackInfo, the same as a button click.
   */
  public final void onCancel(DialogInterface dialog)
  {
    activity.showingTrackInfo = false;
  }
}
