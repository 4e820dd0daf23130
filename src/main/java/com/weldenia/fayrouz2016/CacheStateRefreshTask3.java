/*
 * Background pass over the player's playlist that brings each track's cache entry into line with
 * the network state and, when a playback service is present, with what that service is playing.
 * doInBackground returns whether any entry changed. onPostExecute then refreshes the list adapter
 * on the UI thread, but only if something changed and the task was not cancelled. The constructor
 * leaves player null, so the caller must set it before execute.
 */
package com.weldenia.fayrouz2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateRefreshTask3 extends AsyncTask {

    /**
     * Set by the caller after construction. It is read on the background thread and again in
     * onPostExecute.
     */
    Audio95905 player;

    CacheStateRefreshTask3() {
    }

    @Override
    protected final Object doInBackground(Object params[]) {
        boolean changed = false;

        // Without a playlist or a cache service nothing is examined and false is returned.
        if (player.playlist != null && player.cacheService != null) {

            // Both flags are read once per run, so a network change during the loop is seen only
            // on the next run.
            boolean onWifi = NetworkState.isAvailable();
            boolean autoCache = NetworkState.isDownloadAllowed();

            // With no playback service, only the downloaded flags are reconciled and cache states
            // are left as they are.
            if (player.service == null) {
                int sz = player.playlist.size();

                for (int n = 0; n < sz; n++) {
                    // Checked per item so that cancel stops the scan between tracks; changes
                    // already made to the cache service stay in place.
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = player.playlist.get(n);
                    // Null playlist slots are skipped.
                    if (item == null) {
                        continue;
                    }
                    String key = item.getUri();
                    if (player.cacheService.contains(key)) {
                        CacheItem cacheItem = player.cacheService.getItem(key);
                        if (cacheItem.isDownloaded()) {
                            // A downloaded entry keeps its flag only when onWifi is true and
                            // isCurrentTrack returns true for its key; with onWifi false, every
                            // downloaded entry is reset.
                            if (!onWifi || !Audio95905.isCurrentTrack(player, key)) {
                                player.cacheService.setDownloaded(key, false);
                                changed = true;
                            }
                        }
                    }
                }

            } else {
                // The service is active, so the shown state of the tracks has
                // to be updated as well.

                Playlist playingList = player.service.getPlaylist();
                // When the service's playlist is not this one, current is the empty item and
                // inList is false. Every PLAYING or STREAMING entry is then stopped.
                boolean inList = player.playlist.isSameAs(playingList);

                AudioItem current = inList ? player.service.getCurrentItem() : AudioItem.empty();

                int sz = player.playlist.size();

                for (int n = 0; n < sz; n++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = player.playlist.get(n);
                    if (item == null) {
                        continue;
                    }
                    String key = item.getUri();
                    // Compares with the service's current item, or with the empty item when the
                    // lists differ.
                    boolean sameItem = item.isSameAs(current);

                    if (player.cacheService.contains(key)) {
                        CacheItem cacheItem = player.cacheService.getItem(key);
                        if (cacheItem.isDownloaded()) {
                            // Same downloaded-flag rule as the branch without a service.
                            if (!onWifi || !Audio95905.isCurrentTrack(player, key)) {
                                player.cacheService.setDownloaded(key, false);
                                changed = true;
                            }
                        }

                        CacheState state = cacheItem.getState();

                        // With autoCache on, a QUEUED entry is sent to download only if it is
                        // cacheable and not local, and it never reaches the stop check below. With
                        // autoCache off, a QUEUED entry falls into the else branch.
                        if (autoCache && state == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getType().isLocal()) {
                                player.cacheService.download(item.getUri(), false, false);
                            }
                        } else {
                            if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // For example, a PLAYING mark left on track 2 after the service
                                // moved to track 3 is reset to STOPPED and counts as a change.
                                if (!inList || !sameItem) {
                                    player.cacheService.setState(key, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                    }

                    // This block sits outside the contains check, so it runs for the current track
                    // whether or not it has a cache entry.
                    if (inList && sameItem) {
                        // Mirror the service's playback state on the current track
                        if (player.service.isPlaying()) {
                            if (player.service.isStreaming()) {
                                player.cacheService.setState(key, CacheState.STREAMING);
                            } else {
                                player.cacheService.setState(key, CacheState.PLAYING);
                            }
                            changed = true;
                        } else if (player.service.isPaused()) {
                            player.cacheService.setState(key, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }

        }

        // Boxed here and cast back to Boolean in onPostExecute.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // Skips the refresh if the task was cancelled or nothing changed.
        if (!isCancelled() && changed.booleanValue()) {

            // The player's list adapter must be a BaseAdapter for this cast to succeed.
            BaseAdapter adapter = (BaseAdapter) player.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
