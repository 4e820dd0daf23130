package com.weldenia.fayrouz2016;

import android.widget.ScrollView;

final class Audio95662ScrollRunnable implements Runnable
{
  final Audio95662 activity;
  final ScrollView scrollView;
  Audio95662ScrollRunnable(Audio95662 activity, ScrollView scrollView) { this.activity = activity; this.scrollView = scrollView; }
  /**
   * Restores only the vertical offset from trackInfoScrollY; x is always 0.
   */
  public final void run() { scrollView.scrollTo(0, activity.trackInfoScrollY); }
}
