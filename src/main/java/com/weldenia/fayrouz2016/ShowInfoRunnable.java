package com.weldenia.fayrouz2016;

final class ShowInfoRunnable implements Runnable
{
  final Audio95662 activity;
  final AudioItem item;
  final TrackMetadata track;

  ShowInfoRunnable(Audio95662 activity, AudioItem item, TrackMetadata track)
  {
    this.activity = activity;
    this.item = item;
    this.track = track;
  }

  /**
   * Replaces dialog 3 with dialog 2 for this item, sets showingTrackInfo before showing it, then
   * starts loading the track by URL.
   */
  public final void run()
  {
    activity.removeDialog(3);
    activity.setTrackInfo(item, track);
    Audio95662.resetTrackInfo(activity);
    activity.showingTrackInfo = true;
    activity.showDialog(2);
    activity.isNewHtml(item.getUri());
  }
}
