/*
 * On connect, stores the AudioService from the binder, refreshes the seek bar and playback UI, and
 * reconciles the activity's playlist with the service's. If the service holds a non-empty playlist
 * that isSameAs the activity's, the activity adopts the service's instance and the adapter is
 * pointed at it. If the service's playlist is null or empty, the activity's playlist is pushed to
 * the service. A different non-empty playlist changes neither side. Audio95647.finishConnect runs
 * last in every case, even when the activity has no playlist.
 */
package com.weldenia.fayrouz2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio95647PlaybackServiceConnection implements ServiceConnection {
    final Audio95647 activity;

    Audio95647PlaybackServiceConnection(Audio95647 audio95647) {
        activity = audio95647;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        activity.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        Audio95647.refreshPlaybackUi();

        // Only the Paused state starts the loading indicator. Other states leave it as it is.
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.loadingIndicator.start();
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0) {
                // After this, the activity and the service hold the same Playlist object.
                if (activity.playlist.isSameAs(playlist)) {
                    activity.playlist = playlist;
                    activity.audioService.refresh();
                    activity.audioService.setAutoStart(Audio95647.getPlaybackState());
                    Audio95647.getPlaybackState();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter) activity.getListAdapter();
                    if (playlistadapter != null) {
                        playlistadapter.setPlaylist(playlist);
                    }
                }
            } else {
                // The service receives the activity's playlist, is refreshed, and gets its
                // auto-start flag from getPlaybackState, as in the adopting branch.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setAutoStart(Audio95647.getPlaybackState());
            }
            Audio95647.getPlaybackState();
            // When flagged, plays the first track and clears the flag, as updateListAdapter does.
            if (activity.needsScrollToCurrent) {
                activity.playTrack(0);
                activity.needsScrollToCurrent = false;
            }
        }
        Audio95647.finishConnect(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // Only the flag is cleared. audioService keeps its last reference.
        activity.serviceBound = false;
    }
}
