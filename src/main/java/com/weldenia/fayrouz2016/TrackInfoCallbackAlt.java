/*
 * Callback that shows track info for one item. It closes dialog 3 and clears loading, takes the
 * title and artist from the item and the info title, artist and album from the result, clears the
 * note, sets dialogOpen, resets playback, and then shows dialog 2.
 */
package com.weldenia.fayrouz2016;

final class TrackInfoCallbackAlt implements InfoCallback2 {

    final Audio95906 player;
    final AudioItem item;

    TrackInfoCallbackAlt(Audio95906 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        player.removeDialog(3);
        Audio95906.clearLoading(player);
        player.title = item.getTitle();
        // A null result blanks the three info fields, so no values from an earlier track are
        // shown.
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
        Audio95906.clearTrackFields(player);
        player.dialogOpen = true;
        Audio95906.resetPlayback(player);
        player.showDialog(2);
    }
}
