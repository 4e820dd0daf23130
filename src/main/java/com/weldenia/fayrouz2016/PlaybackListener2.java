package com.weldenia.fayrouz2016;

/**
 * Receives the status of a live stream read by MetadataFetchTask, on the UI thread. After an error
 * onError comes first, then onTrackLoaded with TrackMetadata.empty().
 */
interface PlaybackListener2
{
    void onTrackLoaded(TrackMetadata metadata);

    /**
     * url is the stream URI the task was executed with. -1: no status page at that address,
     * -2: the server could not be reached or read, -3: the page could not be parsed.
     */
    void onError(String url, int code);
}
