/*
 * Load listener for one item. A loaded track's metadata is passed with the item to
 * onTrackMetadata, and errors with reason -3 or -1 record the failing key in player.errorKey.
 */
package com.weldenia.fayrouz2016;

final class TrackLoadListenerAlt implements PlaybackListener2 {

    final Audio95906 player;
    final AudioItem item;

    TrackLoadListenerAlt(Audio95906 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(TrackMetadata track) {
        Audio95906.onTrackMetadata(player, item, track);
    }

    @Override
    public final void onError(String key, int reason) {
        String s = (new StringBuilder()).append("onError: ").append(reason).append(" for: ").append(key).toString();
        // Any other reason leaves errorKey at its previous value.
        switch (reason) {
            case -3:
            case -1:
                player.errorKey = key;
                break;
        }
    }
}
