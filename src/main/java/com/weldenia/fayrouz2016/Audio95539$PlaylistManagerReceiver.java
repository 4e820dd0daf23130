/*
 * Handles results from Audio95539_PlaylistManager, which loads, expands and saves the playlist
 * file. A loaded or expanded playlist is read back from the manager's static current playlist and
 * given the screen's stored repeat and shuffle modes. It is then synced with the playback service
 * and shown in the list. A failed load starts an expansion, and an expansion error clears the
 * refresh spinner. Only the loaded branch writes the playlist back to file and restarts the ticker
 * when the service is paused.
 */
package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95539$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio95539 activity;

    public Audio95539$PlaylistManagerReceiver(final Audio95539 activity2) {
        activity =
            activity2;
    }
    
    @Override
    public
    void onReceive(final Context context, final Intent intent) {

        final String action =
            intent.getAction();
        if ("com.weldenia.fayrouz2016.Audio95539.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

            // Computed before activity.playlist is replaced, so it compares the service with the
            // old list. A service holding no playlist counts as playing it, and no bound service
            // gives false.
            final boolean alreadyPlayingPlaylist =
                    (activity.playbackService != null && 
                    (activity.playbackService.getPlaylist() == null || 
                    (activity.playbackService.getPlaylist().isSameAs(activity.playlist))));
            // Modes come from shared preferences, so the user's last choice overrides whatever the
            // loaded playlist carried.
            final RepeatMode repeatMode = 
                    activity.getRepeatMode();
            final PlayOrder shuffleMode = 
                    activity.getShuffleMode();
            final Playlist playlist =
                Audio95539_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the screen unchanged; nothing is saved or refreshed.
            if (playlist != null) {
            	
                activity.playlist = playlist;

                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);
                
                // sync streaming service with newly loaded
                // playlist
                Audio95539.syncPlaylistWithService(activity, activity.playlist);

                Audio95539.refreshList(activity,
                        activity.getListView());
                
                Audio95539.updateModeIcons(activity);
                
                // save playlist to file
                activity.savePlaylistToFile();
                
                // This repeats the hand-over for the case where syncPlaylistWithService returned
                // early without giving the service the new list.
                if (alreadyPlayingPlaylist) {
            
                    activity.playbackService.setPlaylist(
                            activity.playlist);
                    activity.playbackService.refresh();
                }

                Audio95539.traceSeekBarRefresh();
            
                activity.refreshSeekBar();

                Audio95539.traceMissingSeekBar();

                // if service is paused and we are playing from playlist,
                // start the progress ticker
    	        if (activity.playbackService != null &&
    	        		activity.isPlayingFromPlaylist() &&
    	        		activity.playbackService.getState() == PlayerState.Paused) {

    	            Audio95539.startProgressTicker(activity);
    	        }

    	        Audio95539.traceCacheState();
			}
        } else if ("com.weldenia.fayrouz2016.Audio95539.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            
            // couldn't load playlist from file so expand it
            activity.expandPlaylist();
        } else if ("com.weldenia.fayrouz2016.Audio95539.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            
            // Same steps as the loaded branch, except that nothing is saved here, because
            // expandPlaylist already asked the manager to save after expanding.
            final boolean alreadyPlayingPlaylist =
                    (activity.playbackService != null && 
                    (activity.playbackService.getPlaylist() == null || 
                    (activity.playbackService.getPlaylist().isSameAs(activity.playlist))));
            final RepeatMode repeatMode = 
                    activity.getRepeatMode();
            final PlayOrder shuffleMode = 
                    activity.getShuffleMode();
            final Playlist playlist =
                Audio95539_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
            	
                activity.playlist = playlist;

                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);

                Audio95539.syncPlaylistWithService(activity, 
                		activity.playlist);

                Audio95539.refreshList(activity,
                        activity.getListView());
                
                Audio95539.updateModeIcons(activity);
                
                if (alreadyPlayingPlaylist) {
            
                    activity.playbackService.setPlaylist(
                            activity.playlist);
                    activity.playbackService.refresh();
                }

                Audio95539.traceCacheState();
            }
                        
            // The spinner is hidden even when no playlist came back, so a failed expansion still
            // ends the busy indicator.
            activity.hideRefreshSpinner();
        } else if ("com.weldenia.fayrouz2016.Audio95539.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.weldenia.fayrouz2016.Audio95539.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String status = intent.getStringExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.STATUS");
            if (status != null) {
                // A status name with no matching constant makes valueOf throw
                // IllegalArgumentException out of onReceive.
                final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {	                
                
                	// Of the error statuses, only an expansion error has a visible effect here.
                	case ERROR_EXPANDING:
                		activity.hideRefreshSpinner();
                		break;

                	default:
                		break;
	            }
            }
        }
    }
}
