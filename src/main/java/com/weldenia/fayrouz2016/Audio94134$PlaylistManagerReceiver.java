/*
 * Reacts to the playlist manager service's broadcasts for the audio screen. After a load or an
 * expansion, the playlist comes from Audio94134_PlaylistManager's current playlist. It gets the
 * repeat and shuffle modes stored in preferences, is handed to the audio service and is shown in
 * the list. A failed load falls back to expandPlaylist, and an expansion error only hides the
 * refresh spinner. The loaded branch also saves the playlist, rebinds the seek bar and restarts
 * the indicator when paused. The expanded branch instead hides the spinner, whether or not a
 * playlist came back.
 */
package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94134$PlaylistManagerReceiver extends BroadcastReceiver
{
    /**
     * Screen this receiver updates. It is set by the constructor, which the screen calls in
     * onStart before registering.
     */
    final Audio94134 activity;

    public Audio94134$PlaylistManagerReceiver(Audio94134 audioActivity)
    {
        activity = audioActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if ("com.weldenia.fayrouz2016.Audio94134.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Computed before activity.playlist is replaced, so this compares the service's
            // playlist with the old screen playlist. A bound service with no playlist counts as
            // using ours.
            boolean serviceUsingOurPlaylist = ((activity.audioService != null) &&
                    ((activity.audioService.getPlaylist() == null) ||
                     activity.audioService.getPlaylist().isSameAs(activity.playlist)));
            // Modes come from preferences so the user's stored choice overrides whatever the
            // loaded playlist carried.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getShuffleMode();
            Playlist updatedPlaylist = Audio94134_PlaylistManager.getCurrentPlaylist();

            if (updatedPlaylist != null)
            {
                activity.playlist = updatedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);

                // syncServicePlaylist returns early, without handing the playlist over, when the
                // service holds a playlist that matches neither this one nor the new one. The
                // block below hands it over anyway if the service was on the old screen playlist.
                activity.syncServicePlaylist(activity.playlist);

                activity.updateList(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // The manager service receives the new playlist through setCurrentPlaylist before
                // its SAVE action starts.
                activity.savePlaylist();

                if (serviceUsingOurPlaylist)
                {
                    // Sync new playlist and update notification/unlocked player
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                activity.bindSeekBar();

                if ((activity.audioService != null) && activity.isPlayingOurPlaylist())
                {
                    PlayerState playerState = activity.audioService.getState();

                    // Restarts the paused indicator because the seek bar was rebound above.
                    if (playerState == PlayerState.Paused)
                    {
                         if (activity.progressIndicator != null)
                         {
                             activity.progressIndicator.start();
                         }
                    }
                }
            }
        }
        else if ("com.weldenia.fayrouz2016.Audio94134.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // Nothing could be loaded, so the playlist is rebuilt from the resource arrays.
            // expandPlaylist starts the manager service and shows the spinner, and the
            // PLAYLIST_EXPANDED branch below handles the result.
            activity.expandPlaylist();
        }
        else if ("com.weldenia.fayrouz2016.Audio94134.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            boolean serviceUsingOurPlaylist = ((activity.audioService != null) &&
                    ((activity.audioService.getPlaylist() == null) ||
                     activity.audioService.getPlaylist().isSameAs(activity.playlist)));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getShuffleMode();
            Playlist updatedPlaylist = Audio94134_PlaylistManager.getCurrentPlaylist();

            if (updatedPlaylist != null)
            {
                activity.playlist = updatedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);

                activity.syncServicePlaylist(activity.playlist);

                activity.updateList(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());

                if (serviceUsingOurPlaylist)
                {
                    // Sync new playlist and update notification/unlocked player
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }

            // Runs even when no playlist came back, so the spinner shown by expandPlaylist doesn't
            // stay up.
            activity.hideProgress();
        }
        else if ("com.weldenia.fayrouz2016.Audio94134.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
        }
        else if ("com.weldenia.fayrouz2016.Audio94134.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusText = intent.getStringExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.STATUS");

            if (statusText != null)
            {
                // Only ERROR_EXPANDING has an effect: it hides the spinner left up by
                // expandPlaylist. Other status names fall to default and are ignored.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);

                switch (status)
                {
                    case ERROR_EXPANDING:
                        activity.hideProgress();

                        break;
                    default:
                        break;
                }
            }
        }
    }
}
