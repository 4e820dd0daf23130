package com.weldenia.fayrouz2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to AudioService and, once connected, syncs the playlist, playback index and
 * controls in both directions.
 */
final class PlayerServiceConnection implements ServiceConnection {
	final Audio95543 activity;

	PlayerServiceConnection(Audio95543 a) {
		activity = a;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder) {
		// getService() returns a reference to the running Service instance -
		// get a reference to the Service so that we can call methods on it
		activity.audioService = (AudioService)((ServiceBinder)binder).getService();
		activity.serviceBound = true;
		
		activity.updateSeekBar();
		Audio95543.refreshPlayerState();
		if (activity.audioService.getState() == PlayerState.Paused) {
			activity.startProgressBlink();
		}

		// Check the playlist
		if (activity.playlist != null && activity.audioService != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			// A null or empty service playlist counts as none, so ours is pushed, loaded and
			// positioned at the activity's index.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				// Our service doesn't have a playlist yet so tell it which playlist it should play
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				activity.audioService.setAutoStart(Audio95543.getPlaybackIndex());
			} else {
				// Replace our playlist with the service's new playlist if they're the same
				if (activity.playlist.isSameAs(servicePlaylist)) {
					// Same sources: the service's playlist is adopted. When they differ, neither is replaced.
					activity.playlist = servicePlaylist;
					activity.audioService.refresh();
					activity.audioService.setAutoStart(Audio95543.getPlaybackIndex());

					Audio95543.getPlaybackIndex();
					PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			}
			Audio95543.getPlaybackIndex();
			if (activity.needsRefresh) {
				activity.playTrack(0);
				activity.needsRefresh = false;
			}
		}
		// Update our player controls
		activity.updateModeIndicators();
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// Only the flag is cleared here, and audioService keeps its last reference.
		activity.serviceBound = false;
	}
}
