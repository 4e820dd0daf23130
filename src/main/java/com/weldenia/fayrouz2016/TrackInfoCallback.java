package com.weldenia.fayrouz2016;

/**
 * Callback for lookup completion.
 */
final class TrackInfoCallback implements InfoCallback2 {
    final Audio94121 audio;
    final AudioItem item;

    TrackInfoCallback(Audio94121 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    /**
     * Runs after the lookup. A null info still shows the dialog, with title and description but empty
     * artist, album and year.
     */
    @Override
    public final void onTrackInfo(final TrackInfo info) {
        audio.removeDialog(3);
        Audio94121.stopTrackInfoTask(audio);
        audio.trackInfoTitle = item.getTitle();
        if (info != null) {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // Shoutcast text is always cleared here and never taken from the lookup.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio94121.prepareTrackInfoView(audio);
        audio.showingTrackInfo = true;
        Audio94121.clearTrackInfoFields(audio);
        audio.showDialog(2);
    }
}
