/*
 * Handles the track info path that has no lookup result. It closes dialog 3 and calls
 * clearTrackInfo and resetTrackInfoFields before filling the fields from the item. It then
 * refreshes the views, sets showingTrackInfo and opens dialog 2.
 */
package com.weldenia.fayrouz2016;

/**
 * Shows dialog 2 with only the item's title and description. Artist, album, year and shoutcast fields are
 * blank.
 */
final class Audio95647TrackLoadRunnable implements Runnable {
    final AudioItem item;
    final Audio95647 activity;

    Audio95647TrackLoadRunnable(Audio95647 audio95647, AudioItem audioItem) {
        activity = audio95647;
        item = audioItem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio95647.clearTrackInfo(activity);
        Audio95647.resetTrackInfoFields(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio95647.refreshTrackViews(activity);
        activity.showingTrackInfo = true;
        // showingTrackInfo is already true here. The dialog's click and cancel listeners set it
        // back to false.
        activity.showDialog(2);
    }
}
