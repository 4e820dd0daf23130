/*
 * Listens for playback broadcasts for Audio95641 and mirrors them onto its controls, but only
 * while the service holds that activity's playlist. State changes update the play/pause buttons,
 * the blinking time and the title, then redraw the list rows. Position changes move the seek bar
 * and the time label. Now-playing text and error messages go to the title. The activity registers
 * this receiver in onStart and unregisters it in onStop, so it runs only between those calls.
 */
package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio95641$AudioServiceReceiver extends BroadcastReceiver {

    final Audio95641 activity;

    public Audio95641$AudioServiceReceiver(Audio95641 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action;
        Audio95641 audioActivity;

        audioActivity = activity;
        action = intent.getAction();
        // Every broadcast is ignored unless the service's playlist isSameAs this activity's, so
        // another list playing in the service leaves this screen unchanged.
        if (audioActivity.isPlayingPlaylist()) {
            if ("com.weldenia.fayrouz2016.broadcast.STATE_CHANGED".equals(action)) {
           	    String playerStateString;
           	    PlayerState playerState;

           	    playerStateString = intent.getStringExtra("com.weldenia.fayrouz2016.extra.STATE");
           	    intent.getIntExtra("com.weldenia.fayrouz2016.extra.PLAYER_TYPE", 0);

           	    // A missing or unknown state name is ignored.
           	    try {
           	    	playerState = PlayerState.valueOf(playerStateString);
           	    } catch (IllegalArgumentException | NullPointerException e) {
           	    	return;
           	    }
           	    switch (playerState) {
           	    // Preparing shows the service's now-playing text and the pause button, stops the
           	    // blinking, and puts the bar at zero with a steady 0:00.
           	    case Preparing:
           		    if (audioActivity.audioService != null) {
                       audioActivity.setTrackTitle(audioActivity.audioService.getNowPlayingText());
           		    }
           		    Audio95641.showPlayPauseButtons(audioActivity, true);
           		    Audio95641.stopTimeBlinking(audioActivity);
                    if (audioActivity.seekBar != null) {
                        audioActivity.seekBar.setProgress(0);
                    }
           		    audioActivity.setCurrentTime("0:00");
           		    break;
           	    // Playing re-reads duration and position through updateSeekBar, which also
           	    // schedules the next progress update while the service plays.
           	    case Playing:
           	        Audio95641.isSeekBarRefreshEnabled();
                    audioActivity.updateSeekBar();
                    Audio95641.showPlayPauseButtons(audioActivity, true);
                    Audio95641.stopTimeBlinking(audioActivity);
           		    break;
           	    // Paused shows the play button and starts the blinking time, the only state that
           	    // starts it.
           	    case Paused:
                   Audio95641.showPlayPauseButtons(audioActivity, false);
                   Audio95641.startTimeBlinking(audioActivity);
           		   break;
           	    // Stopped zeroes the bar and clears the title, unless statusText is unset or
           	    // already shows the no_track text.
           	    case Stopped:
           	        Audio95641.resetSeekBar(audioActivity);
                    Audio95641.showPlayPauseButtons(audioActivity, false);
                    Audio95641.stopTimeBlinking(audioActivity);
           		    if ((audioActivity.statusText != null) && !audioActivity.statusText.equals(audioActivity.getString(R.string.no_track))) {
           		    	audioActivity.setTrackTitle("");
           		    }
           		    break;
           	    default:
           		    break;
           	    }
           	    // Rows are redrawn after every recognised state, including states the switch
           	    // passes over.
           	    BaseAdapter listAdapter;
           	    listAdapter = (BaseAdapter) audioActivity.getListAdapter();
           	    if (listAdapter != null) {
           	    	listAdapter.notifyDataSetChanged();
           	    }
            } else if ("com.weldenia.fayrouz2016.broadcast.POSITION_CHANGED".equals(action)) {
                // Position broadcasts are dropped while the seek bar is null, as it is after
                // onStop. Otherwise the bar and the time label follow the SEEK_POSITION extra,
                // which is 0 when the extra is missing.
                if (audioActivity.seekBar != null) {
                	int position = intent.getIntExtra(
                		"com.weldenia.fayrouz2016.extra.SEEK_POSITION",
                		0
                	);
                    audioActivity.seekBar.setProgress(position);
                    audioActivity.setCurrentTime(Audio95641.formatTime(position));
                } else {
                    Audio95641.isPositionFallbackEnabled();
                }
            } else if ("com.weldenia.fayrouz2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio95641.isNowPlayingRefreshEnabled();
           	    String text = intent.getStringExtra("com.weldenia.fayrouz2016.extra.NOW_PLAYING_TEXT");

           	    // Missing or empty text shows no_track. Non-empty text is blanked when the service
           	    // is stopped and the title is neither unset nor no_track, matching the Stopped
           	    // branch above.
           	    if ((text == null) || (text.length() == 0)) {
           		    text = audioActivity.getString(R.string.no_track);
           	    } else {
           	    	if (audioActivity.audioService != null) {
                       if (audioActivity.audioService.getState() == PlayerState.Stopped) {
                           if ((audioActivity.statusText != null) && !audioActivity.statusText.equals(audioActivity.getString(R.string.no_track))) {
                           	   text = "";
                           }
                       }
           	    	}
           	    }
           	    audioActivity.setTrackTitle(text);
            } else if ("com.weldenia.fayrouz2016.broadcast.TRACK_CHANGED".equals(action)) {
                // Do nothing with this.
            } else if ("com.weldenia.fayrouz2016.broadcast.ERROR".equals(action)) {
                String errorMessage;

                // An error broadcast replaces the title with its message; one without a message
                // changes nothing.
                errorMessage = intent.getStringExtra("com.weldenia.fayrouz2016.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    audioActivity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
