/*
 * Handles the playlist manager service's broadcasts for Audio95647. A loaded or expanded playlist
 * is fetched from Audio95647_PlaylistManager.getCurrentPlaylist, given the stored repeat and
 * shuffle modes, synced with the playback service and shown in the list. A failed load falls back
 * to expanding. A finished expansion and an expansion error both hide the refresh progress.
 */
package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95647$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio95647 activity;

	public Audio95647$PlaylistManagerReceiver(Audio95647 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.weldenia.fayrouz2016.Audio95647.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// refreshPlayer is computed before activity.playlist is replaced. The service is
			// pointed at the new list only when it held no list or held the one being replaced.
			boolean refreshPlayer = ((activity.audioService != null) && (activity.audioService
					.getPlaylist() == null || activity.audioService
					.getPlaylist().isSameAs(
							activity.playlist)));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();
			Playlist p = Audio95647_PlaylistManager
					.getCurrentPlaylist();
			if (p != null) {
				activity.playlist = p;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity
						.getPlaylistMode());
				activity.updateRepeatIndicator(activity
						.getRepeatMode());
				// Only the load path saves here. The expand request already asks the manager to
				// save afterwards.
				activity.savePlaylist();
				if (refreshPlayer) {
					activity.audioService
							.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();

				// A paused service that is playing this list gets loadingIndicator started, as a
				// Paused state broadcast would.
				if ((activity.audioService != null)
						&& activity.isPlayingOwnPlaylist()) {
					PlayerState state = activity.audioService
							.getState();
					boolean isPaused = state == PlayerState.Paused;
					if (isPaused) {
						if (activity.loadingIndicator != null) {
							activity.loadingIndicator.start();
						}
					}
				}
			}
		} else if ("com.weldenia.fayrouz2016.Audio95647.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// With no stored playlist, one is built from the resource arrays through
			// expandPlaylist, which also shows the refresh progress.
			activity.expandPlaylist();
		} else if ("com.weldenia.fayrouz2016.Audio95647.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean refreshPlayer = ((activity.audioService != null) && (activity.audioService
					.getPlaylist() == null || activity.audioService
					.getPlaylist().isSameAs(
							activity.playlist)));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();
			Playlist p = Audio95647_PlaylistManager
					.getCurrentPlaylist();
			if (p != null) {
				activity.playlist = p;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity
						.getPlaylistMode());
				activity.updateRepeatIndicator(activity
						.getRepeatMode());
				if (refreshPlayer) {
					activity.audioService
							.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Progress is hidden even when getCurrentPlaylist returned null, so the spinner does
			// not stay after an expansion ends.
			activity.hideRefreshProgress();
		} else if (!"com.weldenia.fayrouz2016.Audio95647.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)
				&& "com.weldenia.fayrouz2016.Audio95647.PlaylistManager.broadcast.ERROR".equals(action)) {
			String error_status_value = intent
					.getStringExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.STATUS");
			if (error_status_value != null) {
				// Of the error statuses, only ERROR_EXPANDING has any effect.
				PlaylistStatus errStatus = PlaylistStatus
						.valueOf(error_status_value);
				switch (errStatus) {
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
