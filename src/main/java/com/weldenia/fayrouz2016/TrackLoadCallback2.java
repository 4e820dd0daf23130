/*
 * Completes a track-info load. It removes progress dialog 3 and clears the task. It then fills the
 * activity's info fields from the item, and from the TrackInfo when one is given. Finally it
 * resets the scroll offset, sets showingTrackInfo, clears the pending item and shows dialog 2.
 */
package com.weldenia.fayrouz2016;

final class TrackLoadCallback2
        implements InfoCallback2 {

    final Audio95658 activity;
    final AudioItem item;

    TrackLoadCallback2(Audio95658 owner, AudioItem audioitem) {
        activity = owner;
        item = audioitem;
    }

    public final void onTrackInfo(TrackInfo trackinfo) {
        activity.removeDialog(3);
        // Dialog 3 is removed and clearTrackInfoTask runs before the fields for dialog 2 are filled.
        Audio95658.clearTrackInfoTask(activity);
        activity.trackInfoTitle = item.getTitle();
        // A null trackinfo still shows the dialog, with artist, album and year blank.
        if (trackinfo != null) {
            activity.trackInfoArtist = trackinfo.getArtist();
            activity.trackInfoAlbum = trackinfo.getAlbum();
            activity.trackInfoYear = trackinfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // The shoutcast field is always blank on this path, whatever trackinfo holds.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio95658.clearTrackInfoScrollY(activity);
        // The flag is raised before showDialog(2), so it is already true when the dialog is
        // created.
        activity.showingTrackInfo = true;
        Audio95658.clearPendingTrackItem(activity);
        activity.showDialog(2);
    }
}
