package com.weldenia.fayrouz2016;

/**
 * Told by the cache map when an item's state changes.
 */
public interface CacheListener {
    void onStateChanged(String item, CacheState state);
}
