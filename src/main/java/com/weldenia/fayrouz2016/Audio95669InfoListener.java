package com.weldenia.fayrouz2016;

final class Audio95669InfoListener implements InfoCallback2
{
  final Audio95669 activity;
  final AudioItem item;

  Audio95669InfoListener(Audio95669 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  public final void onTrackInfo(TrackInfo info)
  {
    // Dialog 3 is removed and the loading state reset before the fields are filled.
    activity.removeDialog(3);
    Audio95669.resetLoadingState(activity);

    activity.trackInfoTitle = item.getTitle();

    if (info != null)
    {
      activity.trackInfoArtist = info.getArtist();
      activity.trackInfoAlbum = info.getAlbum();
      activity.trackInfoYear = info.getYear();
    }
    else
    {
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
    }

    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.getDescription();

    Audio95669.resetTrackInfo(activity);
    // The flag is set before showDialog so that the dialog's listeners can clear it again when it
    // closes.
    activity.showingTrackInfo = true;
    Audio95669.hideTrackInfoView(activity);
    activity.showDialog(2);
  }
}
