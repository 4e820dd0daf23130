package com.weldenia.fayrouz2016;

final class PlayInfoRunnable
        implements Runnable {

    final Audio95656 activity;
    final AudioItem item;

    PlayInfoRunnable(Audio95656 owner, AudioItem audioitem) {
        activity = owner;
        item = audioitem;
    }

    /**
     * Shows the info dialog with only the title and description; the other fields are left blank.
     */
    public final void run() {
        activity.removeDialog(3);
        Audio95656.access$5000(activity);
        Audio95656.access$5300(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio95656.access$4600(activity);
        // Set before showDialog(2); the cancel and click flag listeners clear it.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
