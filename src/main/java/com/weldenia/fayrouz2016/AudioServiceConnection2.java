package com.weldenia.fayrouz2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection {
    final Audio94123 audio;

    AudioServiceConnection2(Audio94123 audio) {
        this.audio = audio;
    }

    /**
     * Runs once the audio service is bound.
     */
    @Override
    public final void onServiceConnected(ComponentName component, IBinder binder) {
        // The binder is cast to ServiceBinder, so it only works for a service that returns that
        // binder type.
        audio.audioService = (AudioService)((ServiceBinder)binder).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        Audio94123.playbackFlag();
        // A paused player starts the blinking of the current time label.
        if (audio.audioService.getState() == PlayerState.Paused) {
            Audio94123.startTimeBlinking(audio);
        }
        // If the service has no playlist or an empty one, it receives the activity's playlist. If
        // it already holds the same playlist, the activity and its adapter adopt the service's
        // instance so that both share one object. A different playlist in the service is left
        // alone.
        if (audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setAutoStart(Audio94123.getSavedPlayOrder());
            } else if (audio.playlist.isSameAs(playlist)) {
                audio.playlist = playlist;
                audio.audioService.refresh();
                audio.audioService.setAutoStart(Audio94123.getSavedPlayOrder());
                Audio94123.getSavedPlayOrder();
                PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            Audio94123.getSavedPlayOrder();
            // The selection is restored once and the flag is then cleared, so a later rebind does
            // not replay the first track.
            if (audio.needsSelectionRestore) {
                Audio94123.playFirstTrack(audio);
                Audio94123.clearSelectionRestore(audio);
            }
        }
        Audio94123.updateModeIcons(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName component) {
        // Only the bound flag is cleared; the audioService reference keeps its last value.
        audio.serviceBound = false;
    }
}
