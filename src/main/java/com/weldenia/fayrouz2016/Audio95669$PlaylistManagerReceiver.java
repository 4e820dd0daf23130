/*
 * Applies the results of the Audio95669_PlaylistManager service to the Audio95669 screen, which
 * passes itself to the constructor and registers the receiver between onStart and onStop. A loaded
 * or expanded playlist is not carried in the broadcast. Instead, it is read from the manager's
 * static current playlist, given the repeat and shuffle modes stored in preferences, synced with
 * the service and shown in the list. PLAYLIST_NOT_LOADED starts an expansion, whose
 * PLAYLIST_EXPANDED result is handled by the branch below; PLAYLIST_SAVED has no branch.
 */
package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95669$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio95669 activity;

    public Audio95669$PlaylistManagerReceiver(Audio95669 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Hand the new playlist to the service only when it is idle or already plays this activity's list
        boolean reattach = true;
        String action = intent.getAction();
        if ("com.weldenia.fayrouz2016.Audio95669.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Decided before activity.playlist is replaced. It is false when no service is bound,
            // or when the service holds a playlist other than this screen's current one; a service
            // with no playlist leaves it true. Since && binds tighter than ||, a true value also
            // means audioService is non-null, which the setPlaylist call below depends on.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSameAs(activity.playlist)) {
                reattach = false;
            }
            // The stored modes overwrite whatever order and repeat mode the fetched playlist
            // carries.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            Playlist playlist = Audio95669_PlaylistManager.getCurrentPlaylist();
            // A null current playlist skips every update, including the UI refresh below.
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // Only the loaded branch writes the playlist back; expandPlaylist asks the manager
                // to save after expanding instead.
                activity.savePlaylist();
                if (reattach) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updatePlaybackUi();
                // A service found paused on this playlist restarts the progress timer, as a Paused
                // broadcast would.
                if (activity.audioService != null && activity.isPlaylistPlaying()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    if (activity.progressIndicator != null) {
                        activity.progressIndicator.start();
                    }
                }
            }
        } else if ("com.weldenia.fayrouz2016.Audio95669.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No stored playlist was usable, so it is rebuilt from the resource arrays;
            // expandPlaylist also shows the refresh spinner.
            activity.expandPlaylist();
        } else if ("com.weldenia.fayrouz2016.Audio95669.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSameAs(activity.playlist)) {
                reattach = false;
            }
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            Playlist playlist = Audio95669_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                if (reattach) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Runs whether or not a playlist was fetched, so the spinner started by expandPlaylist
            // stops here.
            activity.hideRefreshProgress();
        } else if (!"com.weldenia.fayrouz2016.Audio95669.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.weldenia.fayrouz2016.Audio95669.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.STATUS");
            if (status != null) {
                // The status extra must be a PlaylistStatus constant name, since valueOf throws
                // IllegalArgumentException for any other text. Only ERROR_EXPANDING has an effect:
                // it stops the refresh spinner.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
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
