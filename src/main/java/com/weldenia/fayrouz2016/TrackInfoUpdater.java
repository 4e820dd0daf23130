package com.weldenia.fayrouz2016;

/**
 * Shows the track info dialog with only title and description. Artist, album, year and shoutcast are
 * always blank.
 */
final class TrackInfoUpdater implements Runnable {
    final Audio94121 audio;
    final AudioItem item;

    TrackInfoUpdater(Audio94121 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio94121.stopTrackInfoTask(audio);
        Audio94121.clearTrackInfoFields(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio94121.prepareTrackInfoView(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
