/*
 * Applies the playlist manager's results to Audio94123. A loaded or expanded playlist replaces the
 * activity's list, takes the repeat and shuffle modes stored in preferences, is synced to the
 * audio service and redrawn. A failed load starts an expansion instead, and an expansion error
 * hides the progress spinner. The new list is read from the static
 * Audio94123_PlaylistManager.getCurrentPlaylist(), not from the intent.
 */
package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94123$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio94123 activity;
	
	public Audio94123$PlaylistManagerReceiver(Audio94123 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.weldenia.fayrouz2016.Audio94123.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean playedFromList = false;
			// playedFromList must be worked out before activity.playlist is replaced below. It is
			// true when the service has no playlist yet or plays the list the activity showed
			// until now, and only then is the service switched to the new list and refreshed.
			if (activity.audioService == null) {
				playedFromList = false;
			}
			else if (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist)) {
				playedFromList = true;
			}
			
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			Playlist playlist = Audio94123_PlaylistManager.getCurrentPlaylist();

			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				Audio94123.syncServicePlaylist(activity, activity.playlist);
				Audio94123.refreshList(activity, activity.getListView());
				Audio94123.updateModeIcons(activity);
				// Only the loaded branch saves from here. The expanded branch below does not,
				// because expandPlaylist already sends SAVE_AFTER_EXPANDING with its request.
				activity.savePlaylistState();
				if (playedFromList) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				Audio94123.playbackFlag();
				activity.updateSeekBar();
				Audio94123.seekFlag();
				// A service left paused on this list keeps the time label blinking after the swap.
				if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
					Audio94123.startTimeBlinking(activity);
				}
				Audio94123.cacheFlag();
			}
		}
		else if ("com.weldenia.fayrouz2016.Audio94123.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Try playlist expansion
			activity.expandPlaylist();
		}
		else if ("com.weldenia.fayrouz2016.Audio94123.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same sequence as the loaded branch, without the save and the seek bar refresh.
			boolean playedFromList = false;
			if (activity.audioService == null) {
				playedFromList = false;
			}
			else if (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist)) {
				playedFromList = true;
			}
			
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			Playlist playlist = Audio94123_PlaylistManager.getCurrentPlaylist();

			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				Audio94123.syncServicePlaylist(activity, activity.playlist);
				Audio94123.refreshList(activity, activity.getListView());
				Audio94123.updateModeIcons(activity);
				if (playedFromList) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				Audio94123.cacheFlag();
			}
			// Runs whether or not a playlist came back, so the spinner started by expandPlaylist
			// stops as soon as this broadcast arrives.
			activity.hideProgressAction();
		}
		else if ("com.weldenia.fayrouz2016.Audio94123.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		}
		else if ("com.weldenia.fayrouz2016.Audio94123.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Only ERROR_EXPANDING is acted on, by hiding the spinner. A missing or unrecognised
			// status name is ignored.
			String statusName = intent.getStringExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				PlaylistStatus status;
				try {
					status = PlaylistStatus.valueOf(statusName);
				}
				catch (IllegalArgumentException e) {
					return;
				}
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideProgressAction();
					break;
				default:
					break;
				}
			}
		}
	}
}
