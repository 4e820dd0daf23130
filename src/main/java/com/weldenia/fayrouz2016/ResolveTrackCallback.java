package com.weldenia.fayrouz2016;

final class ResolveTrackCallback
        implements PlaybackListener2
{

    final Audio95656 activity;
    final AudioItem item;

    ResolveTrackCallback(Audio95656 owner, AudioItem audioitem)
    {
        activity = owner;
        item = audioitem;
    }

    public final void onError(String html, int httpStatus)
    {
        String message = "onError: " + httpStatus + " for: " + html;
        // Only statuses -3 and -1 record the html; every other status is ignored.
        switch(httpStatus)
        {
                case -3:
                case -1:
                        activity.lastBad7Html = html;
                break;
        }
    }

    /**
     * Metadata is passed on together with the item this callback was created for.
     */
    public final void onTrackLoaded(TrackMetadata trackmetadata)
    {
        Audio95656.access$3700(activity, item, trackmetadata);
    }
}
