/*
 * Reconciles each playlist entry's cache record with the network state and with what the player
 * service is doing, then tells the list adapter to redraw if anything changed. doInBackground
 * reads the activity's playlist, its cache service and, when bound, its player service. It clears
 * downloaded flags, resets stale playing states to STOPPED, calls download for some queued items,
 * and records the current track's streaming, playing or paused state. The Boolean result goes to
 * onPostExecute on the UI thread, which refreshes the list only when a change was made and the
 * task was not cancelled.
 */
package com.weldenia.fayrouz2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask3 extends AsyncTask {
	/**
	 * Must be assigned before execute(), since doInBackground reads it without a null check.
	 */
	Audio95543 activity;

	@Override
	protected final Object doInBackground(Object... params) {
		boolean update = false;
		if (activity.playlist != null && activity.audioCacheService != null) {
			boolean wifiConnected = NetworkState.isAvailable();
			boolean mobileConnected = NetworkState.isDownloadAllowed();
			if (activity.audioService != null) {
				boolean fileListIsCurrent = activity.playlist.isSameAs(activity.audioService.getPlaylist());
				AudioItem currentItem;
				if (fileListIsCurrent) {
					currentItem = activity.audioService.getCurrentItem();
				}
				else {
					currentItem = AudioItem.empty();
				}
				int playlistSize = activity.playlist.size();
				// isCancelled() is checked on each pass, so a cancelled refresh stops early and
				// returns whatever update value it has gathered so far.
				for (int i = 0; i < playlistSize && !isCancelled(); i++) {
					AudioItem playlistItem = activity.playlist.getItem(i);
					if (playlistItem == null) {
						continue;
					}
					String trackKey = playlistItem.getUri();
					boolean isCurrent = AudioItem.isSameTrack(playlistItem, currentItem);
					if (activity.audioCacheService.contains(trackKey)) {
						CacheItem record = activity.audioCacheService.getItem(trackKey);
						if (record.isDownloaded()) {
							// Clear the deletion mark unless on WiFi with the track in use
							boolean shouldUnmark = true;
							if (wifiConnected) {
								if (activity.isCachedFile(trackKey)) {
									shouldUnmark = false;
								}
							}
							if (shouldUnmark) {
								activity.audioCacheService.setDownloaded(trackKey, false);
								update = true;
							}
						}
						// On a mobile connection, drop queued remote items whose source isn't local
						CacheState cacheStatus = record.getState();
						if (mobileConnected && cacheStatus == CacheState.QUEUED) {
							if (playlistItem.isCacheable() && !playlistItem.getType().isLocal()) {
								activity.audioCacheService.download(playlistItem.getUri(), false, false);
							}
						}
						else if (cacheStatus == CacheState.PLAYING || cacheStatus == CacheState.STREAMING) {
							// A PLAYING or STREAMING mark on any entry that is not the service's
							// current track is reset to STOPPED.
							if (!fileListIsCurrent || !isCurrent) {
								activity.audioCacheService.setState(trackKey, CacheState.STOPPED);
								update = true;
							}
						}
					}
					// Reflect the current track's playback state in the cache
					if (fileListIsCurrent && isCurrent) {
						if (activity.audioService.isPlaying()) {
							if (activity.audioService.isStreaming()) {
								activity.audioCacheService.setState(trackKey, CacheState.STREAMING);
							}
							else {
								activity.audioCacheService.setState(trackKey, CacheState.PLAYING);
							}
							update = true;
						}
						else if (activity.audioService.isPaused()) {
							activity.audioCacheService.setState(trackKey, CacheState.PAUSED);
							update = true;
						}
					}
				}
			}
			else {
				int playlistSize = activity.playlist.size();
				for (int i = 0; i < playlistSize && !isCancelled(); i++) {
					AudioItem playlistItem = activity.playlist.getItem(i);
					if (playlistItem == null) {
						continue;
					}
					String trackKey = playlistItem.getUri();
					if (activity.audioCacheService.contains(trackKey)) {
						CacheItem record = activity.audioCacheService.getItem(trackKey);
						if (record.isDownloaded()) {
							// Clear the deletion mark unless on WiFi with the track in use
							boolean shouldUnmark = false;
							if (wifiConnected) {
								if (activity.isCachedFile(trackKey)) {
									shouldUnmark = true;
								}
							}
							if (shouldUnmark == false) {
								activity.audioCacheService.setDownloaded(trackKey, false);
								update = true;
							}
						}
					}
				}
			}
		}
		else if (activity.playlist != null) {
			AudioCacheService svc = activity.audioCacheService;
		}
		return new Boolean(update);
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean refresh = (Boolean)result;
		// The list is redrawn only when at least one cache record was changed.
		if (!isCancelled() && refresh) {
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected final void onCancelled() {
	}
}
