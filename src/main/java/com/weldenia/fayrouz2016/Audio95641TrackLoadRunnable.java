/*
 * Handles the track info path that has no lookup result. It closes dialog 3, clears the activity's
 * pending task and item, fills the fields from the item, resets the scroll, and sets
 * showingTrackInfo before opening dialog 2.
 */
package com.weldenia.fayrouz2016;

/**
 * Shows dialog 2 with only the item's title and description. Artist, album, year and shoutcast fields are
 * blank.
 */
final class Audio95641TrackLoadRunnable implements Runnable {
    final AudioItem item;
    final Audio95641 activity;

    Audio95641TrackLoadRunnable(Audio95641 audio95641, AudioItem audioItem) {
        activity = audio95641;
        item = audioItem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio95641.clearTrackInfoTask(activity);
        Audio95641.clearTrackInfoItem(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio95641.resetTrackInfoScroll(activity);
        // Set before showDialog(2). The dialog's click and cancel listeners set it back to false.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
