/*
 * Turns the audio service's broadcasts into updates of the player screen's controls. A broadcast
 * is dropped unless the service is bound and holds the screen's own playlist, so a list played
 * from elsewhere does not move these controls. A state change resets or refreshes the seek bar,
 * time label, play and pause buttons, the paused-state timer and the title, then redraws the rows.
 * Position, now-playing text and error broadcasts each touch only one or two views. It reads and
 * writes the activity's package-visible fields directly, on the main thread where registered
 * receivers run.
 */
package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio94121$AudioServiceReceiver extends BroadcastReceiver {
    
    /**
     * The screen whose views this receiver drives; onStart creates the receiver with it.
     */
    final Audio94121 activity;

    public Audio94121$AudioServiceReceiver(Audio94121 activity) {
    	this.activity = activity;
    	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

        // isPlayingCurrentPlaylist is false while the service is unbound or holds another
        // playlist, and then every branch below is skipped.
        if (activity.isPlayingCurrentPlaylist()) {
        	if ("com.weldenia.fayrouz2016.broadcast.STATE_CHANGED".equals(action)) {
        		String state =
					intent
						.getStringExtra("com.weldenia.fayrouz2016.extra.STATE");
        		intent.getIntExtra("com.weldenia.fayrouz2016.extra.PLAYER_TYPE", 0);
        		// A missing or unknown state name is ignored.
        		PlayerState playerState;
        		try {
        			playerState = PlayerState.valueOf(state);
        		} catch (IllegalArgumentException | NullPointerException e) {
        			return;
        		}
        		switch (playerState) {
        		case Stopped:
                    // onStop clears seekBar, so it is looked up again here; the view may still be
                    // absent, hence the second check.
                    if (activity.seekBar == null) {
                    	activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        				}
        			if (activity.seekBar != null) {
        				activity.seekBar.setProgress(0);
        				}
                    activity.setCurrentTimeText("0:00");
                    activity.updatePlayPauseButtons(false);
                    // Stopping the timer and forcing the label visible leaves the time shown,
                    // whatever the timer last did to it.
                    if (activity.progressTimer != null && activity.currentTimeView != null) {
                    	activity.progressTimer.stop();
                    	activity.currentTimeView.setVisibility(View.VISIBLE);
                    	}
                    // The title is cleared only when it holds a track name; the no-track text
                    // stays, and a null title is left as it is.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    	activity.setTrackTitle("");
                    	}
                    break;
                    
        		case Preparing:
        			// Preparing already shows the service's now-playing text and the pause button,
        			// and zeroes the position, before any Playing broadcast arrives.
        			if (activity.audioService != null) {
        				activity.setTrackTitle(activity.audioService.getNowPlayingText());
        				}
        			
        			activity.updatePlayPauseButtons(true);
        			if (activity.progressTimer != null && activity.currentTimeView != null) {
        				activity.progressTimer.stop();
        				activity.currentTimeView.setVisibility(View.VISIBLE);
    	            	}
        			if (activity.seekBar != null) {
        				activity.seekBar.setProgress(0);
        				}
                   activity.setCurrentTimeText("0:00");
        			break;
        			
        		// Only Paused starts the timer; Stopped, Preparing and Playing stop it.
        		case Paused:
        			activity.updatePlayPauseButtons(false);
        			if (activity.progressTimer != null) {
        				activity.progressTimer.start();
        				}
        			break;
        			
        		case Playing:
        			// updatePlaybackUi reloads duration and position from the service and
        			// schedules the progress tick.
        			activity.updatePlaybackUi();
        			activity.updatePlayPauseButtons(true);
        			if (activity.progressTimer != null && activity.currentTimeView != null) {
        				activity.progressTimer.stop();
        				activity.currentTimeView.setVisibility(View.VISIBLE);
    	            	}
        			break;
        			
        		default:
        			break;
					}
        		// Rows show the per-track state, so the list is redrawn after each parsed state;
        		// an unparsed state has already returned above.
        		BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
        		if (adapter != null) {
        			adapter.notifyDataSetChanged();
        			}
        		
        	} else if ("com.weldenia.fayrouz2016.broadcast.POSITION_CHANGED".equals(action)) {
        		// Positions that arrive before the seek bar has been found are dropped; the next
        		// updatePlaybackUi reads the position from the service instead.
        		if (activity.seekBar != null) {
        			int position = intent.getIntExtra("com.weldenia.fayrouz2016.extra.SEEK_POSITION", 0);
        			activity.seekBar.setProgress(position);
        			activity.setCurrentTimeText(TimeFormatter.format(position));
    	        }

        	} else if ("com.weldenia.fayrouz2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        		String text =
					intent
						.getStringExtra("com.weldenia.fayrouz2016.extra.NOW_PLAYING_TEXT");
        		// Empty or missing text shows the no-track string. When the service is stopped and
        		// the title still names a track, for example statusText "Song A", the title is
        		// blanked; if it already reads the no-track string, the incoming text is shown.
        		if (text == null || text.length() == 0) {
            		text = activity.getString(R.string.no_track);
            	} else if (activity.audioService != null
            			&& activity.audioService.getState() == PlayerState.Stopped) {
            		if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
            			text = "";
            			}
            		}
        		activity.setTrackTitle(text);
        		
        	} else if ("com.weldenia.fayrouz2016.broadcast.TRACK_CHANGED".equals(action)) {
        	} else if ("com.weldenia.fayrouz2016.broadcast.ERROR".equals(action)) {
    			// An error without a message leaves the title as it is.
    			String mess = intent.getStringExtra("com.weldenia.fayrouz2016.extra.ERROR_MESSAGE");
    			if (mess != null) {
    				activity.setTrackTitle(mess);
    			}
        	}
        }
	}
}
