package com.weldenia.fayrouz2016;

/**
 * Shows dialog 2 with every info field blank. Unlike the callback, playback is reset before the
 * fields are filled.
 */
final class EmptyInfoTask implements Runnable {

    final Audio95905 player;
    final AudioItem item;

    EmptyInfoTask(Audio95905 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Audio95905.clearLoading(player);
        Audio95905.resetPlayback(player);
        player.title = item.getTitle();
        player.infoTitle = "";
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoNote = "";
        player.artist = item.getArtist();
        Audio95905.clearTrackFields(player);
        // Set before showing, and cleared by the dialog's cancel or click listener.
        player.dialogOpen = true;
        player.showDialog(2);
    }
}
