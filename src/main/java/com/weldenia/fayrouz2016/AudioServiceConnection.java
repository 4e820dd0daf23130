/*
 * Binds Audio94121 to its playback service. On connect it stores the service, refreshes the UI and
 * reconciles the activity's playlist with the service's copy; on disconnect it only clears the
 * bound flag.
 */
package com.weldenia.fayrouz2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection
{
    final Audio94121 audio;
    AudioServiceConnection(Audio94121 activity)
    {
        audio = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioService, or the casts throw
        // ClassCastException.
        audio.audioService = (AudioService)((ServiceBinder) service).getService();
        audio.serviceBound = true;
        audio.updatePlaybackUi();
        audio.getLogTag();

        if (PlayerState.Paused.equals(audio.audioService.getState())) {
            audio.checkAndRestorePausedState();
        }
        //If we are recreated, let's try to recreate properly.
        if (null != audio.playlist && null != audio.audioService)
        {
            Playlist playlist = audio.audioService.getPlaylist();

            // A service with no playlist, or an empty one, takes the activity's playlist. A
            // matching playlist replaces the activity's copy, so both share one object and the
            // adapter shows it.
            if (null == playlist || playlist.size() == 0)
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setAutoStart(audio.getServiceCommandTool());
            }
            else if (audio.playlist.isSameAs(playlist))
            {
                audio.playlist = playlist;
                audio.audioService.refresh();
                audio.audioService.setAutoStart(audio.getServiceCommandTool());
                audio.getServiceCommandTool();
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();

                if (null != adapter)
                {
                    adapter.setPlaylist(playlist);
                }
            }
            audio.getServiceCommandTool();
            // A pending start request plays track 0 once and is then cleared, so a later reconnect
            // does not restart it.
            if (audio.startPlaybackPending)
            {
                audio.playTrack(0);
                audio.startPlaybackPending = false;
            }
        }

        audio.updateModeIcons();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        audio.serviceBound = false;
    }
}
