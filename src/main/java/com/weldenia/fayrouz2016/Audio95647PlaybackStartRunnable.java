/*
 * Shows track info for one item together with its metadata. It closes dialog 3, fills the fields
 * through fillTrackInfo, refreshes the views, sets showingTrackInfo and opens dialog 2, then
 * passes the item's URI to isNewLastBad7Html.
 */
package com.weldenia.fayrouz2016;

final class Audio95647PlaybackStartRunnable implements Runnable {
    final AudioItem item;
    final TrackMetadata result;
    final Audio95647 activity;

    Audio95647PlaybackStartRunnable(Audio95647 audio95647, AudioItem audioItem, TrackMetadata streaminfo) {
        activity = audio95647;
        item = audioItem;
        result = streaminfo;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.fillTrackInfo(item, result);
        Audio95647.refreshTrackViews(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.isNewLastBad7Html(item.getUri());
    }
}
