/*
 * Shows a reduced track-info dialog: it removes progress dialog 3 and clears the task and pending
 * item. Title and description come from the item, and the other fields are blanked before dialog 2
 * opens.
 */
package com.weldenia.fayrouz2016;

final class TrackLoadFailure
        implements Runnable {

    final Audio95658 activity;
    final AudioItem item;

    TrackLoadFailure(Audio95658 owner, AudioItem audioitem) {
        activity = owner;
        item = audioitem;
    }

    /**
     * Shows the info dialog with only the title and description; the other fields are left blank.
     */
    public final void run() {
        activity.removeDialog(3);
        // The task and pending item are cleared before the dialog is shown, so a later cancel
        // finds no task to cancel.
        Audio95658.clearTrackInfoTask(activity);
        Audio95658.clearPendingTrackItem(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio95658.clearTrackInfoScrollY(activity);
        // The flag is set before showDialog(2); OkListener and CancelListener reset it to false.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
