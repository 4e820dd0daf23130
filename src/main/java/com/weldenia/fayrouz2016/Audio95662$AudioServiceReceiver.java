/*
 * Turns the player service's broadcasts into updates of the Audio95662 screen, but only while the
 * screen's playlist is the one the service holds, as isPlayingPlaylist decides. STATE_CHANGED
 * parses the state name, adjusts the title, play and pause buttons, seek bar, time label and
 * progress controller, then tells the list adapter to redraw its rows. POSITION_CHANGED moves the
 * seek bar and time text, while NOW_PLAYING_TEXT_CHANGED and ERROR replace the title. It writes
 * straight into the activity's package-private fields; the activity creates and registers it in
 * onStart and unregisters it in onStop.
 */
package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio95662$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio95662 activity;

	public Audio95662$AudioServiceReceiver(Audio95662 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		final String action = intent.getAction();

		// Broadcasts are dropped whole while the service holds another playlist, so this screen's
		// controls never follow that playlist's track.
		if(activity.isPlayingPlaylist())
		{
			if("com.weldenia.fayrouz2016.broadcast.STATE_CHANGED".equals(action))
			{
				String extra = intent.getStringExtra("com.weldenia.fayrouz2016.extra.STATE");
				int type = intent.getIntExtra("com.weldenia.fayrouz2016.extra.PLAYER_TYPE", 0);

				// A missing or unknown state name is ignored.
				PlayerState state;
				try
				{
					state = PlayerState.valueOf(extra);
				}
				catch (IllegalArgumentException | NullPointerException e)
				{
					return;
				}

				switch(state)
				{
					// Preparing resets the display for a fresh track: title from the service,
					// pause button, visible time label, seek bar and clock at zero.
					case Preparing:
					{
						if(activity.audioService != null)
						{
							String title = activity.audioService.getNowPlayingText();
							activity.setTrackTitle(title);
						}

						activity.updatePlayButtons(true);

						if(activity.progressController != null && activity.timeCurrent != null)
						{
							activity.progressController.stop();
							activity.timeCurrent.setVisibility(View.VISIBLE);
						}

						if(activity.seekBar != null)
						{
							activity.seekBar.setProgress(0);
						}

						activity.setTimeCurrent("0:00");
						break;
					}

					case Stopped:
					{
						// onStop nulls seekBar, so the view is looked up again before use.
						if(activity.seekBar == null)
						{
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						}

						if(activity.seekBar != null)
						{
							activity.seekBar.setProgress(0);
						}

						activity.setTimeCurrent("0:00");
						activity.updatePlayButtons(false);

						if(activity.progressController != null && activity.timeCurrent != null)
						{
							activity.progressController.stop();
							activity.timeCurrent.setVisibility(View.VISIBLE);
						}

						// The title is blanked unless it already reads the no_track text, which is
						// left in place.
						if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
						{
							activity.setTrackTitle("");
						}

						break;
					}

					case Playing:
					{
						// updateSeekBar reloads duration and position from the service and
						// schedules the seek updater.
						activity.updateSeekBar();
						activity.updatePlayButtons(true);

						if (activity.progressController != null && activity.timeCurrent != null) {
							activity.progressController.stop();
							activity.timeCurrent.setVisibility(View.VISIBLE);
						}

						break;
					}

					case Paused:
					{
						// Starting the controller on pause pairs with the stop calls above, which
						// also force the time label back to visible.
						activity.updatePlayButtons(false);

						if(activity.progressController != null)
						{
							activity.progressController.start();
						}

						break;
					}

					default:
						break;
				}

				// The list adapter must be a BaseAdapter for this cast; redrawing lets rows show
				// the new player state.
				final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

				if(adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if("com.weldenia.fayrouz2016.broadcast.POSITION_CHANGED".equals(action))
			{
				if(activity.seekBar != null)
				{
					// The position uses the unit of the seek bar maximum, which updateSeekBar
					// takes from the service duration; a missing extra gives 0.
					final int position = intent.getIntExtra("com.weldenia.fayrouz2016.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeCurrent(TimeFormatter.format(position));
				}
				else
				{
					final Audio95662 activity = this.activity;
				}
			}
			else if("com.weldenia.fayrouz2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				final Audio95662 activity = this.activity;
				String title = intent.getStringExtra("com.weldenia.fayrouz2016.extra.NOW_PLAYING_TEXT");

				// Example: an empty text shows no_track; with the service Stopped and a title
				// other than no_track on screen, any new text becomes "" instead.
				if(title == null || title.length() == 0)
				{
					title = activity.getString(R.string.no_track);
				}
				else if(activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))))
				{
					title = "";
				}

				activity.setTrackTitle(title);
			}
			else if("com.weldenia.fayrouz2016.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if("com.weldenia.fayrouz2016.broadcast.ERROR".equals(action))
			{
				String title = intent.getStringExtra("com.weldenia.fayrouz2016.extra.ERROR_MESSAGE");

				if(title != null)
				{
					activity.setTrackTitle(title);
				}
			}
		}
	}
}
