/*
 * Runs when the playback service binds. It stores the service, initialises player state and
 * controls, resumes a paused session, and then reconciles the player's playlist with the one the
 * service holds before finishing setup. When the service has a non-empty playlist with the same
 * tracks, the player adopts the service's list and points its adapter at it; when the service has
 * none, the player's list is pushed to the service. Repeat and play order are restored only when
 * pendingRestore is set.
 */
package com.weldenia.fayrouz2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection4 implements ServiceConnection {

    final Audio95906 player;

    PlaybackServiceConnection4(Audio95906 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(ComponentName classname, IBinder service) {
        // Requires a ServiceBinder whose getService returns an AudioService; otherwise the cast
        // throws.
        player.service = (AudioService) ((ServiceBinder) service).getService();
        player.serviceBound = true;
        player.initPlayerState();
        Audio95906.refreshControls();

        if (player.service.getState() == PlayerState.Paused) {
            Audio95906.resumeIfPaused(player);
        }

        // Without a player playlist, reconciliation and restore are skipped, but finishSetup below
        // still runs.
        if (player.playlist != null && player.service != null) {
            Playlist loadedPlaylist = player.service.getPlaylist();
            // A non-empty service playlist that holds the same tracks as ours replaces ours and the
            // adapter. A differing one is left as it is.
            if (loadedPlaylist != null && loadedPlaylist.size() != 0) {
                if (player.playlist.isSameAs(loadedPlaylist)) {
                    player.playlist = loadedPlaylist;
                    player.service.refresh();
                    player.service.setAutoStart(Audio95906.currentPlayOrder());

                    Audio95906.currentPlayOrder();

                    PlaylistAdapter adapter = (PlaylistAdapter) player.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(loadedPlaylist);
                    }
                }
            } else {
                // Reached when the service's playlist is null or empty, so a fresh service starts
                // on the player's list.
                player.service.setPlaylist(player.playlist);
                player.service.refresh();
                player.service.setAutoStart(Audio95906.currentPlayOrder());
            }

            Audio95906.currentPlayOrder();

            if (player.pendingRestore) {
                Audio95906.restoreRepeat(player);
                Audio95906.restorePlayOrder(player);
            }
        }

        // Runs on every connect, whether or not the playlist branch ran.
        Audio95906.finishSetup(player);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared; player.service keeps its last value.
        player.serviceBound = false;
    }
}
