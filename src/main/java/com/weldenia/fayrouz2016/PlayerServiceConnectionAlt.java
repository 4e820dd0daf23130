package com.weldenia.fayrouz2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to AudioService and, once connected, syncs the playlist, playback index and
 * controls in both directions.
 */
final class PlayerServiceConnectionAlt implements ServiceConnection {
	final Audio95550 activity;

	PlayerServiceConnectionAlt(Audio95550 a) {
		activity = a;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder) {
		// getService() returns a reference to the running Service instance -
		// get a reference to the Service so that we can call methods on it
		activity.audioService = (AudioService)((ServiceBinder)binder).getService();
		activity.serviceBound = true;
		
		activity.updateSeekBar();
		Audio95550.refreshPlayerState();
		if (activity.audioService.getPlayerState() == PlayerState.Paused) {
			Audio95550.handlePausedState(activity);
		}

		// Check the playlist
		if (activity.playlist != null && activity.audioService != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			// A null or empty service playlist counts as none, so ours is pushed, loaded and
			// positioned at the activity's index.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				// Our service doesn't have a playlist yet so tell it which playlist it should play
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.loadPlaylist();
				activity.audioService.setAutoStart(Audio95550.getPlaybackIndex());
			} else {
				// Replace our playlist with the service's new playlist if they're the same
				if (activity.playlist.hasSameSource(servicePlaylist)) {
					// When the sources differ, neither playlist is replaced.
					activity.playlist = servicePlaylist;
					activity.audioService.loadPlaylist();
					activity.audioService.setAutoStart(Audio95550.getPlaybackIndex());

					Audio95550.getPlaybackIndex();
					PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			}
			Audio95550.getPlaybackIndex();
			if (activity.needsRefresh) {
				Audio95550.refreshPendingPlaylist(activity);
				Audio95550.clearRefreshFlags(activity);
			}
		}
		// Update our player controls
		Audio95550.updateControls(activity);
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// Only the flag is cleared here, and audioService keeps its last reference.
		activity.serviceBound = false;
	}
}
