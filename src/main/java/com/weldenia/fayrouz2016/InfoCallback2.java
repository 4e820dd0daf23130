package com.weldenia.fayrouz2016;

/**
 * Receives the tags of an asset or file track on the UI thread. The info may be null or empty.
 */
interface InfoCallback2
{
    void onTrackInfo(TrackInfo info);
}
