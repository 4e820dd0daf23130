package com.weldenia.fayrouz2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio95662PlayerConnection implements ServiceConnection
{
  final Audio95662 activity;
  Audio95662PlayerConnection(Audio95662 activity) { this.activity = activity; }

  public final void onServiceConnected(ComponentName className, IBinder service)
  {
    activity.audioService = (AudioService)((ServiceBinder)service).getService();
    activity.serviceBound = true;
    activity.updateSeekBar();
    Audio95662.refreshPlaybackState();
    // A paused player is mirrored into the activity before the playlists are reconciled.
    if (activity.audioService.getState() == PlayerState.Paused) Audio95662.pausePlayback(activity);

    if ((activity.playlist != null) && (activity.audioService != null))
    {
      Playlist servicePlaylist = activity.audioService.getPlaylist();
      if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
      {
        if (activity.playlist.isSameAs(servicePlaylist))
        {
          activity.playlist = servicePlaylist;
          activity.audioService.refresh();
          // The return value of updateControls becomes the auto-start setting, and the controls
          // are refreshed again after the service has changed.
          activity.audioService.setAutoStart(Audio95662.updateControls());
          Audio95662.updateControls();
          PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
          if (adapter != null) adapter.setPlaylist(servicePlaylist);
        }
      }
      else
      {
        activity.audioService.setPlaylist(activity.playlist);
        activity.audioService.refresh();
        activity.audioService.setAutoStart(Audio95662.updateControls());
      }

      Audio95662.updateControls();
      // With pendingSync set, playback starts at index 0 and the saved playlist state is restored.
      if (activity.pendingSync)
      {
        activity.playTrack(0);
        Audio95662.restorePlaylistSave(activity);
      }
    }

    Audio95662.updateAfterBind(activity);
  }

  public final void onServiceDisconnected(ComponentName className)
  {
    // Only the flag is cleared here; audioService keeps its last reference.
    activity.serviceBound = false;
  }
}
