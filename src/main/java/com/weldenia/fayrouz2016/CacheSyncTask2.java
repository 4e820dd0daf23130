/*
 * Reconciles the cache service's per-track records with the activity's playlist and the player's
 * state on a background thread. It returns whether any record changed, so onPostExecute can
 * refresh the list adapter on the UI thread. For each playlist item the cache contains, the
 * downloaded flag is cleared when NetworkState.isAvailable() is false or the cached-file check
 * fails. With an audio service present, queued items may start downloading, PLAYING or STREAMING
 * records for any other track become STOPPED, and the player's current item is marked STREAMING,
 * PLAYING or PAUSED. The loop stops early on cancellation.
 */
package com.weldenia.fayrouz2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask2 extends AsyncTask {
    /**
     * Must be non-null before execute, because doInBackground and onPostExecute both dereference
     * it.
     */
    Audio95641 activity;

    @Override
    protected final Object doInBackground(Object params[]) {
        boolean protectedNetwork;
        boolean storageAvail;
        boolean result;
        if (activity.playlist != null && activity.audioCacheService != null) {
            // Both checks are read once per run, so a change during the loop is seen only by the
            // next task.
            protectedNetwork = NetworkState.isAvailable();
            storageAvail = NetworkState.isDownloadAllowed();
            if (activity.audioService != null) {
                boolean inCurrentPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                // When the activity's playlist is not the service's, AudioItem.empty() is used for
                // comparison, and the state-marking block below is skipped anyway because
                // inCurrentPlaylist is false.
                AudioItem playerNow = inCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = activity.playlist.size();
                boolean changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String cacheKey = item.getUri();
                        boolean isCurrentPlayerTrack = AudioItem.isSameTrack(item, playerNow);
                        if (activity.audioCacheService.contains(cacheKey)) {
                            CacheItem ci = activity.audioCacheService.getItem(cacheKey);
                            if (ci.isDownloaded()) {
                                // Example: a downloaded item keeps its flag only when the network
                                // is available and the cached file is found. If either check
                                // fails, the flag is set to false and changed becomes true.
                                if (!protectedNetwork || !Audio95641.isCachedFile(activity, cacheKey)) {
                                    activity.audioCacheService.setDownloaded(cacheKey, false);
                                    changed = true;
                                }
                            }
                            CacheState cacheState = ci.getState();
                            // Downloads start only for QUEUED, cacheable, non-local items, and
                            // only when downloads are allowed.
                            if (storageAvail && cacheState == CacheState.QUEUED) {
                                if (item.isCacheable()) {
                                    if (!item.getType().isLocal()) {
                                        activity.audioCacheService.download(item.getUri(), false, false);
                                    }
                                }
                            } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                // This also stops every PLAYING or STREAMING record when the
                                // service is playing a different playlist.
                                if (!inCurrentPlaylist || !isCurrentPlayerTrack) {
                                    activity.audioCacheService.setState(cacheKey, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // Runs whether or not the cache contained the key, so setState can be
                        // called for a key the service did not report.
                        if (inCurrentPlaylist) {
                            if (isCurrentPlayerTrack) {
                                // Each setState below sets changed even when the state already
                                // matched, so a playing or paused current track makes every run
                                // return true.
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setState(cacheKey, CacheState.STREAMING);
                                        changed = true;
                                    } else {
                                        activity.audioCacheService.setState(cacheKey, CacheState.PLAYING);
                                        changed = true;
                                    }
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setState(cacheKey, CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
                result = changed;
            } else {
                // With no audio service, only downloaded flags are rechecked, and play states stay
                // as they are.
                boolean changed = false;
                int count = activity.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String cacheKey = item.getUri();
                        if (activity.audioCacheService.contains(cacheKey)) {
                            CacheItem ci = activity.audioCacheService.getItem(cacheKey);
                            if (ci.isDownloaded()) {
                                if (!protectedNetwork || !Audio95641.isCachedFile(activity, cacheKey)) {
                                    activity.audioCacheService.setDownloaded(cacheKey, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
                result = changed;
            }
        } else {
            if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            // A missing playlist or cache service returns false, so the adapter is not refreshed.
            result = false;
        }
        return new Boolean(result);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean changed = (Boolean) obj;
        // A task cancelled after its background work finished still skips the refresh.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
