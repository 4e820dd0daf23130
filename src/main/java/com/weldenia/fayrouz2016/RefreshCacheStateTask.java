package com.weldenia.fayrouz2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// sync cache states of the playlist items with the playback service
final class RefreshCacheStateTask extends AsyncTask {
	/**
	 * Runs off the UI thread and returns Boolean true only when a cache entry was changed, so
	 * onPostExecute redraws the list only then.
	 */
	@Override
	protected Object doInBackground( Object[] params ) {
		boolean changed = false;
		// With no playlist or no cache service nothing is synced and the result is false.
		if (( activity.playlist != null ) && ( activity.cacheService != null )) {
			boolean cachingAllow = NetworkState.isAvailable();
			boolean backgroundEnabled = NetworkState.isDownloadAllowed();
			// no playback service bound
			if (activity.playbackService == null) {
				int numItems = activity.playlist.size();
				// isCancelled is checked on every item so a cancelled task stops early; entries
				// already changed stay changed.
				for (int i = 0; ( i < numItems ) && ( !isCancelled() ); ++i) {
					AudioItem ai = activity.playlist.getItem(i);
					if ( ai != null ) {
						String trackUri = ai.getUri();
						if (activity.cacheService.contains(trackUri)) {
							CacheItem ci = activity.cacheService.getItem(trackUri);
							// Caching stays only if both the global setting and the per-track
							// network setting allow it; otherwise it is dropped.
							if (ci.isDownloaded()) {
								boolean keep = false;
								if (cachingAllow && Audio95539.isCached(activity, trackUri)) {
									keep = true;
								}
								if (!keep) {
									activity.cacheService.setDownloaded(trackUri, false);
									changed = true;
								}
							}
						}
					}
				}
			}
			// playback service bound
			else {
				// The service's current item counts only when it plays this same playlist;
				// otherwise an empty item is used so no track matches as current.
				boolean sameAsPaused = activity.playlist.isSameAs(activity.playbackService.getPlaylist());
				AudioItem curTrack = (sameAsPaused ? activity.playbackService.getCurrentItem() : AudioItem.empty());
				int numItems = activity.playlist.size();
				for (int i = 0; ( i < numItems ) && ( !isCancelled() ); ++i) {
					AudioItem ai = activity.playlist.getItem(i);
					if ( ai != null ) {
						String trackUri = ai.getUri();
						boolean sameAsCurrent = AudioItem.isSameTrack(ai, curTrack);
						// first phase: get rid of unnecessary
						if (activity.cacheService.contains(trackUri)) {
							CacheItem ci = activity.cacheService.getItem(trackUri);
							// is caching requested for this item?
							if (ci.isDownloaded()) {
								boolean keep = false;
								if (cachingAllow && Audio95539.isCached(activity, trackUri)) {
									keep = true;
								}
								// not allow from settings, remove it
								if (!keep) {
									activity.cacheService.setDownloaded(trackUri, false);
									changed = true;
								}
							}
							// check the cache state
							CacheState state = ci.getState();
							// A queued entry whose stored settings disable caching is updated, but
							// this does not set changed, so it alone never redraws the list.
							if (backgroundEnabled 
							&&  state == CacheState.QUEUED) {
								// only if has stored settings
								if (ai.isCacheable()) {
									// caching is not currently enabled
									if (!ai.getType().isLocal()) {
										activity.cacheService.download(ai.getUri(), false, false);
									}
								} // if has settings
							}
							else if (state == CacheState.PLAYING // CACHE PLAYING and CACHE STREAMING
						  	      || state == CacheState.STREAMING) {
								// A PLAYING or STREAMING entry that is not the service's current
								// track is reset to STOPPED.
								if ( !sameAsPaused || !sameAsCurrent ) {
									activity.cacheService.setState(trackUri, 
											CacheState.STOPPED);
									changed = true;
								}
							}
						} // first phase: get rid of unnecessary
						// second phase: if the track is the current one of the
						// service playlist, mark it up as streaming, playing or paused
						if (sameAsPaused 
						&&  sameAsCurrent) {
							// This phase also runs for tracks with no cache entry; a service that
							// is neither playing nor paused sets no state.
							if (activity.playbackService.isPlaying()) { // in playing state
								if (activity.playbackService.isStreaming()) {
									activity.cacheService.setState(trackUri, 
											CacheState.STREAMING); 									
									changed = true;
								}
								else {
									activity.cacheService.setState(trackUri, 
											CacheState.PLAYING); // set in cache
									changed = true;
								}
							}
							// paused, mark it up
							else if (activity.playbackService.isPaused()) {
								activity.cacheService.setState(trackUri, 
										CacheState.PAUSED); // set in cache
								changed = true;								
							}
						}
					} // if ai not null
				} // for loop
			} // if playback service is not null				
		} // if playlist and cache service are not null
		return new Boolean(changed);
	} // doInBackground
	
	@Override
	protected void onPostExecute( Object result ) {
		Boolean changed = (Boolean)result;
		// A cancelled task never refreshes the list.
		if (!isCancelled() && changed.booleanValue()) {
			// need to refresh table
			BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}		
	}	

	@Override
	protected void onCancelled() {
	}
	
	Audio95539 activity;
}
