/*
 * Swaps progress dialog 3 for track-info dialog 2. It applies the item's metadata to the activity
 * and clears the stored scroll offset, then shows dialog 2 and finally passes the item's URI to
 * isNewHtml.
 */
package com.weldenia.fayrouz2016;

final class PlayTrackRunnable2
        implements Runnable {

    final Audio95658 activity;
    final AudioItem item;
    final TrackMetadata listener;

    PlayTrackRunnable2(Audio95658 owner, AudioItem audioitem, TrackMetadata trackmetadata) {
        activity = owner;
        item = audioitem;
        listener = trackmetadata;
    }

    public final void run() {
        activity.removeDialog(3);
        Audio95658.applyTrackMetadata(activity, item, listener);
        Audio95658.clearTrackInfoScrollY(activity);
        // The flag is raised before showDialog(2) runs; OkListener and CancelListener lower it
        // again.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio95658.isNewHtml(activity, item.getUri());
    }
}
