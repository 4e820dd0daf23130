package com.weldenia.fayrouz2016;

/**
 * Fills the info fields for one item and replaces dialog 3 with dialog 2.
 */
final class TrackInfoCallback4 implements InfoCallback2 {

    final Audio95662 player;
    final AudioItem item;

    TrackInfoCallback4(Audio95662 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        player.removeDialog(3);
        Audio95662.resetLoadingState(player);
        player.trackInfoTitle = item.getTitle();
        // A null result blanks the artist, album and year, so the dialog never shows values left
        // over from an earlier track.
        if (trackInfo != null) {
            player.trackInfoArtist = trackInfo.getArtist();
            player.trackInfoAlbum = trackInfo.getAlbum();
            player.trackInfoYear = trackInfo.getYear();
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        Audio95662.resetTrackInfo(player);
        // showingTrackInfo is set before showDialog. It is cleared again only by the cancel and click
        // listeners.
        player.showingTrackInfo = true;
        Audio95662.hideTrackInfoView(player);
        player.showDialog(2);
    }
}
