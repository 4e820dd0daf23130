/*
 * Replaces progress dialog 3 with the track-info dialog 2. It passes the item and its metadata to
 * access$3200 and calls access$4600, then shows dialog 2 and finally calls access$4100 with the
 * item's URI.
 */
package com.weldenia.fayrouz2016;

final class PlayTrackRunnable
        implements Runnable {

    final Audio95656 activity;
    final AudioItem item;
    final TrackMetadata listener;


    PlayTrackRunnable(Audio95656 activity, AudioItem audioItem, TrackMetadata trackMetadata) {
        this.activity = activity;
        item = audioItem;
        listener = trackMetadata;
    }

    public final void run() {
        activity.removeDialog(3);
        Audio95656.access$3200(activity, item, listener);
        Audio95656.access$4600(activity);
        // showingTrackInfo is set before showDialog(2), so the flag is already true when the
        // dialog is built.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio95656.access$4100(activity, item.getUri());
    }
}
