package com.weldenia.fayrouz2016;

/**
 * The audio cache: per item (its URI) the file it is kept in, its downloaded mark, its saved
 * playback position and its state. Implemented by AudioCacheMap and by AudioCacheService, which
 * hands each call to its map.
 */
public interface AudioCache {
    void setPath(String item, String path);

    void setDownloaded(String item, boolean value);

    void setProgress(String item, int progress);

    void setState(String item, CacheState state);

    void setItem(String item, int duration, CacheState state);

    void setListener(CacheListener listener);

    CacheState getStatus(String item);

    String getFilePath(String item);

    String getTempPath(String item);

    String getFinalPath(String item);

    CacheItem getItem(String item);

    boolean isCached(String item);

    String getCacheDirPath();

    boolean contains(String item);
}
