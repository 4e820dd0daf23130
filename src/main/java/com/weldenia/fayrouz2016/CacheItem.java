package com.weldenia.fayrouz2016;

/**
 * One entry of the audio cache: where the item's file is kept, whether it has been downloaded,
 * the saved playback position and the cache state. Only AudioCacheMap changes the fields.
 */
public class CacheItem {
    private static final CacheItem EMPTY = new CacheItem();

    volatile String path = "";
    volatile boolean downloaded;
    volatile int progress;
    volatile int duration;
    volatile CacheState state = CacheState.NONE;

    static CacheItem empty() {
        return EMPTY;
    }

    public CacheState getState() {
        return state;
    }

    public boolean isDownloaded() {
        return downloaded;
    }
}
