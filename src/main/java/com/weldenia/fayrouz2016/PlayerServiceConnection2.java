/*
 * Runs when the player service binds. It stores the service, marks it bound, updates the seek bar
 * and calls access$6800 if the player is paused. It then reconciles playlists. A service with no
 * tracks takes the activity's playlist. If both hold the same playlist, the activity and its
 * adapter switch to the service's instance. In either of those cases, and whenever needsSync is
 * set, the sync calls follow, and access$7100 runs last in every case. Disconnect only clears
 * bound.
 */
package com.weldenia.fayrouz2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection2
        implements ServiceConnection {

    final Audio95656 activity;

    PlayerServiceConnection2(Audio95656 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.activity.bound = true;
        this.activity.updateSeekBar();
        Audio95656 owner = this.activity;
        Audio95656.access$4000();
        // access$6800 runs only for the Paused state; for other states it is not called here.
        if (this.activity.audioService.getState() == PlayerState.Paused)
            Audio95656.access$6800(this.activity);
        AudioService service;
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist runningPlaylist = this.activity.audioService.getPlaylist();
            // A null or empty service playlist is replaced by the activity's, refreshed, and given
            // the autostart value from access$4800.
            if (runningPlaylist == null || runningPlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                service = this.activity.audioService;
                service.setAutoStart(Audio95656.access$4800());
            } else if (this.activity.playlist.isSameAs(runningPlaylist)) {
                this.activity.playlist = runningPlaylist;
                this.activity.audioService.refresh();
                service = this.activity.audioService;
                service.setAutoStart(Audio95656.access$4800());
                Audio95656.access$4800();
                PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(runningPlaylist);
            }
            Audio95656 current = this.activity;
            Audio95656.access$4800();
            // needsSync triggers access$7600 then access$7700, only when a playlist exists and the
            // service is set.
            if (this.activity.needsSync) {
                Audio95656.access$7600(this.activity);
                Audio95656.access$7700(this.activity);
            }
        }
        // Called even when the activity has no playlist.
        Audio95656.access$7100(this.activity);
    }

    /**
     * Only the flag is cleared; audioService still refers to the old service object.
     */
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.bound = false;
    }
}
