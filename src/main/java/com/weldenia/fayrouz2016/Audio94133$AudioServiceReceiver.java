/*
 * Turns the playback service's broadcasts into screen updates on the audio activity. State changes
 * set the play and pause buttons, the seek bar, the time label and the blink poller, then redraw
 * the list. Position broadcasts move the seek bar and time, and now-playing text and error
 * broadcasts set the track title. Nothing happens unless the activity's list is the one the
 * service plays, as isPlayingPlaylist decides at each broadcast. The receiver reads and writes the
 * activity's package-private fields directly, which works because a receiver registered without a
 * handler runs onReceive on the main thread.
 */
package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio94133$AudioServiceReceiver extends BroadcastReceiver {

	final Audio94133 activity;

	public Audio94133$AudioServiceReceiver(Audio94133 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Checked once per broadcast; while the service plays another list, no field or view on
        // this screen changes, not even the title or the error text.
        if (activity.isPlayingPlaylist()) {
    		if ("com.weldenia.fayrouz2016.broadcast.STATE_CHANGED".equals(action)) {
    	        String playerStateString = (String)intent.getStringExtra("com.weldenia.fayrouz2016.extra.STATE");
    	        int audioPlayer = intent.getIntExtra("com.weldenia.fayrouz2016.extra.PLAYER_TYPE", 0);
    	       // A missing or unknown state name is ignored.
    	       PlayerState playerState;
    	       try {
    	       	playerState = PlayerState.valueOf(playerStateString);
    	       } catch (IllegalArgumentException | NullPointerException e) {
    	       	return;
    	       }
    	       switch(playerState) {
    	    	   case Preparing:
    	        		if (activity.audioService != null) {
    	        			activity.setTrackTitle(activity.audioService.getNowPlayingText());
    	        		}
    	                // Preparing passes true, so the pause button shows while the track loads;
    	                // this list is known to be playing because of the check above.
    	                activity.updatePlayPauseButtons(true);
                   
    	                // Stopping the poller alone could leave the time label in whatever state
    	                // the blink last set, so the label is forced visible whenever the blink
    	                // ends.
    	                if ((activity.updatePoller != null) && (activity.timeCurrentView != null)) {
    	                    activity.updatePoller.stop();
    	                    activity.timeCurrentView.setVisibility(View.VISIBLE);
    	                }
    	                if (activity.seekBar != null) {
    	                	// Preparing a track, so set seek position and time back to zero
    		            	activity.seekBar.setProgress(0);
    	            	}
    	            	activity.setTimeCurrent("0:00");
    	        		break;
    	   
    	    	   case Stopped:
    	           		// The seek bar is looked up again because onStop sets the field to null,
    	           		// and a stop broadcast can arrive before refreshSeekBar has run again.
    	           		if (activity.seekBar == null) {
	    	           		activity.seekBar =(SeekBar)activity.findViewById(R.id.seekbar);
    	           		}
	            		if (activity.seekBar != null) {
	            			// Stopping just resets seek position and time
	            			activity.seekBar.setProgress(0);
    	            	}
            			activity.setTimeCurrent("0:00");
    	                activity.updatePlayPauseButtons(false);
   	                
    	                if ((activity.updatePoller != null) && (activity.timeCurrentView != null)) {
    	                    activity.updatePoller.stop();
    	                    activity.timeCurrentView.setVisibility(View.VISIBLE);
    	                }
            			// The title is blanked only when it shows real text; a null status or the
            			// no-track placeholder is left on screen after a stop.
            			if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                			activity.setTrackTitle("");
            			}
    	        		break;
    	   
    	    	   case Playing:
    	        		// refreshSeekBar reloads the duration, position and change listener from
    	        		// the service and schedules the position updater, so no seek values are
    	        		// set here.
    	        		activity.refreshSeekBar();
    	        		activity.updatePlayPauseButtons(true);
   	                
    	                if ((activity.updatePoller != null) && (activity.timeCurrentView != null)) {
    	                    activity.updatePoller.stop();
    	                    activity.timeCurrentView.setVisibility(View.VISIBLE);
    	                }
    	        		break;
    	   
    	    	   case Paused:
    	                activity.updatePlayPauseButtons(false);
   	                
    	                // Paused starts the blinking; the other states stop it.
    	                if (activity.updatePoller != null) {
    	                    activity.updatePoller.start();
    	                }
    	        		break;
    	   
    	    	   default:
    	        		break;
    	    	}
		        // Runs after every state, including the default branch, so the list rows redraw
		        // against the new service state.
		        BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
		        if (listAdapter != null) {
			        listAdapter.notifyDataSetChanged();
		        }
    		}
    		else if ("com.weldenia.fayrouz2016.broadcast.POSITION_CHANGED".equals(action)) {
	    		// Without a seek bar, both the bar and the time label keep their old values; the
	    		// label is not updated on its own.
	    		if (activity.seekBar != null) {
	    	        int seekPosition = intent.getIntExtra("com.weldenia.fayrouz2016.extra.SEEK_POSITION", 0);
	
	            	activity.seekBar.setProgress(seekPosition);
        			activity.setTimeCurrent(TimeFormatter.format(seekPosition));
    			}
    		}
    	    else if ("com.weldenia.fayrouz2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
    	        String nowPlayingText = (String)intent.getStringExtra("com.weldenia.fayrouz2016.extra.NOW_PLAYING_TEXT");
    	        // Missing or empty text becomes the no-track string, so the title is never left
    	        // blank by this broadcast alone.
    	        if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
    	        	nowPlayingText = activity.getString(R.string.no_track);
    	        }
    	        else {
    	        	// Example: service Stopped and the title showing a track name, so new text
    	        	// becomes an empty title, matching the Stopped branch; with the placeholder
    	        	// showing, the new text is used as is.
    	        	if ((activity.audioService != null) && (activity.audioService.getState() == PlayerState.Stopped)) {
        			if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
        				nowPlayingText = "";
        			}
    	        	}
    	        }
                activity.setTrackTitle(nowPlayingText);
    	    }
    	    else if ("com.weldenia.fayrouz2016.broadcast.ERROR".equals(action)) {
    	        String errorMessage = (String)intent.getStringExtra("com.weldenia.fayrouz2016.extra.ERROR_MESSAGE");
    	        // A missing message leaves the current title unchanged.
    	        if (errorMessage != null) {
    	            activity.setTrackTitle(errorMessage);
    	        }
    	    }
        }
	}

}
