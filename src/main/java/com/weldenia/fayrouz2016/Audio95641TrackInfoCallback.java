/*
 * Receives looked-up track info for one AudioItem. It closes dialog 3, clears the pending task,
 * fills the activity's trackInfo fields, resets the scroll and opens dialog 2 with
 * showingTrackInfo set.
 */
package com.weldenia.fayrouz2016;

final class Audio95641TrackInfoCallback implements InfoCallback2 {
    final AudioItem item;
    final Audio95641 activity;

    Audio95641TrackInfoCallback(Audio95641 audio95641, AudioItem audioItem) {
        activity = audio95641;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        activity.removeDialog(3);
        Audio95641.clearTrackInfoTask(activity);
        activity.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year blank. Title and
        // description always come from the item.
        if (trackinfo != null) {
            activity.trackInfoArtist = trackinfo.getArtist();
            activity.trackInfoAlbum = trackinfo.getAlbum();
            activity.trackInfoYear = trackinfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio95641.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        // Clearing the activity's pending item does not affect this callback, which holds its own
        // item reference.
        Audio95641.clearTrackInfoItem(activity);
        activity.showDialog(2);
    }
}
