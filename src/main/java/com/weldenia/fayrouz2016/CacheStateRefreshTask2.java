/*
 * Reconciles each playlist entry's cache record with network state and live playback off the UI
 * thread, then refreshes the list only if something changed. The audio field must be assigned
 * before execute; without a playlist and cache service nothing is checked and false is returned.
 * Downloaded marks are dropped unless Wi-Fi is up and isCached agrees, queued items start
 * downloading on mobile, and the active track's record mirrors the audio service.
 */
package com.weldenia.fayrouz2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class CacheStateRefreshTask2 extends AsyncTask {
	Audio95636 audio;

	@Override
	protected final Object doInBackground(Object[] params) {
		// Set by every cache write, so a pass that changes nothing leaves the adapter alone.
		boolean result = false;
		if ((this.audio.playlist == null) || (this.audio.audioCacheService == null)) {
			if (this.audio.playlist != null) {
				AudioCacheService service = this.audio.audioCacheService;
			}
			return new Boolean(result);
		} else {
			boolean wifi = NetworkState.isAvailable();
			boolean mobile = NetworkState.isDownloadAllowed();
			if (this.audio.audioService != null) {
				// The service's current item is the active one only when the service plays this
				// same playlist; otherwise each entry is compared with AudioItem.empty().
				boolean isPlaylistCurrent = this.audio.playlist
					.isSameAs(this.audio.audioService.getPlaylist());
				AudioItem active = isPlaylistCurrent ? this.audio.audioService
					.getCurrentItem() : AudioItem.empty();
				int count = this.audio.playlist.size();

				for (int i = 0; i < count; ++i) {
					// Cancellation is polled per entry, so writes already made stay and the
					// partial result is still returned.
					if (this.isCancelled()) {
						break;
					}

					AudioItem item = this.audio.playlist.getItem(i);
					if (item != null) {
						String url = item.getUri();
						boolean isActive = AudioItem.isSameTrack(item, active);
						if (this.audio.audioCacheService.contains(url)) {
							CacheItem c = this.audio.audioCacheService.getItem(url);
							if (c.isDownloaded()) {
								// Caching stays enabled only while on Wi-Fi and isCached
								// agrees. Any other case turns it off.
								boolean cacheAllowed = wifi && this.audio.isCached(url);
								if (!cacheAllowed) {
									this.audio.audioCacheService.setDownloaded(url, false);
									result = true;
								}
							}

							CacheState state = c.getState();
							// Starts a download only for a QUEUED record when mobile is true, the
							// item is cacheable and its type is not local.
							if (mobile && (state == CacheState.QUEUED)) {
								if (item.isCacheable()) {
									if (!item.getType().isLocal()) {
										this.audio.audioCacheService.download(item.getUri(),
											false, false);
									}
								}
							} else if ((state == CacheState.PLAYING)
								|| (state == CacheState.STREAMING)) {
								// A leftover PLAYING or STREAMING mark on any entry other than the
								// active one is reset to STOPPED.
								if (!isPlaylistCurrent || !isActive) {
									this.audio.audioCacheService.setState(url,
										CacheState.STOPPED);
									result = true;
								}
							}
						}

						// Sits outside the contains check, so the active track's state is written
						// even without an existing record; streaming wins over playing, and a
						// paused track gets PAUSED.
						if (isPlaylistCurrent && isActive) {
							if (this.audio.audioService.isPlaying()) {
								if (this.audio.audioService.isStreaming()) {
									this.audio.audioCacheService.setState(url, CacheState.STREAMING);
									result = true;
								} else {
									this.audio.audioCacheService.setState(url, CacheState.PLAYING);
									result = true;
								}
							} else if (this.audio.audioService.isPaused()) {
								this.audio.audioCacheService.setState(url, CacheState.PAUSED);
								result = true;
							}
						}
					}
				}
				return new Boolean(result);
			} else {
				// With no audio service, only the Wi-Fi/isCached check is applied.
				int i = this.audio.playlist.size();
				for (int count = 0; count < i; ++count) {
					if (this.isCancelled()) {
						break;
					}

					AudioItem item = this.audio.playlist.getItem(count);
					if (item != null) {
						String url = item.getUri();
						if (this.audio.audioCacheService.contains(url)) {
							CacheItem c = this.audio.audioCacheService.getItem(url);
							if (c.isDownloaded()) {
								boolean cacheAllowed = wifi && this.audio.isCached(url);
								if (!cacheAllowed) {
									this.audio.audioCacheService.setDownloaded(url, false);
									result = true;
								}
							}
						}
					}
				}
			}
		}

		return new Boolean(result);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result1) {
		Boolean result = (Boolean) result1;
		if (!this.isCancelled()) {
			if (result.booleanValue()) {
				ListAdapter adapter = this.audio.getListAdapter();
				if (adapter != null) {
					((BaseAdapter) adapter).notifyDataSetChanged();
				}
			}
		}
	}
}
