/*
 * Handles the player service binding for the activity. It keeps the service, marks it bound,
 * updates the seek bar, and starts the progress timer if playback is paused. If the service has no
 * playlist, the activity's playlist is pushed to it. If both hold the same playlist, the activity
 * and its list adapter take the service's instance. A pending needsListRefresh then plays the
 * first track and clears the flag, and mode indicators are updated last. Disconnect clears
 * serviceBound only.
 */
package com.weldenia.fayrouz2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection22
        implements ServiceConnection {

    final Audio95658 activity;

    PlayerServiceConnection22(Audio95658 owner) {
        activity = owner;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        activity.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        Audio95658 owner = activity;
        Audio95658.loggingFlag();
        // startProgressTimer is called only for Paused; other states do not start it here.
        if (activity.audioService.getState() == PlayerState.Paused)
            Audio95658.startProgressTimer(activity);
        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            // An empty or null playlist on the service means nothing is loaded yet, so the
            // activity's playlist is handed over and refreshed.
            if (playlist == null || playlist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                AudioService service = activity.audioService;
                service.setAutoStart(Audio95658.autoStartFlag());
            } else if (activity.playlist.isSameAs(playlist)) {
                activity.playlist = playlist;
                activity.audioService.refresh();
                AudioService service = activity.audioService;
                service.setAutoStart(Audio95658.autoStartFlag());
                Audio95658.autoStartFlag();
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }
            Audio95658 current = activity;
            Audio95658.autoStartFlag();
            // Runs only when a playlist exists, so playFirstTrack has something to play.
            if (activity.needsListRefresh) {
                Audio95658.playFirstTrack(activity);
                Audio95658.clearListRefresh(activity);
            }
        }
        // Runs on every connect, including when the activity has no playlist.
        Audio95658.updateModeIndicators(activity);
    }

    public final void onServiceDisconnected(ComponentName componentname) {
        // audioService keeps its old reference; code that must know whether the service is live
        // has to check serviceBound.
        activity.serviceBound = false;
    }
}
