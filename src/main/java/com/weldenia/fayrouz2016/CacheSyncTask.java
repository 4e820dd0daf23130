package com.weldenia.fayrouz2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Sync the cache with playlist and player state.
 */
final class CacheSyncTask extends AsyncTask {
    Audio94121 audio;

    /**
     * Walks every item of the playlist off the UI thread. It returns true when at least one cache
     * record was rewritten.
     */
    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        // When the playlist or the cache service is missing, no record is touched and the result
        // is false.
        if (audio.playlist == null || audio.audioCacheService == null) {
            if (audio.playlist != null) {
                AudioCacheService cacheService = audio.audioCacheService;
            }
        } else {
            // Both network checks are taken once, before the loop, and apply to all items.
            boolean cellularNetworkAvailable = NetworkState.isAvailable();
            boolean wifiNetworkAvailable = NetworkState.isDownloadAllowed();
            if (audio.audioService != null) {
                // If the service holds a different playlist, AudioItem.empty() is matched against
                // each item instead of the current item.
                boolean playlistIsActive = audio.playlist.isSameAs(audio.audioService.getPlaylist());
                AudioItem playingTrack = playlistIsActive ? audio.audioService.getCurrentItem() : AudioItem.empty();
                int size = audio.playlist.size();
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        String itemId = item.getUri();
                        boolean isPlayingTrack = AudioItem.isSameTrack(item, playingTrack);
                        if (audio.audioCacheService.contains(itemId)) {
                            CacheItem cacheItem = audio.audioCacheService.getItem(itemId);
                            // The downloaded flag is kept only if isAvailable is true and
                            // audio.isCached finds the file. For example, when isAvailable is
                            // false, every downloaded record is cleared and changed is set.
                            if (cacheItem.isDownloaded() && !(cellularNetworkAvailable && audio.isCached(itemId))) {
                                audio.audioCacheService.setDownloaded(itemId, false);
                                changed = true;
                            }
                            CacheState cacheItemState = cacheItem.getState();
                            // Queued items are downloaded only when isDownloadAllowed is true, the
                            // item is cacheable and it is not local. This step leaves changed
                            // alone.
                            if (wifiNetworkAvailable && CacheState.QUEUED == cacheItemState) {
                                if (item.isCacheable() && !item.getType().isLocal()) {
                                    audio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if (cacheItemState == CacheState.PLAYING || cacheItemState == CacheState.STREAMING) {
                                if (!playlistIsActive || !isPlayingTrack) {
                                    audio.audioCacheService.setState(itemId, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // This is applied whether or not the item already has a cache record.
                        // Streaming takes priority over playing, and a stopped player writes
                        // nothing.
                        if (playlistIsActive && isPlayingTrack) {
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    audio.audioCacheService.setState(itemId, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    audio.audioCacheService.setState(itemId, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (audio.audioService.isPaused()) {
                                audio.audioCacheService.setState(itemId, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                int size2 = audio.playlist.size();
                for (int i2 = 0; i2 < size2 && !isCancelled(); i2++) {
                    AudioItem item2 = audio.playlist.getItem(i2);
                    if (item2 != null) {
                        String itemId2 = item2.getUri();
                        if (audio.audioCacheService.contains(itemId2)) {
                            if (audio.audioCacheService.getItem(itemId2).isDownloaded() && !(cellularNetworkAvailable && audio.isCached(itemId2))) {
                                audio.audioCacheService.setDownloaded(itemId2, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        // Boxed to fit the raw AsyncTask's Object result type.
        return new Boolean(changed);
    }

    /**
     * Task cancelled.
     */
    @Override
    protected final void onCancelled() {}

    /**
     * Task execution complete.
     */
    @Override
    protected final void onPostExecute(Object changedFlag) {
        Boolean changed = (Boolean)changedFlag;
        // The adapter is refreshed only for a run that was not cancelled and that changed
        // something.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
