package com.weldenia.fayrouz2016;

/**
 * Shows dialog 2 with every info field blank. Unlike the callback, the pending item is cleared
 * before the fields are filled.
 */
final class ItemInfoErrorRunnable implements Runnable {

    final Audio95662 player;
    final AudioItem item;

    ItemInfoErrorRunnable(Audio95662 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Audio95662.resetLoadingState(player);
        Audio95662.hideTrackInfoView(player);
        player.trackInfoTitle = item.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        Audio95662.resetTrackInfo(player);
        // Set before showing, and cleared by the dialog's cancel or click listener.
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
