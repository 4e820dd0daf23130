/*
 * Passes track-resolver results back to Audio94133. A loaded result goes to postTrackInfo with the
 * track this callback was made for, and errors are filtered by code.
 */
package com.weldenia.fayrouz2016;

final class TrackResolveCallback implements PlaybackListener2
{
    private final Audio94133 activity;
    private final AudioItem track;

    TrackResolveCallback(final Audio94133 activity, final AudioItem track)
    {
        this.activity = activity;
        this.track = track;
    }

    @Override
    public final void onTrackLoaded(final TrackMetadata trackData)
    {
        activity.postTrackInfo(track, trackData);
    }

    @Override
    public final void onError(final String passedUrl, final int errorCode)
    {
        final String message = "onError: " + errorCode + " for: " + passedUrl;

        switch(errorCode)
        {
        // Only codes -3 and -1 save the failing URL in lastMetadataHtml. Any other code leaves
        // that field unchanged.
        case -3:
        case -1:
            activity.lastMetadataHtml = passedUrl;
            break;

        default:
            break;
        }
    }
}
