package com.weldenia.fayrouz2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio95669CacheSyncTask extends AsyncTask
{
    /**
     * The owning screen, read from the background thread; it is never null-checked, so it must be
     * assigned before execute.
     */
    Audio95669 activity;

    /**
     * Empty: updates already written stay in the cache, and after a cancel AsyncTask calls this
     * instead of onPostExecute, so the list is not refreshed.
     */
    protected final void onCancelled()
    {
    }

    protected final Object doInBackground(Object[] params) {
        boolean changed;
        // Without a playlist or a cache service the result is false and nothing is changed.
        if((this.activity.playlist != null) && (this.activity.audioCacheService != null)) {
            // Both network flags are read once per run; a change during the walk takes effect only
            // on the next run.
            boolean connected = NetworkState.isAvailable();
            boolean onWifi = NetworkState.isDownloadAllowed();
            // No bound player means only downloaded flags are checked; queued and playback states
            // stay as they are.
            if(this.activity.audioService == null) {
                int count = this.activity.playlist.size();
                int index = 0;
                boolean updated = false;
                while(true) {
                    // Cancellation is checked before each item; the value of updated at that point
                    // still becomes the result.
                    if((index < count) && (!this.isCancelled())) {
                        AudioItem item = this.activity.playlist.getItem(index);
                        if(item != null) {
                            String url = item.getUri();
                            // The flag is cleared when offline or when isCachedLocally(url) is
                            // false; for example, connected with isCachedLocally false gives
                            // setDownloaded(url, false).
                            if((this.activity.audioCacheService.contains(url)) && ((this.activity.audioCacheService.getItem(url).isDownloaded()) && ((!connected) || (!this.activity.isCachedLocally(url))))) {
                                this.activity.audioCacheService.setDownloaded(url, false);
                                updated = true;
                            }
                        }

                        ++index;
                        continue;
                    }

                    changed = updated;
                    break;
                }
            }
            else {
                boolean isCurrentPlaylist;
                // Only when this list is the player's list can the player's current item
                // correspond to a row here.
                if(!this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist())) {
                    isCurrentPlaylist = false;
                }
                else {
                    isCurrentPlaylist = true;
                }

                // For a different playlist, isCurrentItem does not matter, since both places that
                // use it also require isCurrentPlaylist.
                AudioItem currentItem = isCurrentPlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                boolean updated = false;
                int count = this.activity.playlist.size();
                int index = 0;
                while(true) {
                    if((index < count) && (!this.isCancelled())) {
                        AudioItem item = this.activity.playlist.getItem(index);
                        if(item != null) {
                            String url = item.getUri();
                            boolean isCurrentItem = AudioItem.isSameTrack(item, currentItem);
                            if(this.activity.audioCacheService.contains(url)) {
                                CacheItem cacheItem = this.activity.audioCacheService.getItem(url);
                                if(cacheItem.isDownloaded()) {
                                    if((!connected) || (!this.activity.isCachedLocally(url))) {
                                        this.activity.audioCacheService.setDownloaded(url, false);
                                        updated = true;
                                    }
                                }

                                CacheState state = cacheItem.getState();
                                // Queued entries start downloading only when downloads are allowed
                                // and the item is cacheable and not local; this path leaves
                                // updated unchanged.
                                if((onWifi) && (state == CacheState.QUEUED)) {
                                    if(item.isCacheable() && !item.getType().isLocal()) {
                                        this.activity.audioCacheService.download(item.getUri(), false, false);
                                    }
                                }
                                else if(((state == CacheState.PLAYING) || (state == CacheState.STREAMING))
                                        && ((!isCurrentPlaylist) || (!isCurrentItem))) {
                                    this.activity.audioCacheService.setState(url, CacheState.STOPPED);
                                    updated = true;
                                }
                            }

                            // This applies even when the URL has no cache entry. Playing wins over
                            // paused (streaming gives STREAMING, otherwise PLAYING), and neither
                            // leaves the state as is. updated is set even when the state was
                            // already equal, so while the current track plays every run refreshes
                            // the list.
                            if(isCurrentPlaylist && (isCurrentItem)) {
                                if(this.activity.audioService.isPlaying()) {
                                    if(this.activity.audioService.isStreaming()) {
                                        this.activity.audioCacheService.setState(url, CacheState.STREAMING);
                                        updated = true;
                                    }
                                    else {
                                        this.activity.audioCacheService.setState(url, CacheState.PLAYING);
                                        updated = true;
                                    }
                                }
                                else if(this.activity.audioService.isPaused()) {
                                    this.activity.audioCacheService.setState(url, CacheState.PAUSED);
                                    updated = true;
                                }
                            }
                        }

                        ++index;
                        continue;
                    }

                    changed = updated;
                    break;
                }
            }
        }
        else {
            if(this.activity.playlist != null) {
                AudioCacheService cacheService = this.activity.audioCacheService;
            }

            changed = false;
        }

        // Returned boxed, since the raw AsyncTask works with Object.
        return new Boolean(changed);
    }

    protected final void onPostExecute(Object result) {
        // Every path of doInBackground returns a non-null Boolean, so unboxing below cannot meet
        // null.
        Boolean changed = (Boolean)result;
        if((!this.isCancelled()) && (changed)) {
            // The list adapter is assumed to be a BaseAdapter; when none is set yet, nothing
            // happens.
            BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
