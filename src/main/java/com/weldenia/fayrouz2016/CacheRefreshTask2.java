/*
 * Runs in the background to bring each playlist item's cache entry in line with the network state
 * and the playback service, then redraws the list if anything changed. With a playback service, it
 * also clears entries stuck in an active state, marks the current track as STREAMING, PLAYING or
 * PAUSED, and restarts queued downloads when downloading is allowed. Without one, it only clears
 * downloaded flags. The activity field must be set before the task runs, and the Boolean result
 * decides whether onPostExecute notifies the adapter.
 */
package com.weldenia.fayrouz2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask
{
    /**
     * Must be assigned before execute. doInBackground reads its playlist and services from the
     * worker thread.
     */
    Audio94133 activity;

    /**
     * Nothing is rolled back on cancel; changes already written to the cache service stay in
     * place.
     */
    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final Object doInBackground(final Object inParams[])
    {
        // Set to true on any write to a cache entry, so the list is redrawn only when something
        // changed.
        boolean changed = false;

        // If there is no playlist or no cache service, the pass does nothing and returns false.
        if(activity.playlist != null && activity.cacheService != null)
        {
            // The network flags are read once, so every item in the pass is judged against the
            // same values.
            final boolean online = NetworkState.isAvailable();
            final boolean allowCaching = NetworkState.isDownloadAllowed();

            if(activity.audioService != null)
            {
                // The service's current item can only be ours when the two playlists match.
                // Otherwise the empty item is used, and currentTrack is only acted on together
                // with samePlaylist.
                final boolean samePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                final AudioItem playlistTrack = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem
                        .empty();
                final int totalTracks = activity.playlist.size();

                // isCancelled is checked before each item, so a cancelled task stops between
                // entries while the writes made so far remain.
                for(int i = 0; i < totalTracks && !isCancelled(); i++)
                {
                    final AudioItem item = activity.playlist.getItem(i);

                    if(item != null)
                    {
                        final String id = item.getUri();
                        final boolean currentTrack = AudioItem.isSameTrack(item, playlistTrack);

                        if(activity.cacheService.contains(id))
                        {
                            final CacheItem cacheItem = activity.cacheService.getItem(id);

                            // A downloaded flag is cleared when the device is offline or isCached
                            // is false for the id. For example, online with isCached true keeps
                            // the flag, while offline clears it whatever isCached says.
                            if(cacheItem.isDownloaded()
                                    && ((!online) || !activity.isCached(id)))
                            {
                                // offline or the track is not active, so stop it
                                activity.cacheService.setDownloaded(id, false);
                                changed = true;
                            }

                            final CacheState state = cacheItem.getState();

                            // A QUEUED entry is requested again only when downloading is allowed,
                            // the item is cacheable and its type is not local.
                            if(allowCaching && (state == CacheState.QUEUED))
                            {
                                if(item.isCacheable() && !item.getType().isLocal())
                                {
                                    // caching is allowed again, restart the queued item
                                    activity.cacheService.download(item.getUri(), false, false);
                                }
                            }
                            else if((state == CacheState.PLAYING) || (state == CacheState.STREAMING))
                            {
                                // A PLAYING or STREAMING entry that is not the current item of the
                                // shared playlist is set to STOPPED.
                                if(!samePlaylist || !currentTrack)
                                {
                                    // no longer the service's current track
                                    activity.cacheService.setState(id, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // This step does not depend on whether the cache service already held the
                        // id. If the player is neither playing nor paused, nothing is written for
                        // the current track.
                        if(samePlaylist && currentTrack)
                        {
                            if(activity.audioService.isPlaying())
                            {
                                if(activity.audioService.isStreaming())
                                {
                                    activity.cacheService.setState(id, CacheState.STREAMING);
                                    changed = true;
                                }
                                else
                                {
                                    // playing but not streaming
                                    activity.cacheService.setState(id, CacheState.PLAYING);
                                    changed = true;
                                }
                            }
                            else if(activity.audioService.isPaused())
                            {
                                activity.cacheService.setState(id, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else
            {
                // With no playback service, only the downloaded flags are checked, using the same
                // offline or not-cached rule as above.
                final int totalTracks = activity.playlist.size();

                for(int i = 0; i < totalTracks && !isCancelled(); i++)
                {
                    final AudioItem item = activity.playlist.getItem(i);

                    if(item != null)
                    {
                        final String id = item.getUri();

                        if(activity.cacheService.contains(id))
                        {
                            final CacheItem cacheItem = activity.cacheService.getItem(id);

                            if(cacheItem.isDownloaded()
                                    && ((!online) || !activity.isCached(id)))
                            {
                                // offline or the track is not active, so stop it
                                activity.cacheService.setDownloaded(id, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }

        // Boxed so the result can pass through the raw AsyncTask type to onPostExecute.
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(final Object result)
    {
        final Boolean changed = (Boolean) result;

        // A task cancelled after its loop skips the redraw. The adapter is null-checked because
        // the list may not have one yet.
        if((!isCancelled()) && changed)
        {
            final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

            if(adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }

    }
}
