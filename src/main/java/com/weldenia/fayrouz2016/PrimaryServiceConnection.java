/*
 * Binds an Audio95539 screen to the playback service. On connect it stores the service, refreshes
 * the seek bar, starts the progress ticker if playback is paused, then reconciles the playlists
 * and updates the mode icons. Disconnect only clears serviceBound.
 */
package com.weldenia.fayrouz2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// helper class for binding to AudioService
final class PrimaryServiceConnection implements ServiceConnection {
	final private Audio95539 audio;
	
	PrimaryServiceConnection(Audio95539 audio) {
		this.audio = audio;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		audio.playbackService = (AudioService) ((ServiceBinder) service).getService();
		audio.serviceBound = true;
		audio.refreshSeekBar();
		Audio95539.traceSeekBarRefresh();
		if (audio.playbackService.getState() == PlayerState.Paused) {
			Audio95539.startProgressTicker(audio);
		}
		
		// hand our playlist to the service if it has none, otherwise adopt the service's one when it is this section's
		if (audio.playlist != null && audio.playbackService != null) {
			Playlist backupPlaylist = audio.playbackService.getPlaylist();
			// A missing or empty service playlist receives the screen's list. A matching one
			// replaces the screen's own, so both hold one object, and the adapter is pointed at
			// it. A differing non-empty playlist is left alone.
			if (backupPlaylist == null || backupPlaylist.size() == 0) {
				audio.playbackService.setPlaylist(audio.playlist);
				audio.playbackService.refresh();
				audio.playbackService.setAutoStart(audio.getPrefs());
			} else if (audio.playlist.isSameAs(backupPlaylist)) {
				audio.playlist = backupPlaylist;
				audio.playbackService.refresh();
				audio.playbackService.setAutoStart(audio.getPrefs());
				audio.getPrefs();
				PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
				if (adapter != null) adapter.setPlaylist(backupPlaylist);
			}
			audio.getPrefs();
			// A pending needsListRefresh starts the first track only after the playlists are
			// settled.
			if (audio.needsListRefresh) {
				Audio95539.playFirstTrack(audio);
				Audio95539.clearNeedsListRefresh(audio);
			}
		}
		Audio95539.updateModeIcons(audio);
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		audio.serviceBound = false;
	}
}
