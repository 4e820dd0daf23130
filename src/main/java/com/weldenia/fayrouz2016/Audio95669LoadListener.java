package com.weldenia.fayrouz2016;

final class Audio95669LoadListener implements PlaybackListener2
{
  final Audio95669 activity;
  final AudioItem item;

  Audio95669LoadListener(Audio95669 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  public final void onTrackLoaded(TrackMetadata track)
  {
    activity.postTrackInfo(item, track);
  }

  public final void onError(String httpString, int errorCode)
  {
    String errorString = "onError: " + errorCode + " for: " + httpString;
    switch (errorCode)
    {
      // Both codes share one branch; for example, onError(text, -3) stores text, while
      // onError(text, -2) stores nothing.
      case -1:
      case -3:
        activity.lastMetadataHtml = httpString;
        break;
      default:
        break;
    }
  }
}
