package com.weldenia.fayrouz2016;

final class Audio95669ResetRunnable implements Runnable
{
  final Audio95669 activity;
  final AudioItem item;

  Audio95669ResetRunnable(Audio95669 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  /**
   * Shows dialog 2 with only the item's title and description; every fetched field is blank.
   */
  public final void run()
  {
    activity.removeDialog(3);
    Audio95669.resetLoadingState(activity);
    Audio95669.hideTrackInfoView(activity);

    activity.trackInfoTitle = item.getTitle();
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.getDescription();

    Audio95669.resetTrackInfo(activity);
    activity.showingTrackInfo = true;
    activity.showDialog(2);
  }
}
