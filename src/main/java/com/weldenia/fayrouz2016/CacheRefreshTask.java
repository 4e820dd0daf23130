/*
 * Reconciles the cache service's records for every item in the activity's playlist with the
 * network state and the player state on a background thread. The result reports whether any record
 * changed. A true result makes onPostExecute refresh the list adapter on the UI thread. The loops
 * stop early once the task is cancelled.
 */
package com.weldenia.fayrouz2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Sync the cache with playlist and player state.
 */
final class CacheRefreshTask extends AsyncTask {
    Audio94123 audio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        // With no playlist or no cache service, the task does nothing and returns false.
        if (audio.playlist == null || audio.audioCacheService == null) {
            if (audio.playlist != null) {
                AudioCacheService cacheService = audio.audioCacheService;
            }
        } else {
            // Both network checks are read once per run, so every item is judged against the same
            // snapshot.
            boolean cellularNetworkAvailable = NetworkState.isAvailable();
            boolean wifiNetworkAvailable = NetworkState.isDownloadAllowed();
            if (audio.audioService != null) {
                // Player state is only applied to items when the service is playing this same
                // playlist. Otherwise AudioItem.empty() is compared against each item.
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
                            // A downloaded flag survives only when isAvailable is true and the
                            // file is cached. For example, if isAvailable is true but isCached is
                            // false, the flag is cleared and changed becomes true.
                            if (cacheItem.isDownloaded() && !(cellularNetworkAvailable && Audio94123.isCached(audio, itemId))) {
                                audio.audioCacheService.setDownloaded(itemId, false);
                                changed = true;
                            }
                            CacheState cacheItemState = cacheItem.getState();
                            // A queued, cacheable, non-local item starts downloading only when
                            // downloads are allowed. Starting it does not set changed.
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
                        // This runs even for items with no cache record, so the current track's
                        // state is written through setState regardless of contains().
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
                            if (audio.audioCacheService.getItem(itemId2).isDownloaded() && !(cellularNetworkAvailable && Audio94123.isCached(audio, itemId2))) {
                                audio.audioCacheService.setDownloaded(itemId2, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        // The flag is boxed because the raw AsyncTask passes its result as an Object.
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
        // A cancelled task or an unchanged cache skips the refresh.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
