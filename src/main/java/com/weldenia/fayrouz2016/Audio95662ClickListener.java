package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

final class Audio95662ClickListener implements DialogInterface.OnClickListener
{
  final Audio95662 activity;
  Audio95662ClickListener(Audio95662 activity) { this.activity = activity; }

  /**
   * Any button clears showingTrackInfo; which button was pressed is ignored.
   */
  public final void onClick(DialogInterface dialog, int which)
  {
    activity.showingTrackInfo = false;
  }
}
