package com.weldenia.fayrouz2016;

/**
 * State of one item in the audio cache. The download states come from FileDownloader's
 * broadcasts; PLAYING, STREAMING, PAUSED and STOPPED are written by the list's cache sync tasks.
 */
public enum CacheState {
    NONE,
    READY,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    CANCELLED,
    ERROR,
    PLAYING,
    STREAMING,
    PAUSED,
    STOPPED
}
