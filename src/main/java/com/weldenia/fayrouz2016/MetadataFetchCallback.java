package com.weldenia.fayrouz2016;

/**
 * Receives load results for one item and passes metadata on to the player's showItemInfo.
 */
final class MetadataFetchCallback implements PlaybackListener2 {

    final Audio95662 player;
    final AudioItem item;

    MetadataFetchCallback(Audio95662 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(TrackMetadata track) {
        player.showItemInfo(item, track);
    }

    @Override
    public final void onError(String key, int reason) {
        String s = (new StringBuilder()).append("onError: ").append(reason).append(" for: ").append(key).toString();
        // Only reasons -3 and -1 record the failing key in lastHtml. All other reasons are
        // ignored, and lastHtml keeps its previous value.
        switch (reason) {
            case -3:
            case -1:
                player.lastHtml = key;
                break;
        }
    }
}
