/*
 * Brings the cache service's per-URL records in line with the network and the player on a
 * background thread, then refreshes the activity's list if anything changed. doInBackground walks
 * the activity's playlist. For each entry it clears stale downloaded flags and starts queued
 * downloads when allowed. When the player service is bound and holds the same playlist, it also
 * marks the current track as playing, streaming or paused and other tracks as stopped. It returns
 * whether any record was changed, and onPostExecute uses that result to decide whether to notify
 * the list adapter.
 */
package com.weldenia.fayrouz2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask22
        extends AsyncTask {

    /**
     * Left empty, so a cancelled run does no UI work at all; onPostExecute also checks isCancelled
     * before touching the adapter.
     */
    protected final void onCancelled() {

    }

    /**
     * Returns Boolean.TRUE only if at least one cache record was changed during the pass.
     */
    protected final Object doInBackground(Object params[]) {
        Boolean result;
        // Without both a playlist and a cache service nothing is checked, and the result is false.
        if (activity.playlist != null && activity.cacheService != null) {
            // Network availability and download permission are read once, so every entry in this
            // pass is judged against the same snapshot.
            boolean available = NetworkState.isAvailable();
            boolean downloadAllowed = NetworkState.isDownloadAllowed();
            Playlist playlist;
            AudioItem runningItem = null;
            boolean flag = false;
            int j;
            if (activity.audioService != null) {
                playlist = activity.audioService.getPlaylist();
                boolean samePlaylist;
                // The service's current item only counts when both sides hold the same playlist;
                // otherwise an empty item is used, so no entry is treated as current.
                if (activity.playlist.isSameAs(playlist))
                    samePlaylist = true;
                else
                    samePlaylist = false;
                if (samePlaylist) {
                    AudioItem currentItem = activity.audioService.getCurrentItem();
                    runningItem = currentItem;
                } else {
                    runningItem = AudioItem.empty();
                }
                j = activity.playlist.size();
                // isCancelled is tested before each entry, so cancel(true) stops the pass between
                // entries; null entries are skipped.
                for (int i = 0; i < j && !isCancelled(); i++) {
                    AudioItem entry = activity.playlist.getItem(i);
                    if (entry == null)
                        continue;
                    String s = entry.getUri();
                    boolean isCurrent = AudioItem.isSameTrack(entry, runningItem);
                    if (activity.cacheService.contains(s)) {
                        CacheItem cacheitem = activity.cacheService.getItem(s);
                        // A downloaded flag is cleared when the network is down or the isCached
                        // check fails for that URL.
                        if (cacheitem.isDownloaded() && (!available || !Audio95658.isCached(activity, s))) {
                            activity.cacheService.setDownloaded(s, false);
                            flag = true;
                        }
                        CacheState cachestate = cacheitem.getState();
                        // A queued record starts a download only when downloads are allowed, the
                        // entry is cacheable and its type is not local; a queued record is never
                        // stopped here.
                        if (downloadAllowed && cachestate == CacheState.QUEUED) {
                            if (entry.isCacheable() && !entry.getType().isLocal())
                                activity.cacheService.download(entry.getUri(), false, false);
                        } else if (cachestate == CacheState.PLAYING
                                || cachestate == CacheState.STREAMING) {
                            // A PLAYING or STREAMING mark survives only on the service's current
                            // track; for example, after the player moves from track 2 to track 3,
                            // track 2 is set to STOPPED.
                            if (!samePlaylist || !isCurrent) {
                                activity.cacheService.setState(s, CacheState.STOPPED);
                                flag = true;
                            }
                        }
                    }
                    // The current track's state is rewritten from the live player on every pass,
                    // and flag is set even when the state was already the same, so the adapter is
                    // notified on each run while playing or paused.
                    if (samePlaylist && isCurrent) {
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.cacheService.setState(s, CacheState.STREAMING);
                                flag = true;
                            } else {
                                activity.cacheService.setState(s, CacheState.PLAYING);
                                flag = true;
                            }
                        } else if (activity.audioService.isPaused()) {
                            activity.cacheService.setState(s, CacheState.PAUSED);
                            flag = true;
                        }
                    }
                }

                result = new Boolean(flag);
            } else {
                // With no player service bound, only stale downloaded flags are cleared; play
                // states are left as they were.
                j = activity.playlist.size();
                for (int i = 0; i < j && !isCancelled(); i++) {
                    AudioItem entry = activity.playlist.getItem(i);
                    if (entry == null)
                        continue;
                    String s = entry.getUri();
                    if (activity.cacheService.contains(s)) {
                        CacheItem cacheitem = activity.cacheService.getItem(s);
                        if (cacheitem.isDownloaded() && (!available || !Audio95658.isCached(activity, s))) {
                            activity.cacheService.setDownloaded(s, false);
                            flag = true;
                        }
                    }
                }

                result = new Boolean(flag);
            }
        } else  {
            if  (activity.playlist != null) {
                AudioCacheService audiocacheservice = activity.cacheService;
            }
            result = new Boolean(false);
        }

        return result;
    }

    /**
     * Notifies the adapter only when the task was not cancelled and the pass changed something; a
     * null adapter is skipped.
     */
    protected final void onPostExecute(Object obj) {
        Boolean result = (Boolean) obj;
        if (!isCancelled() && result.booleanValue()) {
            obj = (BaseAdapter) activity.getListAdapter();
            if (obj != null)
                ((BaseAdapter) (obj)).notifyDataSetChanged();
        }
    }

    /**
     * Must be set before execute, because doInBackground dereferences it straight away.
     */
    Audio95658 activity;
}
