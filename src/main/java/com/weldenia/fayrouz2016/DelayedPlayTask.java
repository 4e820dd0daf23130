/*
 * Posted task that, for one item and its loaded metadata, closes dialog 3, copies the metadata
 * into the player, clears its track fields, sets dialogOpen and shows dialog 2, and then records
 * the item's URI.
 */
package com.weldenia.fayrouz2016;

final class DelayedPlayTask implements Runnable {

    final Audio95906 player;
    final AudioItem item;
    final TrackMetadata callback;

    DelayedPlayTask(Audio95906 player, AudioItem item, TrackMetadata callback) {
        this.player = player;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Audio95906.applyMetadata(player, item, callback);
        Audio95906.clearTrackFields(player);
        player.dialogOpen = true;
        player.showDialog(2);
        Audio95906.updateTrackKey(player, item.getUri());
    }
}
