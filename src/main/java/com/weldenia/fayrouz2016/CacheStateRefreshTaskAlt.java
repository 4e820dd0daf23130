/*
 * Background pass for Audio95550 that aligns each playlist entry's cache record with connectivity
 * and playback, returning whether any record was written. The audio field must be set before
 * execute; a null playlist or cache service yields false at once. Enabled records are disabled
 * unless Wi-Fi is connected and isCacheAllowed agrees, and onPostExecute notifies the adapter only
 * for a true, uncancelled result.
 */
package com.weldenia.fayrouz2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class CacheStateRefreshTaskAlt extends AsyncTask {
	Audio95550 audio;

	@Override
	protected final Object doInBackground(Object[] params) {
		// Any setEnabled or setState call sets this, which drives the adapter refresh in
		// onPostExecute.
		boolean changed = false;
		if ((this.audio.playlist == null) || (this.audio.cacheService == null)) {
			if (this.audio.playlist != null) {
				AudioCacheService service = this.audio.cacheService;
			}
			return new Boolean(changed);
		} else {
			boolean wifi = NetworkState.isWifiConnected();
			boolean mobile = NetworkState.isMobileConnected();
			if (this.audio.audioService != null) {
				// An entry counts as current only when the service's playlist is this one;
				// otherwise matches is tried against AudioItem.empty().
				boolean playlistIsActive = this.audio.playlist.isSameAs(this.audio.audioService
					.getPlaylist());
				AudioItem currentItem = playlistIsActive ? this.audio.audioService
					.getCurrentItem() : AudioItem.empty();
				int count = this.audio.playlist.size();
				for (int i = 0; i < count; i++) {
					if (this.isCancelled()) {
						break;
					}

					AudioItem item = this.audio.playlist.get(i);
					if (item != null) {
						String url = item.getUrl();
						boolean isCurrent = item.matches(currentItem);
						if (this.audio.cacheService.contains(url)) {
							CacheItem c = this.audio.cacheService.get(url);
							if (c.isEnabled()) {
								boolean cacheAllowed = wifi && Audio95550.isCacheAllowed(this.audio, url);
								if (!cacheAllowed) {
									this.audio.cacheService.setEnabled(url, false);
									changed = true;
								}
							}

							CacheState state = c.getState();
							// On mobile, a QUEUED cacheable entry whose cache info is not complete
							// is passed to setDownloading.
							if (mobile && (state == CacheState.QUEUED)) {
								if (item.isCacheable()) {
									if (!item.getCacheInfo().isComplete()) {
										this.audio.cacheService.setDownloading(item.getUrl(), false, false);
									}
								}
							} else if ((state == CacheState.PLAYING)
								|| (state == CacheState.STREAMING)) {
								// Clears a PLAYING or STREAMING state left on any entry that is
								// not the current item of the active playlist.
								if (!playlistIsActive || !isCurrent) {
									this.audio.cacheService.setState(url,
										CacheState.STOPPED);
									changed = true;
								}
							}
						}

						// Applied whether or not the cache held a record: streaming takes
						// precedence over playing, and paused maps to PAUSED; other player states
						// write nothing.
						if (playlistIsActive && isCurrent) {
							if (this.audio.audioService.isPlaying()) {
								if (this.audio.audioService.isStreaming()) {
									this.audio.cacheService.setState(url, CacheState.STREAMING);
									changed = true;
								} else {
									this.audio.cacheService.setState(url, CacheState.PLAYING);
									changed = true;
								}
							} else if (this.audio.audioService.isPaused()) {
								this.audio.cacheService.setState(url, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				// Without an audio service, only the Wi-Fi and isCacheAllowed check runs.
				int i = this.audio.playlist.size();
				for (int count = 0; count < i; ++count) {
					if (this.isCancelled()) {
						break;
					}

					AudioItem item = this.audio.playlist.get(count);
					if (item != null) {
						String url = item.getUrl();
						if (this.audio.cacheService.contains(url)) {
							CacheItem c = this.audio.cacheService.get(url);
							if (c.isEnabled()) {
								boolean b1 = wifi && Audio95550.isCacheAllowed(this.audio, url);
								if (!b1) {
									this.audio.cacheService.setEnabled(url, false);
									changed = true;
								}
							}
						}
					}
				}
			}
		}
		return new Boolean(changed);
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
