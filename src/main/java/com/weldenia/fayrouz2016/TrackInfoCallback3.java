/*
 * Receives the result of a track-info request for one item. On success it hands the item and
 * metadata to postTrackInfo. On error it keeps the html in lastHtml only for status -3 or -1, and
 * ignores any other status.
 */
package com.weldenia.fayrouz2016;

final class TrackInfoCallback3
        implements PlaybackListener2
{

    final Audio95658 activity;
    final AudioItem item;

    TrackInfoCallback3(Audio95658 owner, AudioItem audioitem)
    {
        activity = owner;
        item = audioitem;
    }

    public final void onError(String html, int httpStatus)
    {
        String message = "onError: " + httpStatus + " for: " + html;
        // Any status other than -3 or -1 leaves lastHtml unchanged.
        switch(httpStatus)
        {
                case -3:
                case -1:
                        activity.lastHtml = html;
                break;
        }
    }

    public final void onTrackLoaded(TrackMetadata trackmetadata)
    {
        Audio95658.postTrackInfo(activity, item, trackmetadata);
    }
}
