package com.weldenia.fayrouz2016;

/**
 * Shows dialog 2 with the item's title and description and every other info field blank: the
 * callback's path for a lookup without a result.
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
        new TrackInfoCallback4(player, item).onTrackInfo(null);
    }
}
