package com.weldenia.fayrouz2016;

final class TrackInfoRunnable implements Runnable
{
    private final Audio94133 activity;
    private final AudioItem track;

    TrackInfoRunnable(final Audio94133 activity, final AudioItem track)
    {
        this.activity = activity;
        this.track = track;
    }

    @Override
    public final void run()
    {
        // Shows dialog 2 with only the title and description known. Artist, album, year and shoutcast are
        // blanked so no earlier track's values appear.
        activity.removeDialog(3);
        Audio94133.clearTrackInfoFields(activity);
        Audio94133.clearTrackInfoViews(activity);
        activity.trackInfoTitle = track.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = track.getDescription();
        Audio94133.refreshTrackInfo(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
