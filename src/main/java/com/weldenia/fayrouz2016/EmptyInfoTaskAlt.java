/*
 * Posted task that shows dialog 2 for an item using only the item's own data. It closes dialog 3,
 * clears loading and playback state, takes the title and artist from the item, blanks the four
 * info fields and sets dialogOpen before showing the dialog.
 */
package com.weldenia.fayrouz2016;

final class EmptyInfoTaskAlt implements Runnable {

    final Audio95906 player;
    final AudioItem item;

    EmptyInfoTaskAlt(Audio95906 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Audio95906.clearLoading(player);
        Audio95906.resetPlayback(player);
        player.title = item.getTitle();
        player.infoTitle = "";
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoNote = "";
        player.artist = item.getArtist();
        Audio95906.clearTrackFields(player);
        player.dialogOpen = true;
        player.showDialog(2);
    }
}
