/*
 * Turns playback broadcasts from the audio service into updates on the audio screen. A broadcast
 * has an effect only while the service holds the screen's own playlist. It is then dispatched on
 * its action: state changes reset or resume the seek bar, time label, play/pause buttons and
 * blinking progress indicator; position changes move the seek bar; now-playing text and error
 * broadcasts rewrite the track title. The receiver writes straight into the screen's
 * package-visible fields. The screen registers it with registerReceiver and no handler, so
 * onReceive runs on the main thread that owns those views.
 */
package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio94134$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Screen this receiver updates. The constructor sets it once, and the screen calls that
     * constructor in onStart just before registering.
     */
    final Audio94134 activity;

    public Audio94134$AudioServiceReceiver(Audio94134 audioActivity)
    {
        super();

        activity = audioActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // isPlayingOurPlaylist is false when the service or the screen playlist is null, or when
        // the service holds some other playlist. In each of those cases every action is ignored,
        // including errors.
        if (activity.isPlayingOurPlaylist())
        {
            if ("com.weldenia.fayrouz2016.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.weldenia.fayrouz2016.extra.STATE");

                intent.getIntExtra("com.weldenia.fayrouz2016.extra.PLAYER_TYPE", 0);

                // A missing or unknown state name is ignored.
                PlayerState playerState;
                try
                {
                    playerState = PlayerState.valueOf(state);
                }
                catch (IllegalArgumentException | NullPointerException e)
                {
                    return;
                }
                // Each case below ends by redrawing the list. The default case covers any state
                // without its own branch, and the list is still redrawn for it.
                switch (playerState)
                {
                    case Stopped:

                        // onStop sets the cached seek bar to null, so it is looked up again here
                        // before being reset to the start.
                        if (activity.seekBar == null)
                        {
                            activity.seekBar  = (SeekBar) activity.findViewById(R.id.seekbar);
                        }

                        if (activity.seekBar != null)
                        {
                            activity.seekBar.setProgress(0);
                        }

                        activity.setTimeCurrent("0:00");
                        activity.updatePlayPauseButtons(false);

                        // Stops the indicator that the Paused case starts and makes the
                        // current-time label visible again. The Preparing and Playing cases repeat
                        // this step.
                        if ((activity.progressIndicator != null) && (activity.timeCurrentView != null))
                        {
                            activity.progressIndicator.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        // The title is cleared only when it doesn't already show the no_track
                        // placeholder, so that placeholder survives a stop. A null statusText also
                        // leaves the title alone.
                        if ((activity.statusText != null) && !activity.statusText.equals(
                                activity.getString(R.string.no_track)))
                        {
                            activity.setTrackTitle("");
                        }

                        break;
                    case Preparing:
                        // While preparing, the title is taken directly from the service instead of
                        // waiting for a NOW_PLAYING_TEXT_CHANGED broadcast. Passing true shows the
                        // pause button, and position and label return to zero.
                        if (activity.audioService != null)
                        {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }

                        activity.updatePlayPauseButtons(true);

                        if ((activity.progressIndicator != null) && (activity.timeCurrentView != null))
                        {
                            activity.progressIndicator.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        if (activity.seekBar != null)
                        {
                            activity.seekBar.setProgress(0);
                        }

                        activity.setTimeCurrent("0:00");

                        break;
                    case Playing:

                        // bindSeekBar re-reads the duration and position from the service. When
                        // the service is playing, it also schedules progressRunnable one second
                        // later.
                        activity.bindSeekBar();
                        activity.updatePlayPauseButtons(true);

                        if ((activity.progressIndicator != null) && (activity.timeCurrentView != null))
                        {
                            activity.progressIndicator.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        break;
                    // Only this case starts the progress indicator. The other three named states
                    // stop it, so it runs only while paused.
                    case Paused:
                        
                        activity.updatePlayPauseButtons(false);

                        if (activity.progressIndicator != null)
                        {
                            activity.progressIndicator.start();
                        }

                        break;
                    default:
                        break;
                }

                // Rows are redrawn for every state name that parses, so the list shows the new
                // state.
                BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();

                if (listAdapter != null)
                {
                    listAdapter.notifyDataSetChanged();
                }
            }
            else if ("com.weldenia.fayrouz2016.broadcast.POSITION_CHANGED".equals(action))
            {
                // Position updates are dropped while the seek bar is null, which is the case from
                // onStop until the next lookup. The same value sets the bar's progress and,
                // through TimeFormatter, the time label. A missing extra gives 0, which puts the
                // bar at the start.
                if (activity.seekBar != null)
                {
                    int serviceCurrent = intent.getIntExtra("com.weldenia.fayrouz2016.extra.SEEK_POSITION", 0);
                    
                    activity.seekBar.setProgress(serviceCurrent);
                    activity.setTimeCurrent(TimeFormatter.format(serviceCurrent));
                }
            }
            else if ("com.weldenia.fayrouz2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String value = intent.getStringExtra("com.weldenia.fayrouz2016.extra.NOW_PLAYING_TEXT");

                // Null or empty text shows the no_track placeholder instead of a blank title.
                if ((value == null) || (value.length() == 0))
                {
                    value = activity.getString(R.string.no_track);
                }
                else if (activity.audioService != null)
                {
                    // Keep the title cleared while playback is stopped
                    PlayerState playerState = activity.audioService.getState();

                    // Example: while stopped with the placeholder showing, the new text replaces
                    // it; while stopped with any other title, including a null one, the title is
                    // blanked.
                    if ((playerState == PlayerState.Stopped) &&
                        (activity.statusText != null) && !activity.statusText.equals(
                                activity.getString(R.string.no_track)))
                    {
                        value = "";
                    }
                }
 
                activity.setTrackTitle(value);
            }
            else if ("com.weldenia.fayrouz2016.broadcast.TRACK_CHANGED".equals(action))
            {
                // Nothing to do here
            }
            else if ("com.weldenia.fayrouz2016.broadcast.ERROR".equals(action))
            {
                String errorMessage = intent.getStringExtra("com.weldenia.fayrouz2016.extra.ERROR_MESSAGE");

                // An error with no message leaves the current title in place.
                if (errorMessage != null)
                {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
