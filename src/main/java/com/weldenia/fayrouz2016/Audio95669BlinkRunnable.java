package com.weldenia.fayrouz2016;

import android.view.View;

final class Audio95669BlinkRunnable implements Runnable
{
  final Audio95669 activity;
  Audio95669BlinkRunnable(Audio95669 activity) { this.activity = activity; }

  public final void run()
  {
    if (activity.currentTimeView != null)
    {
      if (activity.contextMenuEnabled) activity.currentTimeView.setVisibility(View.VISIBLE);
      else activity.currentTimeView.setVisibility(View.INVISIBLE);

      // contextMenuEnabled serves as the phase flag and is flipped after use, so one run shows the
      // view and the next hides it.
      activity.contextMenuEnabled = !activity.contextMenuEnabled;
    }
  }
}
