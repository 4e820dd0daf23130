package com.weldenia.fayrouz2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection {
	PlaybackServiceConnection2(Audio95541 target) {activity = target;}

	public void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a ServiceBinder, or this cast throws.
		activity.audioService = (AudioService)((ServiceBinder)service).getService();
		activity.audioServiceBound = true;
		activity.onAudioServiceBound();
		activity.logDebugInfo();
		// check play state and display proper button text
		if (activity.audioService.getPlayerState() == PlayerState.Paused) {
			activity.setPlayButton();
		}
		// check if a playlist is loaded and set it to service
		if (( activity.playlist != null ) && ( activity.audioService != null )) {
			Playlist svcPlaylist = activity.audioService.getPlaylist();
			// A missing or empty service playlist is replaced by the UI's playlist, prepared and
			// set to the UI's current index.
			if ((svcPlaylist == null) || (svcPlaylist.size() == 0)) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.preparePlaylist();
				activity.audioService.setAutoStart(activity.getCurrentPlayIndex());
			}
			// if service playlist is here and it is same as one our UI loaded - display
			else {
				// service playlist matches the loaded one - display it
				if (activity.playlist.isSameAs(svcPlaylist)) {
					activity.playlist = svcPlaylist;
					activity.audioService.preparePlaylist();
					activity.audioService.setAutoStart(activity.getCurrentPlayIndex());
					activity.getCurrentPlayIndex();
					PlaylistAdapter listAdapter = (PlaylistAdapter)activity.getListAdapter();
					if (listAdapter != null) {
						listAdapter.setPlaylist(svcPlaylist);
					}
				}
			}
			activity.getCurrentPlayIndex();
			// restore the saved track position if requested
			if (activity.restoreTrackPosition) {
				activity.loadSavedTrackPosition();
				activity.playlistReloaded();
			}				
		}
		activity.showAuxInformation();
	}

	public void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService keeps its last reference.
		activity.audioServiceBound = false;
	}
	
	final Audio95541 activity;
}
