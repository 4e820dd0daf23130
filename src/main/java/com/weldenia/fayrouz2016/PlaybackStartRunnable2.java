/*
 * Once track metadata has resolved, closes dialog 3, loads the track's details into the activity,
 * refreshes them and opens track-info dialog 2.
 */
package com.weldenia.fayrouz2016;

final class PlaybackStartRunnable2 implements Runnable
{
    private final Audio94133 activity;
    private final TrackMetadata trackData;
    private final AudioItem track;

    PlaybackStartRunnable2(final Audio94133 activity, final AudioItem track,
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
        // Runs after setTrackInfo so the refresh uses the new track's values rather than the
        // previous track's.
        Audio94133.refreshTrackInfo(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        // Passes the track's URI so the activity can compare it with the last metadata it handled.
        activity.isDifferentFromLast(track.getUri());
    }
}
