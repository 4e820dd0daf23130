package com.weldenia.fayrouz2016;

final class TrackInfoRefreshRunnable implements Runnable {
    final Audio94123 audio;
    final AudioItem item;

    TrackInfoRefreshRunnable(Audio94123 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio94123.clearTrackInfoTask(audio);
        // Clears fields before filling them. Only title and description get values; artist, album, year
        // and shoutcast stay blank.
        Audio94123.clearTrackInfoItem(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio94123.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
