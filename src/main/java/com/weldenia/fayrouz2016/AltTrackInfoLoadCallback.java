/*
 * Receives the result of a track-info lookup and shows it in dialog 2 after closing dialog 3. The
 * title and description always come from the track. Artist, album and year come from the lookup,
 * or become empty strings when the lookup returns null.
 */
package com.weldenia.fayrouz2016;

final class AltTrackInfoLoadCallback implements InfoCallback2
{
    private final Audio94134 activity;
    private final AudioItem track;

    AltTrackInfoLoadCallback(final Audio94134 activity, final AudioItem track)
    {
        this.activity = activity;
        this.track = track;
    }

    @Override
    public final void onTrackInfo(final TrackInfo info)
    {
        activity.removeDialog(3);
        // Drops the reference to the task now that it has delivered its result.
        activity.trackInfoTask = null;
        activity.trackInfoTitle = track.getTitle();

        if(info != null)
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

        // Shoutcast is always blank on this path. The description comes from the track.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = track.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // The pending track has now been shown, so the reference is cleared.
        activity.pendingTrack = null;
        activity.showDialog(2);
    }
}
