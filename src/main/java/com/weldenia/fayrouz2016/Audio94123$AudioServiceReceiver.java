/*
 * Turns player-service broadcasts into screen updates on the owning Audio94123. State changes
 * switch the play and pause buttons, the blinking time label and the seek bar. Position changes
 * move the seek bar and clock, and now-playing text or error broadcasts rewrite the track title.
 * Every broadcast is dropped unless the activity's playlist is the one the service is playing.
 * Audio94123.onStart builds and registers this receiver, and onStop unregisters it.
 */
package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio94123$AudioServiceReceiver extends BroadcastReceiver {
	final Audio94123 activity;
	
	public Audio94123$AudioServiceReceiver(Audio94123 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// isPlayingPlaylist is also false while audioService or playlist is still null, so
		// broadcasts that arrive before the service connects are ignored as well.
		if (activity.isPlayingPlaylist() == false) {
			// Don't care if it's not our playlist
			return;
		}
		if ("com.weldenia.fayrouz2016.broadcast.STATE_CHANGED".equals(action)) {
			String stateName = intent.getStringExtra("com.weldenia.fayrouz2016.extra.STATE");
			int playerType = intent.getIntExtra("com.weldenia.fayrouz2016.extra.PLAYER_TYPE", 0); 
			if (stateName == null) {
				return;
			}
			PlayerState state;
			// A missing or unrecognised state name ends handling quietly, because valueOf throws
			// IllegalArgumentException for any name that matches no constant.
			try {
				state = PlayerState.valueOf(stateName);
			}
			catch (IllegalArgumentException e) {
				return;
			}
			switch (state) {
			// A new track is starting. Show its title, show pause instead of play (the playlist
			// check above makes the button test pass), keep the time label lit, and zero both the
			// seek bar and the clock.
			case Preparing:
				if (activity.audioService != null) {
					activity.setTrackTitle(activity.audioService.getNowPlayingText());
				}
				Audio94123.refreshPlayButtons(activity, true);
				Audio94123.stopTimeBlinking(activity);
				if (activity.seekBar != null) {
					activity.seekBar.setProgress(0); 
				}
				activity.setCurrentTime("0:00");
				break;
			case Stopped:
				Audio94123.resetSeekBar(activity);
				Audio94123.refreshPlayButtons(activity, false);
				Audio94123.stopTimeBlinking(activity);
				// The title is blanked only when it shows something other than the no-track text,
				// so that placeholder survives a stop.
				if (activity.statusText != null && ! activity.statusText.equals(activity.getString(R.string.no_track))) {
					activity.setTrackTitle("");
				}
				break;
			case Playing:
				Audio94123.playbackFlag();
				// updateSeekBar re-reads duration and position from the service and, while it
				// plays, schedules progressUpdater one second later.
				activity.updateSeekBar();
				Audio94123.refreshPlayButtons(activity, true);
				Audio94123.stopTimeBlinking(activity);
				break;
			case Paused:
				// Paused shows the play button and starts playbackTimer, which makes the time
				// label blink.
				Audio94123.refreshPlayButtons(activity, false);
				Audio94123.startTimeBlinking(activity);
				break;
			default:
				break;
			}
			// After any recognised state the adapter is told its data changed, so the rows are
			// redrawn against the new service state.
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		else if ("com.weldenia.fayrouz2016.broadcast.POSITION_CHANGED".equals(action)) {
			// onStop sets seekBar to null, so position broadcasts that arrive after the activity
			// stops change nothing on screen.
			if (activity.seekBar != null) {
				// A missing extra reads as 0, which moves the bar to the start and sets the clock
				// to formatTime(0).
				int progress = intent.getIntExtra("com.weldenia.fayrouz2016.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(progress);
				activity.setCurrentTime(Audio94123.formatTime(progress));
			}
			else {
				Audio94123.seekFlag();
			}
		}
		else if ("com.weldenia.fayrouz2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			Audio94123.titleFlag();
			String newTitle = intent.getStringExtra("com.weldenia.fayrouz2016.extra.NOW_PLAYING_TEXT");
			// An empty or missing title falls back to the no-track string. A real title is
			// replaced by an empty one while the service is Stopped, unless the label already
			// shows the no-track text, which matches the Stopped branch above.
			if (newTitle == null || newTitle.length() == 0) {
				newTitle = activity.getString(R.string.no_track);
			}
			else {
				if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
					if (activity.statusText != null && ! activity.statusText.equals(activity.getString(R.string.no_track))) {
						newTitle = "";
					}
				}
			}
			activity.setTrackTitle(newTitle);
		}
		else if ("com.weldenia.fayrouz2016.broadcast.TRACK_CHANGED".equals(action)) {
		}
		else if ("com.weldenia.fayrouz2016.broadcast.ERROR".equals(action)) {
			String errorMessage = intent.getStringExtra("com.weldenia.fayrouz2016.extra.ERROR_MESSAGE");
			// A broadcast without a message leaves the current title as it is.
			if (errorMessage != null) {
				activity.setTrackTitle(errorMessage);
			}
		}
	}
}
