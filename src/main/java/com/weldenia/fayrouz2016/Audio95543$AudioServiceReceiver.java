/*
 * Turns the audio service's broadcasts into updates of the Audio95543 music controls, but only
 * while the activity's playlist is the one the service holds. A STATE_CHANGED intent names a
 * PlayerState that decides which button shows, whether the elapsed time blinks, and how the seek
 * bar, time and title are reset; the list rows are then redrawn. POSITION_CHANGED moves the seek
 * bar, NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR shows its message as the title. The
 * receiver reads and writes the activity's package-visible fields directly.
 */
package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the music controls from the audio service broadcasts
 */
public class Audio95543$AudioServiceReceiver extends BroadcastReceiver
{
  /**
   * Set once by the constructor; every callback updates this activity's views and fields.
   */
  final Audio95543 activity;

  public Audio95543$AudioServiceReceiver(Audio95543 activity)
  {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // Broadcasts arriving while the service plays some other playlist are ignored, so another
    // list's playback never moves these controls.
    if (activity.isPlayingPlaylist())
    {
      if ("com.weldenia.fayrouz2016.broadcast.STATE_CHANGED".equals(action))
      {
        String playerStateName = intent.getStringExtra("com.weldenia.fayrouz2016.extra.STATE");
        intent.getIntExtra("com.weldenia.fayrouz2016.extra.PLAYER_TYPE", 0);
        // A missing or unknown state name is ignored.
        PlayerState playerState;
        try
        {
          // valueOf throws NullPointerException when the extra is missing and
          // IllegalArgumentException when the name is not a constant; both end the callback below.
          playerState = PlayerState.valueOf(playerStateName);
        }
        catch (IllegalArgumentException | NullPointerException e)
        {
          return;
        }
        switch (playerState)
        {
          // A track is starting: the title comes from the service, the pause button shows,
          // blinking stops, and the bar and elapsed time go back to zero.
          case Preparing:
            if (activity.audioService != null)
            {
              activity.setTrackTitle(activity.audioService.getNowPlayingText());
            }
            activity.updatePlayPauseButtons(true);
            activity.stopProgressBlink();
            if (activity.seekBar != null)
            {
              activity.seekBar.setProgress(0);
            }
            activity.setTimeCurrent("0:00");
            break;
          case Stopped:
            activity.resetSeekBar();
            activity.updatePlayPauseButtons(false);
            activity.stopProgressBlink();
            // The title is blanked unless it already shows the no_track text, so that message
            // survives a stop.
            if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
            {
              activity.setTrackTitle("");
            }
            break;
          case Playing:
            activity.updateSeekBar();
            activity.updatePlayPauseButtons(true);
            activity.stopProgressBlink();
            break;
          // startProgressBlink here is undone by stopProgressBlink in the three other handled
          // states.
          case Paused:
            activity.updatePlayPauseButtons(false);
            activity.startProgressBlink();
            break;
          default:
            break;
        }
        // The list is told its data changed after each recognised state, so rows are drawn again
        // with the new state.
        BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
        if (adapter != null)
        {
          adapter.notifyDataSetChanged();
        }
      }
      else if ("com.weldenia.fayrouz2016.broadcast.POSITION_CHANGED".equals(action))
      {
        if (activity.seekBar != null)
        {
          // A missing position extra reads as 0, which puts the bar at the start; TimeFormatter
          // turns the same number into the elapsed-time text.
          int position = intent.getIntExtra("com.weldenia.fayrouz2016.extra.SEEK_POSITION", 0);
          activity.seekBar.setProgress(position);
          activity.setTimeCurrent(TimeFormatter.format(position));
        }
      }
      else if ("com.weldenia.fayrouz2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        String nowPlayingText = intent.getStringExtra("com.weldenia.fayrouz2016.extra.NOW_PLAYING_TEXT");
        // A null or empty text shows the no_track string rather than a blank title.
        if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
          nowPlayingText = activity.getString(R.string.no_track);
        }
        else if (activity.audioService != null
            && activity.audioService.getState() == PlayerState.Stopped
            && activity.statusText != null
            && !activity.statusText.equals(activity.getString(R.string.no_track)))
        {
          // While the service is stopped and the title is not the no_track text, the title is
          // blanked, the same rule as the Stopped case above.
          nowPlayingText = "";
        }
        activity.setTrackTitle(nowPlayingText);
      }
      else if (!"com.weldenia.fayrouz2016.broadcast.TRACK_CHANGED".equals(action)
          && "com.weldenia.fayrouz2016.broadcast.ERROR".equals(action))
      {
        // TRACK_CHANGED fails the first test and so does nothing; only ERROR reaches here, and a
        // missing message leaves the title as it was.
        String errorMessage = intent.getStringExtra("com.weldenia.fayrouz2016.extra.ERROR_MESSAGE");
        if (errorMessage != null)
          activity.setTrackTitle(errorMessage);
      }
    }
  }
}
