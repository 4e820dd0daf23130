package com.weldenia.fayrouz2016;

/**
 * Fills the info fields for one item and replaces dialog 3 with dialog 2.
 */
final class TrackInfoCallback4 implements InfoCallback2 {

    final Audio95905 player;
    final AudioItem item;

    TrackInfoCallback4(Audio95905 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        player.removeDialog(3);
        Audio95905.clearLoading(player);
        player.title = item.getTitle();
        // A null result blanks the title, artist and album, so the dialog never shows values left
        // over from an earlier track.
        if (trackInfo != null) {
            player.infoTitle = trackInfo.getTitle();
            player.infoArtist = trackInfo.getArtist();
            player.infoAlbum = trackInfo.getAlbum();
        } else {
            player.infoTitle = "";
            player.infoArtist = "";
            player.infoAlbum = "";
        }
        player.infoNote = "";
        player.artist = item.getArtist();
        Audio95905.clearTrackFields(player);
        // dialogOpen is set before showDialog. It is cleared again only by the cancel and click
        // listeners.
        player.dialogOpen = true;
        Audio95905.resetPlayback(player);
        player.showDialog(2);
    }
}
