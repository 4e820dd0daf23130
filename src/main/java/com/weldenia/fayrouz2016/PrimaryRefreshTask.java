/*
 * Walks the playlist on a background thread and brings each item's cache entry in line with
 * network state and the playback service's current item. The Boolean result tells onPostExecute
 * whether to redraw the list. The audio field must be set before execute, since neither method
 * checks it for null.
 */
package com.weldenia.fayrouz2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Asynchronous task to refresh the song ui list. It keeps the cache state of
// each list item in sync with the playback state and redraws the list when
// anything changed.
final class PrimaryRefreshTask extends AsyncTask {
	Audio95538 audio;
	
	@Override
	protected void onPostExecute(Object result) {
		// The cast relies on doInBackground always returning a Boolean; unchanged entries skip the
		// redraw.
		boolean updated = (Boolean) result;
		if (!isCancelled()) {
			if (updated) {
				BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		boolean updated;
		// Without both a playlist and a cache service, nothing is examined and the result is
		// false.
		if (audio.playlist != null && audio.cacheService != null) {
			boolean isOnline = NetworkState.isAvailable();
			boolean canDownload = NetworkState.isDownloadAllowed();
			if (audio.playbackService != null) {
				boolean isPlayingFromPlaylist;
				AudioItem playing;
				
				// When the service plays another playlist, every cached PLAYING or STREAMING entry
				// below is set to STOPPED.
				isPlayingFromPlaylist = audio.playlist.isSame(audio.playbackService.getPlaylist());
				if (isPlayingFromPlaylist) playing = audio.playbackService.getCurrentItem();
				else playing = AudioItem.empty();
				
				updated = false;
				int playlistLength = audio.playlist.size();
				for (int i = 0; i < playlistLength; i++) {
					if (!isCancelled()) {
						AudioItem item = audio.playlist.get(i);
						if (item != null) {
							String path = item.getUri();
							boolean isCurrent = item.isSame(playing);
							if (audio.cacheService.contains(path)) {
								CacheItem cacheItem = audio.cacheService.getItem(path);
								// A downloaded entry loses its downloaded flag when offline, or
								// when online and deleteWhenOnline is false for its path.
								if (cacheItem.isDownloaded() && (!isOnline || !audio.deleteWhenOnline(path))) {
									audio.cacheService.setDownloaded(path, false);
									updated = true;
								}
								CacheState state = cacheItem.getState();
								// A queued entry is downloaded only if downloads are allowed and
								// the item is cacheable and not of a local type.
								if (canDownload && state == CacheState.QUEUED) {
									if (item.isCacheable() && !item.getType().isLocal()) {
										audio.cacheService.download(item.getUri(), false, false);
									}
								} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
									if (!isPlayingFromPlaylist || !isCurrent) {
										audio.cacheService.setState(path, CacheState.STOPPED);
										updated = true;
									}
								}
							}
							// This runs even for paths the cache does not contain: STREAMING or
							// PLAYING while playing, PAUSED while paused, else unchanged.
							if (isPlayingFromPlaylist && isCurrent) {
								if (audio.playbackService.isPlaying()) {
									if (audio.playbackService.isStreaming()) {
										audio.cacheService.setState(path, CacheState.STREAMING);
										updated = true;
									} else {
										audio.cacheService.setState(path, CacheState.PLAYING);
										updated = true;
									}
								} else if (audio.playbackService.isPaused()) {
									audio.cacheService.setState(path, CacheState.PAUSED);
									updated = true;
								}
							}
						}
					} else break;
				}
			} else {
				// With no playback service bound, only the downloaded flags are reconciled and
				// cache states stay untouched.
				updated = false;
				int playlistLength = audio.playlist.size();
				for (int j = 0; j < playlistLength; j++) {
					if (!isCancelled()) {
						AudioItem item = audio.playlist.get(j);
						if (item != null) {
							String path = item.getUri();
							if (audio.cacheService.contains(path)) {
								CacheItem cacheItem = audio.cacheService.getItem(path);
								if (cacheItem.isDownloaded() && (!isOnline || !audio.deleteWhenOnline(path))) {
									audio.cacheService.setDownloaded(path, false);
									updated = true;
								}
							}
						}
					} else break;
				}
			}
		} else {
			if (audio.playlist != null) {
				AudioCacheService service = audio.cacheService;
			}
			updated = false;
		}
		return new Boolean(updated);
	}
	
	@Override
	protected void onCancelled() {
		// no handling at this time
	}
}
