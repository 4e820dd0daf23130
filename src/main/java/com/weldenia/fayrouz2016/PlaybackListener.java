package com.weldenia.fayrouz2016;

/**
 * Listener for track information and media player errors.
 */
final class PlaybackListener implements PlaybackListener2 {
    final Audio94123 audio;
    final AudioItem item;

    PlaybackListener(Audio94123 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    /**
     * Track metadata is ready; hand it to the activity.
     */
    @Override
    public final void onTrackLoaded(TrackMetadata metaData) {
        // Passes the item along with the metadata, so the result stays tied to the item this
        // listener was made for.
        Audio94123.postTrackInfo(audio, item, metaData);
    }

    /**
     * Media player failed to initiate playback.  Remember the item URL for error codes -1 and -3.
     */
    @Override
    public final void onError(String itemUrl, int errorCode) {
        String message = "onError: " + errorCode + " for: " + itemUrl;
        // Only codes -1 and -3 record the URL in lastBad7Html. Every other code is ignored.
        switch (errorCode) {
            case -3:
            case -1:
                audio.lastHtml = itemUrl;
                break;
            default:
                break;
        }
    }
}
