/*
 * Runs when a track info lookup finishes. It clears the task, copies the results into the
 * activity's trackInfo fields and shows dialog 2 in place of dialog 3.
 */
package com.weldenia.fayrouz2016;

/**
 * Callback for lookup completion.
 */
final class TrackInfoLoadListener implements InfoCallback2 {
    final Audio94123 audio;
    final AudioItem item;

    TrackInfoLoadListener(Audio94123 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    /**
     * Have track information update any UI components.
     * @param trackInfo Information about the playing track
     */
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed first, so it is gone whether the lookup returned info or null.
        audio.removeDialog(3);
        Audio94123.clearTrackInfoTask(audio);
        audio.trackInfoTitle = item.getTitle();
        // A null result still shows the dialog, with the title and description from the item and
        // empty artist, album and year.
        if (trackInfo != null) {
            audio.trackInfoArtist = trackInfo.getArtist();
            audio.trackInfoAlbum = trackInfo.getAlbum();
            audio.trackInfoYear = trackInfo.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // The shoutcast field is always blank on this path.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio94123.resetTrackInfoScroll(audio);
        // The flag is set before showDialog(2), and the cancel and click listeners clear it again
        // when the dialog closes.
        audio.showingTrackInfo = true;
        Audio94123.clearTrackInfoItem(audio);
        audio.showDialog(2);
    }
}
