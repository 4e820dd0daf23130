/*
 * Runs when Audio94133 binds to the playback service. It keeps the service, refreshes the seek bar
 * and restores the paused display if the player is paused. It then reconciles playlists: a null or
 * empty service playlist takes the activity's list, and an equivalent one replaces the activity's
 * list so both share one object. A different non-empty service playlist is left as it is, and the
 * controls are updated at the end of every path.
 */
package com.weldenia.fayrouz2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection
{
    private final Audio94133 activity;

    PlaybackServiceConnection(final Audio94133 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service)
    {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        // Runs after audioService is set, because the seek bar reads its range and position from
        // the service.
        activity.refreshSeekBar();
        Audio94133.refreshUi();

        if(activity.audioService.getState() == PlayerState.Paused)
        {
            // Restoring the paused display is only needed when the player is already paused at the
            // moment of binding.
            Audio94133.restorePausedState(activity);
        }

        if(activity.playlist != null && activity.audioService != null)
        {
            final Playlist servicePlaylist = activity.audioService.getPlaylist();

            if(servicePlaylist == null || servicePlaylist.size() == 0)
            {
                // hand our playlist to the service
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setAutoStart(Audio94133.getCurrentTrackIndex());
            }
            else
            {
                // attach to the existing playlist
                if(activity.playlist.isSameAs(servicePlaylist))
                {
                    // playlist matches - use the service's list
                    activity.playlist = servicePlaylist;
                    activity.audioService.refresh();
                    activity.audioService.setAutoStart(Audio94133.getCurrentTrackIndex());
                    Audio94133.getCurrentTrackIndex();

                    // The adapter may still hold the activity's earlier playlist object, so it is
                    // switched to the service's list; it is null if none has been set.
                    final PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();

                    if(adapter != null)
                    {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            }

            Audio94133.getCurrentTrackIndex();

            // A pending refresh request starts playback at the first track, index 0, and is then
            // cleared so later reconnects skip it.
            if(activity.needsListRefresh)
            {
                activity.playTrackAt(0);
                activity.needsListRefresh = false;
            }
        }

        Audio94133.updateControls(activity);
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name)
    {
        // Only the bound flag is cleared; audioService keeps its last reference.
        activity.serviceBound = false;
    }
}
