/*
 * Turns playback-service broadcasts into updates of the owning Audio95539 screen: track title,
 * play and pause buttons, seek bar, current-time label and list rows. A broadcast is ignored
 * unless the activity is playing from its own playlist, so events about another list never touch
 * this screen. STATE_CHANGED maps its state extra to a PlayerState that drives the buttons and the
 * progress ticker. POSITION_CHANGED moves the seek bar, and the now-playing-text and error
 * broadcasts set the title.
 */
package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio95539$AudioServiceReceiver extends BroadcastReceiver {
	final Audio95539 activity;
	
	public Audio95539$AudioServiceReceiver(final Audio95539 activity2) {
		activity =
	       activity2;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		
		final String action = intent.getAction();
		
		// isPlayingFromPlaylist is false while the service is unbound or no playlist is loaded, so
		// early broadcasts are dropped as well.
		if (activity.isPlayingFromPlaylist()) {
		
			if ("com.weldenia.fayrouz2016.broadcast.STATE_CHANGED".equals(action)) {
				
	            final String state = 
	               intent.getStringExtra("com.weldenia.fayrouz2016.extra.STATE");

				final int playerType = 
					intent.getIntExtra("com.weldenia.fayrouz2016.extra.PLAYER_TYPE", 0);
	            	
                // A missing or unknown state name is ignored.
                PlayerState playerState;
                // valueOf throws NullPointerException for a missing name and
                // IllegalArgumentException for an unknown one, and returning here also skips the
                // row redraw below.
                try {
                    playerState = PlayerState.valueOf(state);
                } catch (IllegalArgumentException | NullPointerException e) {
                    return;
                }
                switch (playerState) {

                	// While a track prepares, the title comes straight from the service and the
                	// position shows 0:00. The pause button is shown because
                	// setPlayPauseVisibility receives true.
                	case Preparing: {
                		if (activity.playbackService != null) {
                			
                			activity.setTrackTitle(activity.playbackService.getNowPlayingText());
                		}

                		Audio95539.setPlayPauseVisibility(activity, true);

                		Audio95539.stopProgressTicker(activity);

                        if (activity.seekBar != null) {
        	
                        	activity.seekBar.setProgress(0);
                        }
		
                        activity.setCurrentTime("0:00");
                		break;
                	}
            	
                    // resetSeekBar looks the bar up itself, so the position resets even before
                    // refreshSeekBar has run. The title is cleared only when it is not already the
                    // no-track string, which keeps that placeholder.
                    case Stopped: {
                    	Audio95539.resetSeekBar(activity);

                        Audio95539.setPlayPauseVisibility(activity, false);

                        Audio95539.stopProgressTicker(activity);
                        
                        if (activity.statusText != null &&
        		        	!activity.statusText.equals(activity.getString(R.string.no_track))) {
        		
        	                activity.setTrackTitle("");
                        }
                        break;
                    }
        	
                    case Playing: {	                
                    	Audio95539.traceSeekBarRefresh();

                        // set maximum value for seek bar (this is called
                        // when track has started playing or prepared)
                		activity.refreshSeekBar();	                    	

                        Audio95539.setPlayPauseVisibility(activity, true);

                        // Playing stops the ticker and Paused starts it, so the ticker runs only
                        // while paused.
                        Audio95539.stopProgressTicker(activity);
                        break;	            		
                	}
                    
        	        case Paused: {
                        Audio95539.setPlayPauseVisibility(activity, false);

                        Audio95539.startProgressTicker(activity);
                        break;
                	}

                    default:
                        break;
                }

                // Rows are redrawn after every handled state. A null adapter is skipped.
                final BaseAdapter listAdapter =
                    (BaseAdapter)activity.getListAdapter();
                if (listAdapter != null) {
            	
                    listAdapter.notifyDataSetChanged();
                }
			} else if ("com.weldenia.fayrouz2016.broadcast.POSITION_CHANGED".equals(action)) {            
	            // Before the seek bar field has been set by refreshSeekBar or resetSeekBar,
	            // position broadcasts are dropped.
	            if (activity.seekBar != null) {
		            
	                final int seekPosition =
	                    intent.getIntExtra("com.weldenia.fayrouz2016.extra.SEEK_POSITION", 0);
	                activity.seekBar.setProgress(seekPosition);
	                
	                final String time =
	                    Audio95539.formatTime(seekPosition);
	                activity.setCurrentTime(time);
	            } else {

	            	Audio95539.traceMissingSeekBar();
	            }
			} else if ("com.weldenia.fayrouz2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Audio95539.traceNowPlayingText();

	            String text = 
	                intent.getStringExtra("com.weldenia.fayrouz2016.extra.NOW_PLAYING_TEXT");
	            // Empty or missing text shows the no-track string. Otherwise, if the service is
	            // stopped and the current title is not that string, the title is blanked rather
	            // than showing the new text.
	            if (text == null || text.length() == 0) {
	                
	                text = activity.getString(R.string.no_track);
	            } else if (activity.playbackService != null) {
	
	                final PlayerState state = 
	                    activity.playbackService.getState();
	            
	                if (state == PlayerState.Stopped) {

	                    if (activity.statusText != null && 
	                    	!activity.statusText.equals(activity.getString(R.string.no_track))) {
	                    
	                        text = "";
	                    }            
	                }
	            }
	            
                activity.setTrackTitle(text);
			} else if ("com.weldenia.fayrouz2016.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.weldenia.fayrouz2016.broadcast.ERROR".equals(action)) {
	            final String errorMessage =
	                intent.getStringExtra("com.weldenia.fayrouz2016.extra.ERROR_MESSAGE");
	            if (errorMessage != null) {

	                activity.setTrackTitle(errorMessage);
	            }
			}
		}
	}
}
