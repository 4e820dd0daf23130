/*
 * Applies the playlist manager's result broadcasts to the Audio95658 activity. LOADED and EXPANDED
 * both take the manager's current playlist, reapply the shuffle and repeat modes stored in
 * preferences, move the player service onto it, rebind the list and refresh the mode icons. Only
 * LOADED also saves the playlist, updates the seek bar and may restart the progress timer, and
 * only EXPANDED hides the refresh spinner. NOT_LOADED falls back to expanding the playlist from
 * resources, and an ERROR with ERROR_EXPANDING status hides the spinner.
 */
package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95658$PlaylistManagerReceiver extends
    	BroadcastReceiver {
    	
    	final Audio95658 activity;
    	
		public Audio95658$PlaylistManagerReceiver(Audio95658 activity) {
			super();
			this.activity = activity;
		}
    	
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.weldenia.fayrouz2016.Audio95658.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// This is computed before activity.playlist is replaced. The service is reattached
				// below only if it had no playlist or was playing the activity's old one; a
				// service playing some other playlist gives false and is left alone.
				boolean reconnectPlayer = activity.audioService != null 
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSameAs(activity.playlist));
		    	// The modes come from preferences rather than from the loaded playlist, so a
		    	// reload keeps the user's shuffle and repeat choice.
		    	RepeatMode repeatMode = activity.getRepeatMode();
		    	PlayOrder shuffleMode = activity.getShuffleMode();
		    	Playlist nextPlaylist = Audio95658_PlaylistManager.getCurrentPlaylist();
		    	// A null current playlist leaves everything unchanged, including the old
		    	// activity.playlist.
		    	if (nextPlaylist != null) {
		    		// Keep the stored repeat and shuffle modes on the loaded playlist
		    		activity.playlist = nextPlaylist;
	    			activity.playlist.setRepeatMode(repeatMode);
	    			activity.playlist.setPlayOrder(shuffleMode);
					// applyPlaylistToService keeps the service's playing track in the new playlist
					// when it can. The reconnect below then repeats setPlaylist and refresh when
					// reconnectPlayer held.
					Audio95658.applyPlaylistToService(activity, activity.playlist);
					Audio95658.refreshListAdapter(activity, activity.getListView());
		    		Audio95658.updateModeIndicators(activity);
					// savePlaylist publishes this playlist to the manager and starts its SAVE
					// action.
					activity.savePlaylist();
					if (reconnectPlayer) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
					activity.updateSeekBar();
					// The progress timer is restarted only when the service is paused on this
					// playlist, as the state receiver does for a Paused broadcast.
					if (activity.audioService != null
						&& activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
						Audio95658.startProgressTimer(activity);
			        }
		    	}
			} else if ("com.weldenia.fayrouz2016.Audio95658.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// When the saved playlist could not be loaded, expandPlaylist starts the manager's
				// EXPAND action from the resource arrays and shows the refresh spinner.
				activity.expandPlaylist();
			} else if ("com.weldenia.fayrouz2016.Audio95658.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean reconnectPlayer = activity.audioService != null 
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSameAs(activity.playlist));
		    	RepeatMode repeatMode = activity.getRepeatMode();
		    	PlayOrder shuffleMode = activity.getShuffleMode();
		    	Playlist nextPlaylist = Audio95658_PlaylistManager.getCurrentPlaylist();
		    	if (nextPlaylist != null) {
		    		// Keep the stored repeat and shuffle modes on the expanded playlist
		    		activity.playlist = nextPlaylist;
	    			activity.playlist.setRepeatMode(repeatMode);
	    			activity.playlist.setPlayOrder(shuffleMode);
					Audio95658.applyPlaylistToService(activity, activity.playlist);
					Audio95658.refreshListAdapter(activity, activity.getListView());
		    		Audio95658.updateModeIndicators(activity);
					if (reconnectPlayer) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
		    	}
		    	// The spinner is hidden whether or not a playlist came back, so the spinner that
		    	// expandPlaylist showed is always cleared on this broadcast.
		    	activity.hideRefreshProgress();
			} else if ("com.weldenia.fayrouz2016.Audio95658.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.weldenia.fayrouz2016.Audio95658.PlaylistManager.broadcast.ERROR".equals(action)) {
				// The status extra names a PlaylistStatus constant. Only ERROR_EXPANDING needs a
				// reaction here, which clears the spinner of a failed refresh.
				String statusStr = intent.getStringExtra(
					"com.weldenia.fayrouz2016.PlaylistManager.extra.STATUS");
				if (statusStr != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
					switch (status) {
						case ERROR_EXPANDING:
							activity.hideRefreshProgress();
							break;
						default:
							break;
					}
				}
			}
		}
    }
