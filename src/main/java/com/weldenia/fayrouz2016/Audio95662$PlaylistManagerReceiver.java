/*
 * Applies the playlist manager service's results to the Audio95662 screen. LOADED and EXPANDED
 * take the playlist the manager keeps in its static current slot, overlay the persisted repeat
 * mode and play order, sync it with the player service, and refresh the list and both indicators.
 * LOADED also saves the playlist and refreshes the seek bar, while EXPANDED and an ERROR_EXPANDING
 * status hide the refresh spinner. NOT_LOADED falls back to expanding the playlist from resources.
 */
package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95662$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio95662 activity;

	public Audio95662$PlaylistManagerReceiver(Audio95662 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		final String action = intent.getAction();

		if("com.weldenia.fayrouz2016.Audio95662.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			boolean isCurrentPlaylist = false;

			if(activity.audioService != null)
			{
				final Playlist audioPlaylist = activity.audioService.getPlaylist();
				// Computed before activity.playlist is replaced, so it compares against the old
				// screen playlist; a service with no playlist counts as current. It stays false
				// while no service is set, which keeps the audioService calls in the
				// isCurrentPlaylist branch from running without one.
				isCurrentPlaylist = audioPlaylist == null || audioPlaylist.isSameAs(activity.playlist);
			}

			// Read before the swap so the stored modes override whatever the delivered playlist
			// carried.
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlayOrder playOrder = activity.getPlaylistMode();
			final Playlist current = Audio95662_PlaylistManager.getCurrentPlaylist();

			// With no current playlist, LOADED changes nothing.
			if(current != null)
			{
				activity.playlist = current;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				activity.syncWithService(activity.playlist);

				activity.updateList(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				activity.savePlaylist();

				if(isCurrentPlaylist)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				activity.updateSeekBar();

				// A paused service restarts the progress controller, as the Paused state broadcast
				// does.
				if(activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused)
				{
					if(activity.progressController != null)
					{
						activity.progressController.start();
					}
				}
			}
		}
		else if("com.weldenia.fayrouz2016.Audio95662.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			activity.expandPlaylist();
		}
		else if("com.weldenia.fayrouz2016.Audio95662.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean isCurrentPlaylist = false;

			if(activity.audioService != null)
			{
				final Playlist audioPlaylist = activity.audioService.getPlaylist();
				isCurrentPlaylist = audioPlaylist == null || audioPlaylist.isSameAs(activity.playlist);
			}

			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlayOrder playOrder = activity.getPlaylistMode();
			final Playlist current = Audio95662_PlaylistManager.getCurrentPlaylist();

			if(current != null)
			{
				activity.playlist = current;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				activity.syncWithService(activity.playlist);

				activity.updateList(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				if(isCurrentPlaylist)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}

			// Runs even when no playlist was delivered, so the spinner started by expandPlaylist
			// stops in this branch either way.
			activity.hideProgress();
		}
		else if("com.weldenia.fayrouz2016.Audio95662.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
		}
		else if("com.weldenia.fayrouz2016.Audio95662.PlaylistManager.broadcast.ERROR".equals(action))
		{
			final String value = intent.getStringExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.STATUS");

			if(value != null)
			{
				// The extra must be an exact PlaylistStatus constant name; only ERROR_EXPANDING
				// has an effect.
				final PlaylistStatus status = PlaylistStatus.valueOf(value);

				switch(status)
				{
					case ERROR_EXPANDING:
					{
						activity.hideProgress();
						break;
					}

					default:
						break;
				}
			}
		}
	}
}
