package com.weldenia.fayrouz2016;

import android.widget.ScrollView;

final class Audio95669ScrollRunnable implements Runnable
{
  final Audio95669 activity;
  final ScrollView scrollView;

  Audio95669ScrollRunnable(Audio95669 activity, ScrollView scrollView)
  {
    this.activity = activity;
    this.scrollView = scrollView;
  }

  /**
   * Restores only the saved vertical offset trackInfoScrollY; the horizontal position is always 0.
   */
  public final void run()
  {
    scrollView.scrollTo(0, activity.trackInfoScrollY);
  }
}
