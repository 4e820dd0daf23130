package com.weldenia.fayrouz2016;

final class Audio95669PlayRunnable implements Runnable
{
  final Audio95669 activity;
  final AudioItem item;
  final TrackMetadata track;

  Audio95669PlayRunnable(Audio95669 activity, AudioItem item, TrackMetadata track)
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
    activity.setTrackInfoFromMetadata(item, track);
    Audio95669.resetTrackInfo(activity);
    activity.showingTrackInfo = true;
    activity.showDialog(2);
    activity.hasNewMetadata(item.getUri());
  }
}
