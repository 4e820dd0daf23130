/*
 * Turns playback service broadcasts into updates of the Audio95647 screen. State changes drive the
 * play and pause buttons, seek bar, elapsed time and title; position broadcasts move the seek bar;
 * text and error broadcasts replace the title. It reads and writes the activity's package-visible
 * fields directly. Every broadcast is ignored unless the service holds the activity's own
 * playlist.
 */
package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio95647$AudioServiceReceiver extends BroadcastReceiver {
	final Audio95647 activity;

	public Audio95647$AudioServiceReceiver(Audio95647 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Every action, errors included, is dropped while the service holds a playlist that
		// isSameAs does not match with activity.playlist.
		boolean isPlaying = activity.isPlayingOwnPlaylist();
		if (isPlaying) {
			// state changed
			if ("com.weldenia.fayrouz2016.broadcast.STATE_CHANGED".equals(action)) {
				String extra = intent
						.getStringExtra("com.weldenia.fayrouz2016.extra.STATE");
				intent.getIntExtra(
						"com.weldenia.fayrouz2016.extra.PLAYER_TYPE",
						0);
				// A missing or unknown state name is ignored.
				PlayerState state;
				try {
					state = PlayerState.valueOf(extra);
				} catch (IllegalArgumentException | NullPointerException e) {
					return;
				}
				switch (state) {
					// Playing shows the pause button and calls stop on loadingIndicator. The
					// indicator is touched only when timeCurrentView has also been looked up,
					// because both change together.
					case Playing:
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						if (activity.loadingIndicator != null
								&& activity.timeCurrentView != null) {
							activity.loadingIndicator.stop();
							activity.timeCurrentView
									.setVisibility(View.VISIBLE);
						}
						break;

					// Paused shows the play button and calls start on loadingIndicator, the same
					// step PlaylistManagerReceiver takes when a loaded playlist finds the service
					// paused.
					case Paused:
						activity.updatePlayPauseButtons(false);
						if (activity.loadingIndicator != null) {
							activity.loadingIndicator.start();
						}
						break;

					// Preparing refreshes the title from the service and resets progress to 0 and
					// "0:00" before any position broadcast arrives.
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService
									.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						if (activity.loadingIndicator != null
								&& activity.timeCurrentView != null) {
							activity.loadingIndicator.stop();
							activity.timeCurrentView
									.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeCurrent("0:00");

						break;

					// seekBar may be null after onStop cleared it, so it is looked up again before
					// being reset.
					case Stopped:
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar) activity
									.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeCurrent("0:00");
						activity.updatePlayPauseButtons(false);
						if (activity.loadingIndicator != null
								&& activity.timeCurrentView != null) {
							activity.loadingIndicator.stop();
							activity.timeCurrentView
									.setVisibility(View.VISIBLE);
						}
						// The title is blanked only when it does not already show the no_track
						// text, so that message survives a stop.
						if ((activity.statusText != null)
								&& (!activity.statusText
								.equals(activity.getString(R.string.no_track)))) {
							activity.setTrackTitle("");
						}
						break;

					default:
						break;
				}

				// Every state that parses ends here, the default case included, so the list rows
				// are redrawn.
				BaseAdapter adapter = (BaseAdapter) activity
						.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.weldenia.fayrouz2016.broadcast.POSITION_CHANGED".equals(action)) {
				// Position updates are skipped while seekBar is null. The SEEK_POSITION extra, 0
				// when missing, sets both the bar progress and the formatted time, so it uses the
				// unit of the duration that updateSeekBar sets as the bar's max.
				if (activity.seekBar != null) {
					int time = intent
							.getIntExtra(
									"com.weldenia.fayrouz2016.extra.SEEK_POSITION",
									0);
					activity.seekBar.setProgress(time);
					activity.setTimeCurrent(TimeFormatter.format(time));
				}
			} else if ("com.weldenia.fayrouz2016.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String nowPlaying = intent
						.getStringExtra("com.weldenia.fayrouz2016.extra.NOW_PLAYING_TEXT");
				// A missing or empty text becomes no_track. Otherwise, while the service is
				// stopped and the title shows something other than no_track, the text is blanked,
				// which matches the Stopped case above.
				if ((nowPlaying == null) || (nowPlaying.length() == 0)) {
					nowPlaying = activity.getString(R.string.no_track);
				} else if (activity.audioService != null) {
					PlayerState state = activity.audioService.getState();
					boolean isStopped = state == PlayerState.Stopped;
					if (isStopped) {
						boolean setBlank = (activity.statusText != null)
								&& (!activity.statusText
								.equals(activity.getString(R.string.no_track)));
						if (setBlank) {
							nowPlaying = "";
						}
					}
				}
				activity.setTrackTitle(nowPlaying);
			} else if (!"com.weldenia.fayrouz2016.broadcast.TRACK_CHANGED".equals(action)
					&& "com.weldenia.fayrouz2016.broadcast.ERROR".equals(action)) {
				// TRACK_CHANGED has no branch, so only ERROR reaches here. A missing message
				// leaves the title as it was.
				String errorMsg = intent
						.getStringExtra("com.weldenia.fayrouz2016.extra.ERROR_MESSAGE");
				if (errorMsg != null) {
					activity.setTrackTitle(errorMsg);
				}
			}
		}
	}
}
