/*
 * Applies the playlist manager's results to Audio95641. A loaded or expanded playlist is taken
 * from the manager's static current playlist and given the user's stored repeat mode and play
 * order. It is then handed to the audio service and shown in the list and mode indicators. A
 * loaded playlist is also saved again and the seek bar refreshed. A failed load starts an
 * expansion instead, and an expansion error clears the refresh spinner. The activity registers
 * this receiver in onStart and removes it in onStop.
 */
package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95641$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio95641 activity;

    public Audio95641$PlaylistManagerReceiver(Audio95641 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action;
        Audio95641 audioActivity;

        audioActivity = activity;
        action = intent.getAction();
        if ("com.weldenia.fayrouz2016.Audio95641.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            boolean restartPlayback;
            RepeatMode repeatMode;
            PlayOrder playlistMode;
            Playlist loadedPlaylist;

            // This is decided before the activity's playlist field is replaced, so it compares the
            // service with the old list. It is true when the service has no playlist or holds the
            // same list as the screen, which is when the service is given the new list again
            // below.
            restartPlayback =
               (audioActivity.audioService != null
                  && (audioActivity.audioService.getPlaylist() == null
                  || audioActivity.audioService.getPlaylist().isSameAs(audioActivity.playlist)));
            // The modes come from the stored preferences and override whatever order and repeat
            // the loaded playlist carried.
            repeatMode = audioActivity.getRepeatMode();
            playlistMode = audioActivity.getPlaylistMode();
            loadedPlaylist = Audio95641_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                // The activity's playlist is replaced before syncServicePlaylist runs, because
                // that helper compares the service's list with this field.
                audioActivity.playlist = loadedPlaylist;
                audioActivity.playlist.setRepeatMode(repeatMode);
                audioActivity.playlist.setPlayOrder(playlistMode);
                Audio95641.syncServicePlaylist(audioActivity, audioActivity.playlist);
                Audio95641.refreshList(audioActivity, audioActivity.getListView());
                Audio95641.updateModeIndicators(audioActivity);
                audioActivity.savePlaylist();
                // The service is given the new list and refreshed only when it was on this
                // screen's list or had none, so playback of another list is left alone.
                if (restartPlayback) {
                    audioActivity.audioService.setPlaylist(audioActivity.playlist);
                    audioActivity.audioService.refresh();
                }
                Audio95641.isSeekBarRefreshEnabled();
                audioActivity.updateSeekBar();
                Audio95641.isPositionFallbackEnabled();
                // When the service is paused on this list, the time label blinks again, as the
                // Paused branch of the playback receiver does.
                if ((audioActivity.audioService != null)
                   && audioActivity.isPlayingPlaylist()
                   && (audioActivity.audioService.getState()
                   == PlayerState.Paused)) {
                    Audio95641.startTimeBlinking(audioActivity);
                }
                Audio95641.isCacheRefreshEnabled();
            }
        } else if ("com.weldenia.fayrouz2016.Audio95641.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When no saved playlist could be loaded, the playlist is expanded from the resource
            // arrays. The spinner that expandPlaylist shows stays until PLAYLIST_EXPANDED or an
            // expansion ERROR arrives.
            audioActivity.expandPlaylist();
        } else if ("com.weldenia.fayrouz2016.Audio95641.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean restartPlayback;
            RepeatMode repeatMode;
            PlayOrder playlistMode;
            Playlist expandedPlaylist;

            // Same decision as for a loaded playlist: made before the field is swapped, true when
            // the service has no list or the screen's list.
            restartPlayback =
               ((audioActivity.audioService != null)
                  && (audioActivity.audioService.getPlaylist() == null
                  || audioActivity.audioService.getPlaylist().isSameAs(
                  audioActivity.playlist)));
            repeatMode = audioActivity.getRepeatMode();
            playlistMode = audioActivity.getPlaylistMode();
            expandedPlaylist =
               Audio95641_PlaylistManager.getCurrentPlaylist();
            if (expandedPlaylist != null) {
                audioActivity.playlist = expandedPlaylist;
                audioActivity.playlist.setRepeatMode(repeatMode);
                audioActivity.playlist.setPlayOrder(playlistMode);
                Audio95641.syncServicePlaylist(audioActivity, audioActivity.playlist);
                Audio95641.refreshList(audioActivity, audioActivity.getListView());
                Audio95641.updateModeIndicators(audioActivity);
                if (restartPlayback) {
                    audioActivity.audioService.setPlaylist(audioActivity.playlist);
                    audioActivity.audioService.refresh();
                }
                Audio95641.isCacheRefreshEnabled();
            }
            // The spinner is hidden even when the manager had no playlist to give.
            audioActivity.hideRefreshProgress();
        } else if ("com.weldenia.fayrouz2016.Audio95641.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do.
        } else if ("com.weldenia.fayrouz2016.Audio95641.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString;

            statusString = intent.getStringExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // The status extra names a PlaylistStatus constant. Only ERROR_EXPANDING changes
                // the screen, by clearing the spinner that expandPlaylist started.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                case ERROR_EXPANDING:
                    audioActivity.hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
