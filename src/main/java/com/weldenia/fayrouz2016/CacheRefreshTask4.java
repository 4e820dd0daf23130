/*
 * Background pass that re-checks every playlist entry's cache record for the activity and reports
 * whether any record changed. Each entry's downloaded flag is dropped if the network is down or
 * activity.isCached fails for its URL. Queued downloads are started when downloads are allowed. If
 * the player service is bound and plays the same playlist, play states are copied from the player
 * to the current track and cleared on the other tracks. onPostExecute turns a true result into an
 * adapter refresh, unless the task was cancelled.
 */
package com.weldenia.fayrouz2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask4
        extends AsyncTask {

    /**
     * Empty, so cancellation leaves the list untouched; onPostExecute checks isCancelled as well.
     */
    protected final void onCancelled() {

    }

    protected final Object doInBackground(Object params[]) {
        boolean result = true;
        boolean changed = false;

        // A missing playlist or cache service gives a false result, with no records read or
        // changed.
        if (activity.playlist == null || activity.audioCacheService == null) {
            result = changed;

            if (activity.playlist != null)
                result = changed;
        } else {
            // Both network checks are taken once per pass, not per entry, so all entries see the
            // same values.
            boolean netAvailable = NetworkState.isAvailable();
            boolean multipleMode = NetworkState.isDownloadAllowed();
            Playlist runningPlaylist;
            AudioItem runningItem;
            boolean isChanged;
            int k;

            if (activity.audioService != null) {
                runningPlaylist = activity.audioService.getPlaylist();
                boolean refreshAll;

                // refreshAll is true only when the activity's playlist is the same as the one the
                // service is running; otherwise runningItem is empty and matches no entry.
                if (activity.playlist.isSameAs(runningPlaylist))
                    refreshAll = true;
                else
                    refreshAll = false;
                if (refreshAll)
                    runningItem = activity.audioService.getCurrentItem();
                else
                    runningItem = AudioItem.empty();

                k = activity.playlist.size();
                changed = false;
                // isCancelled is checked each step, so cancel(true) ends the loop early with
                // whatever changes were already made; null items are skipped.
                for (int j = 0; j < k && !isCancelled(); j++) {
                    AudioItem currentItem = activity.playlist.getItem(j);
                    if (currentItem == null) continue;
                    String currentUrl = currentItem.getUri();
                    boolean currentRun = AudioItem.isSameTrack(currentItem, runningItem);
                    if (activity.audioCacheService.contains(currentUrl)) {
                        CacheItem cacheItem = activity.audioCacheService.getItem(currentUrl);
                        // A downloaded flag is cleared when the network is down or the isCached
                        // check fails for that URL.
                        if (cacheItem.isDownloaded()
                                && (!netAvailable || !activity.isCached(currentUrl)))
                        {
                            activity.audioCacheService.setDownloaded(currentUrl, false);
                            changed = true;
                        }
                        CacheState cacheState = cacheItem.getState();
                        // Only QUEUED records are acted on, and only for cacheable, non-local
                        // items while downloads are allowed.
                        if (multipleMode && cacheState == CacheState.QUEUED) {
                            if (currentItem.isCacheable() && !currentItem.getType().isLocal()) {
                                activity.audioCacheService.download(currentItem.getUri(), false, false);
                            }
                        } else if (cacheState == CacheState.PLAYING
                                || cacheState == CacheState.STREAMING) {
                            // Any PLAYING or STREAMING record that is not the current track of the
                            // running playlist is reset to STOPPED.
                            if (!refreshAll || !currentRun) {
                                activity.audioCacheService.setState(currentUrl, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }
                    // The current track's state is set from the player every pass and changed is
                    // set each time, so a playing or paused track causes an adapter refresh on
                    // every run.
                    if (refreshAll && currentRun) {
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.audioCacheService.setState(currentUrl, CacheState.STREAMING);
                                changed = true;
                            } else {
                                activity.audioCacheService.setState(currentUrl, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (activity.audioService.isPaused()) {
                            activity.audioCacheService.setState(currentUrl, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else {
                // Without a bound player service, only the downloaded flags are checked; play
                // states are not touched.
                k = activity.playlist.size();
                isChanged = false;
                for (int j = 0; j < k && !isCancelled(); j++) {
                    AudioItem currentItem = activity.playlist.getItem(j);
                    if (currentItem == null) continue;
                    String currentUrl = currentItem.getUri();
                    if (activity.audioCacheService.contains(currentUrl)) {
                        CacheItem cacheItem = activity.audioCacheService.getItem(currentUrl);
                        if (cacheItem.isDownloaded()
                                && (!netAvailable || !activity.isCached(currentUrl)))
                        {
                            activity.audioCacheService.setDownloaded(currentUrl, false);
                            isChanged = true;
                        }
                    }
                }
                changed = isChanged;
            }
            result = changed;
        }
        // The result is boxed because AsyncTask here is used raw, with Object parameters.
        return new Boolean(result);
    }

    /**
     * Runs the adapter refresh only for a true, non-cancelled result; a null adapter is ignored.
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
     * Has to be assigned before execute, since doInBackground reads its fields at once.
     */
    Audio95647 activity;
}
