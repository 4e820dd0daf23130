package com.weldenia.fayrouz2016;

final class InfoCallback
        implements InfoCallback2 {

    final Audio95656 activity;
    final AudioItem item;

    InfoCallback(Audio95656 owner, AudioItem audioitem) {
        activity = owner;
        item = audioitem;
    }

    public final void onTrackInfo(TrackInfo trackinfo) {
        activity.removeDialog(3);
        // Dialog 3 is removed and access$5000 runs before the fields for dialog 2 are filled.
        Audio95656.access$5000(activity);
        activity.trackInfoTitle = item.getTitle();
        // A null result still shows the dialog, with empty artist, album and year.
        if (trackinfo != null) {
            activity.trackInfoArtist = trackinfo.getArtist();
            activity.trackInfoAlbum = trackinfo.getAlbum();
            activity.trackInfoYear = trackinfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // This path never fills the shoutcast field.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio95656.access$4600(activity);
        // Set before showDialog(2); the cancel and click flag listeners clear it.
        activity.showingTrackInfo = true;
        Audio95656.access$5300(activity);
        activity.showDialog(2);
    }
}
