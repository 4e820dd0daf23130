package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

final class Audio95669ClickListener implements DialogInterface.OnClickListener
{
  final Audio95669 activity;
  Audio95669ClickListener(Audio95669 activity) { this.activity = activity; }

  /**
   * Any button clears showingTrackInfo; which button was pressed is ignored.
   */
  public final void onClick(DialogInterface dialog, int which)
  {
    activity.showingTrackInfo = false;
  }
}
