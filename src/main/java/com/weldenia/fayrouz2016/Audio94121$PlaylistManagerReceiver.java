/*
 * Applies the playlist manager's results to the player screen. A loaded or expanded playlist is
 * taken from the manager's shared current playlist, given the stored repeat and play-order modes,
 * synced to the audio service and shown in the list and mode icons; a load that found nothing
 * starts an expansion instead. Whether to switch the service to the new playlist is decided from
 * the old one, before the screen's playlist is replaced. An expansion result or an expansion error
 * ends the spinner that expandPlaylist started.
 */
package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94121$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio94121 activity;

    public Audio94121$PlaylistManagerReceiver(Audio94121 activity) {
    	this.activity = activity;
    	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		 if ("com.weldenia.fayrouz2016.Audio94121.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			 boolean updateServicePlaylist;
			 
			 // Decided before activity.playlist is replaced: the service is switched only when it
			 // is bound and holds no playlist or one that isSameAs the old screen playlist, so a
			 // service playing another list keeps it.
			 if (activity.audioService == null ||
					 (activity.audioService.getPlaylist() != null &&
					 !activity.audioService.getPlaylist().isSameAs(activity.playlist))) {
				 updateServicePlaylist = false;
			 } else {
				 updateServicePlaylist = true;
				 }
			
			// The stored preferences override whatever modes the loaded playlist carries.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();
			
			// A null result keeps the screen's old playlist and skips every update below.
			Playlist p = Audio94121_PlaylistManager.getCurrentPlaylist();
			if (p != null) {
				activity.playlist = p;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				
				// Must follow the assignment above, because syncServicePlaylist compares the
				// service's playlist with activity.playlist.
				activity.syncServicePlaylist(activity.playlist);
		  	    
				activity.updateListView(activity.getListView());
				activity.updatePlaylistModeIcon(activity.getPlaylistMode());
				activity.updateRepeatModeIcon(activity.getRepeatMode());
				// Only the load path saves here; the expand request already carries the
				// save-after-expanding flag.
				activity.savePlaylist();
				
				if (updateServicePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
					}
				
                activity.updatePlaybackUi();

                // A service paused on this list gets its time-label timer back, as a Paused
                // broadcast would start it.
                if (activity.audioService != null && activity.isPlayingCurrentPlaylist()
                		&& activity.audioService.getState() == PlayerState.Paused) {
        			if (activity.progressTimer != null) {
        				activity.progressTimer.start();
        				}
        			}
				}
			
		} else if ("com.weldenia.fayrouz2016.Audio94121.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			
			// With no saved playlist it is built from the resource arrays instead, and
			// PLAYLIST_EXPANDED follows.
			activity.expandPlaylist();
			
		 } else if ("com.weldenia.fayrouz2016.Audio94121.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			 boolean updateServicePlaylist;
			 
			 if (activity.audioService == null ||
					 (activity.audioService.getPlaylist() != null &&
					 !activity.audioService.getPlaylist().isSameAs(activity.playlist))) {
				 updateServicePlaylist = false;
			 } else {
				 updateServicePlaylist = true;
				 }
			
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();
			
			Playlist p = Audio94121_PlaylistManager.getCurrentPlaylist();
			if (p != null) {
				activity.playlist = p;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				
				activity.syncServicePlaylist(activity.playlist);
		  	    
				activity.updateListView(activity.getListView());
				activity.updatePlaylistModeIcon(activity.getPlaylistMode());
				activity.updateRepeatModeIcon(activity.getRepeatMode());
				
				if (updateServicePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
					}
				}
			
			// Runs even when no playlist came back, so the spinner does not stay on.
			activity.hideProgressAction();
			
		} else if ("com.weldenia.fayrouz2016.Audio94121.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			
			
		} else if ("com.weldenia.fayrouz2016.Audio94121.PlaylistManager.broadcast.ERROR".equals(action)) {
			String message = intent.getStringExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.STATUS");
			if (message != null) {
				// valueOf throws IllegalArgumentException for a status name that PlaylistStatus
				// does not define.
				PlaylistStatus status = PlaylistStatus.valueOf(message);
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
