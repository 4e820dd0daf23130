/*
 * Handles the playlist manager's result broadcasts for Audio95543. On PLAYLIST_LOADED or
 * PLAYLIST_EXPANDED, the list stored in the static Audio95543_PlaylistManager.getCurrentPlaylist
 * gets the repeat and play-order modes held in preferences. It becomes the activity's playlist, is
 * passed to the audio service and is shown in the list view. PLAYLIST_NOT_LOADED falls back to
 * expandPlaylist, and an ERROR whose status is ERROR_EXPANDING stops the refresh spinner.
 * PLAYLIST_SAVED is in the activity's filter but changes nothing here.
 */
package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the results of loading, saving and expanding the playlist
 */
public class Audio95543$PlaylistManagerReceiver extends BroadcastReceiver
{
	/**
	 * Set once by the constructor; all branches work on this activity's playlist, views and
	 * service reference.
	 */
	final Audio95543 activity;

    public Audio95543$PlaylistManagerReceiver(Audio95543 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.weldenia.fayrouz2016.Audio95543.PlaylistManager.broadcast.PLAYLIST_LOADED"
                                          .equals(action))
        {
            // the service only gets the new list if it has none or already plays ours
            boolean updateService = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                        || activity.audioService.getPlaylist().isSameAs(activity.playlist));

            // Modes are read from preferences before the list is replaced, so the new list takes
            // the user's current choices rather than whatever it was stored with.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playlistMode = activity.getPlaylistMode();
            Playlist newList = Audio95543_PlaylistManager.getCurrentPlaylist();

            // A null list leaves the old playlist and every view untouched.
            if (newList != null)
            {
                activity.playlist = newList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playlistMode);

                // forwardPlaylistToService moves the service's current track and player state onto
                // the new list before the list view is rebuilt.
                activity.forwardPlaylistToService(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateModeIndicators();

                // Only this branch saves; an expand request saves through its own
                // SAVE_AFTER_EXPANDING extra.
                activity.savePlaylist();

                // updateService was computed against the old activity playlist, before the
                // assignment above replaced it; computed afterwards it would compare the service's
                // list with the new one.
                if (updateService)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                activity.updateSeekBar();
                // Only a paused playback of this list restarts the blinking elapsed time, which
                // updateSeekBar does not do.
                if ((activity.audioService != null) &&
                    (activity.isPlayingPlaylist()) &&
                    (activity.audioService.getState() ==
                     PlayerState.Paused))
                {
                    activity.startProgressBlink();
                }
            }
        }
        else if ("com.weldenia.fayrouz2016.Audio95543.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                 .equals(action))
        {
            // With no usable saved copy, expandPlaylist asks the manager to build the list from
            // resources and shows the refresh spinner.
            activity.expandPlaylist();
        }
        else if ("com.weldenia.fayrouz2016.Audio95543.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                 .equals(action))
        {
            // Same steps as the loaded branch except that the list is not saved here.
            boolean updateService = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                        || activity.audioService.getPlaylist().isSameAs(activity.playlist));

            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playlistMode = activity.getPlaylistMode();
            Playlist newList = Audio95543_PlaylistManager.getCurrentPlaylist();

            if (newList != null)
            {
                activity.playlist = newList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playlistMode);

                activity.forwardPlaylistToService(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateModeIndicators();

                if (updateService)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }

            // The spinner is hidden even when no list arrived, so a null result still ends the
            // progress display.
            activity.hideExpandingProgress();
        }
        else if (!"com.weldenia.fayrouz2016.Audio95543.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                 && "com.weldenia.fayrouz2016.Audio95543.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusName = intent.
                                getStringExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.STATUS");
            if (statusName != null)
            {
                // valueOf throws IllegalArgumentException if the status name is not a
                // PlaylistStatus constant.
                PlaylistStatus status = PlaylistStatus.
                                        valueOf(statusName);
                switch (status)
                {
                // Only a failed expansion needs action, stopping the spinner that expandPlaylist
                // started; other error statuses are ignored.
                case ERROR_EXPANDING:

                    activity.hideExpandingProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
