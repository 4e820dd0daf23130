package com.weldenia.fayrouz2016;

/**
 * Receives load results for one item and passes metadata on to the player's static handler.
 */
final class TrackLoadListener implements PlaybackListener2 {

    final Audio95905 player;
    final AudioItem item;

    TrackLoadListener(Audio95905 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(TrackMetadata track) {
        Audio95905.onTrackMetadata(player, item, track);
    }

    @Override
    public final void onError(String key, int reason) {
        String s = (new StringBuilder()).append("onError: ").append(reason).append(" for: ").append(key).toString();
        // Only reasons -3 and -1 record the failing key in errorKey. All other reasons are
        // ignored, and errorKey keeps its previous value.
        switch (reason) {
            case -3:
            case -1:
                player.errorKey = key;
                break;
        }
    }
}
