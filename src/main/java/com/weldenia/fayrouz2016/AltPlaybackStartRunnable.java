/*
 * Once track metadata has resolved, closes dialog 3, stores the track details on the activity and
 * opens track-info dialog 2.
 */
package com.weldenia.fayrouz2016;

final class AltPlaybackStartRunnable implements Runnable
{
    private final Audio94134 activity;
    private final TrackMetadata trackData;
    private final AudioItem track;

    AltPlaybackStartRunnable(final Audio94134 activity, final AudioItem track,
            final TrackMetadata trackData)
    {
        this.activity = activity;
        this.track = track;
        this.trackData = trackData;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.setTrackInfo(track, trackData);
        // Resets the saved scroll offset so the new track's info opens at its top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        // Passes the track's URI so the activity can compare it with the metadata it last saw.
        activity.isNewMetadata(track.getUri());
    }
}
