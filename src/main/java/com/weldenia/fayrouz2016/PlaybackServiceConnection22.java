/*
 * Binds Audio95641 to the playback service and brings the screen in line with it. On connect it
 * stores the service, sets serviceBound, refreshes the seek bar and starts time blinking if
 * playback is paused. When the screen has a playlist, an empty service playlist takes it, and an
 * equal one replaces the screen's copy and goes to the adapter; a pending refresh then plays the
 * first track and is cleared. Mode indicators update last, with or without a playlist.
 */
package com.weldenia.fayrouz2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection22 implements ServiceConnection {
	final Audio95641 audio;

	PlaybackServiceConnection22(Audio95641 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName,
		IBinder iBinder) {
		this.audio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
		this.audio.serviceBound = true;
		this.audio.updateSeekBar();
		Audio95641.isPositionFallbackEnabled();
		if (this.audio.audioService.getState() == PlayerState.Paused) {
			Audio95641.startTimeBlinking(this.audio);
		}

		if ((this.audio.playlist != null) && (this.audio.audioService != null)) {
			Playlist activePlaylist = this.audio.audioService.getPlaylist();
			// A different, non-empty service playlist is left alone, and the screen keeps its own
			// list.
			if ((activePlaylist == null) || (activePlaylist.size() == 0)) {
				this.audio.audioService.setPlaylist(this.audio.playlist);
				this.audio.audioService.refresh();
				this.audio.audioService.setAutoStart(Audio95641.isCacheRefreshEnabled());
			} else if (this.audio.playlist.isSameAs(activePlaylist)) {
				this.audio.playlist = activePlaylist;
				this.audio.audioService.refresh();
				this.audio.audioService.setAutoStart(Audio95641.isCacheRefreshEnabled());
				Audio95641.isCacheRefreshEnabled();

				PlaylistAdapter adapter = (PlaylistAdapter) this.audio
					.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(activePlaylist);
				}
			}

			Audio95641.isCacheRefreshEnabled();

			// A pending start plays the first track and is cleared, only when a playlist exists.
			if (this.audio.playlistRefreshPending) {
				Audio95641.playFirstTrack(this.audio);
				Audio95641.clearRefreshPending(this.audio);
			}
		}

		Audio95641.updateModeIndicators(this.audio);
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
		this.audio.serviceBound = false;
	}
}
