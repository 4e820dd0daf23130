/*
 * Applies the playlist manager service's results to the audio activity. Loaded and expanded
 * broadcasts both take the list the manager holds in its static slot, stamp it with the stored
 * repeat and shuffle modes, pass it to the service and the list adapter, and refresh the
 * indicators. A not-loaded broadcast starts an expansion, whose result comes back later as the
 * expanded broadcast. Of the error statuses, only the expanding error has an effect: it hides the
 * progress spinner.
 */
package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94133$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio94133 activity;
	
	public Audio94133$PlaylistManagerReceiver(Audio94133 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.weldenia.fayrouz2016.Audio94133.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it tells whether the service was
			// playing the old list; a bound service with no list also counts as playing it.
			boolean isPlayingPlaylist = (activity.audioService != null)
					&& ((activity.audioService.getPlaylist() == null)
							|| activity.audioService.getPlaylist().isSameAs(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getPlaylistMode();
			Playlist loadedPlaylist = Audio94133_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
		        activity.updateShuffleIndicator(activity.getPlaylistMode());
		        activity.updateRepeatIndicator(activity.getRepeatMode());
				// Only the loaded path saves here; expandPlaylist already asks the manager to save
				// after expanding.
				activity.savePlaylist();
				// Uses the flag captured before the swap, so a service that was playing the old
				// list is moved onto the newly loaded one and refreshed.
				if (isPlayingPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
	        	activity.refreshSeekBar();
	        	// refreshSeekBar never starts the blink, so a service paused on this list gets its
	        	// poller restarted here.
	        	if ((activity.audioService != null) && activity.isPlayingPlaylist() &&
	        			(activity.audioService.getState() == PlayerState.Paused)) {
	        		if (activity.updatePoller != null) {
	        			activity.updatePoller.start();
	        		}
	        	}
			}
		}
		else if ("com.weldenia.fayrouz2016.Audio94133.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A missing or stale saved list falls back to rebuilding it from resources; the
			// rebuilt list arrives as PLAYLIST_EXPANDED.
			activity.expandPlaylist();
		}
		else if ("com.weldenia.fayrouz2016.Audio94133.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isPlayingPlaylist = (activity.audioService != null)
					&& ((activity.audioService.getPlaylist() == null)
							|| activity.audioService.getPlaylist().isSameAs(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getPlaylistMode();
			Playlist expandedPlaylist = Audio94133_PlaylistManager.getCurrentPlaylist();
			if (expandedPlaylist != null) {
				activity.playlist = expandedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
		        activity.updateShuffleIndicator(activity.getPlaylistMode());
		        activity.updateRepeatIndicator(activity.getRepeatMode());
				if (isPlayingPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Hidden even when the manager's slot was empty, so the spinner does not stay up after
			// any expanded broadcast.
			activity.hideExpandingProgress();
		}
		else if ("com.weldenia.fayrouz2016.Audio94133.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// An unknown status name makes valueOf throw IllegalArgumentException out of
				// onReceive.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch(status) {
				case ERROR_EXPANDING:
					activity.hideExpandingProgress();
					break;
				default:
					break;
				}
			}
		}
	}

}
