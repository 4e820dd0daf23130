/*
 * Turns player-service broadcasts into updates of the Audio95658 screen: the play and pause
 * buttons, seek bar, elapsed time, track title and list rows. Each broadcast is dropped unless
 * isPlayingPlaylist holds, meaning the service is bound and is playing the activity's own
 * playlist. The activity registers this receiver in onStart for the state, position, now-playing
 * text, track-change and error actions, and unregisters it in onStop. It reads and writes the
 * activity's package-visible fields directly and calls its static helpers.
 */
package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio95658$AudioServiceReceiver extends
    	BroadcastReceiver {
		
    	/**
    	 * The activity whose fields and static helpers every branch uses; it is set once in the
    	 * constructor.
    	 */
    	final Audio95658 activity;
    	
		public Audio95658$AudioServiceReceiver(Audio95658 activity) {
			super();
			this.activity = activity;
		}
    	
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts that arrive before binding (audioService null), or that concern another
			// playlist, stop here because isPlayingPlaylist needs both a bound service and a
			// matching playlist.
			if (activity.isPlayingPlaylist()) {
				if ("com.weldenia.fayrouz2016.broadcast.STATE_CHANGED".equals(action)) {
					String playerStateStr = intent.getStringExtra(
						"com.weldenia.fayrouz2016.extra.STATE");
					int playerType = intent.getIntExtra(
						"com.weldenia.fayrouz2016.extra.PLAYER_TYPE", 
						0);
					// A missing or unknown state name is ignored.
					PlayerState playerState;
					try {
						playerState = PlayerState.valueOf(playerStateStr);
					} catch (IllegalArgumentException | NullPointerException e) {
						return;
					}
					// Preparing and Playing show the pause button, while Paused and Stopped show
					// play. Only Paused starts the progress timer, and every other state stops it.
					switch (playerState) {
						// A new track is being prepared: the service's now-playing text becomes
						// the title, and the bar and clock are zeroed before any duration is
						// known.
						case Preparing:
							if (activity.audioService != null) {
						    	activity.setTrackTitle(activity.audioService.getNowPlayingText());
							}
						    Audio95658.setPlayPauseState(activity, true);
						    Audio95658.stopProgressTimer(activity);
						    if (activity.seekBar != null) {
						    	activity.seekBar.setProgress(0);
						    }
			        	    activity.setCurrentTime("0:00");
							break;
						case Playing:
			            	// updateSeekBar reads the duration and position again from the service
			            	// and, while playing, posts the one-second seek updater.
			            	activity.updateSeekBar();
			            	Audio95658.setPlayPauseState(activity, true);
			            	Audio95658.stopProgressTimer(activity);
			     		    break;
			        	case Paused: 
			        		Audio95658.setPlayPauseState(activity, false);
			        		Audio95658.startProgressTimer(activity);
			        		break;
			        	case Stopped: 
			        		Audio95658.resetSeekBar(activity);
			        		Audio95658.setPlayPauseState(activity, false);
			        		Audio95658.stopProgressTimer(activity);
			        		// On stop the title is cleared unless it already shows the no-track
			        		// string, so that placeholder stays visible.
			        		if (activity.statusText != null
			        		    && !activity.statusText.equals(activity.getString(R.string.no_track))) {
			        			activity.setTrackTitle("");
			        		}
				    	    break;
				    	default:
				    		break;
			        }
					// Rows are redrawn after every state change so that rows depending on player
					// state stay current. The cast requires the list adapter to be a BaseAdapter.
					BaseAdapter adapter = (BaseAdapter)
						activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.weldenia.fayrouz2016.broadcast.POSITION_CHANGED".equals(action)) {
					// A position update is dropped while seekBar is null, for example after onStop
					// has cleared it and before updateSeekBar finds it again.
					if (activity.seekBar != null) {
						int position = intent.getIntExtra(
							"com.weldenia.fayrouz2016.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(position);
				    	activity.setCurrentTime(
							Audio95658.formatTime(position));
					}
				} else if ("com.weldenia.fayrouz2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String trackTitle; 
					trackTitle = intent.getStringExtra(
						"com.weldenia.fayrouz2016.extra.NOW_PLAYING_TEXT");
					
					// Missing or empty text shows the no-track string. Non-empty text is blanked
					// while the service is Stopped and the title is not already the no-track
					// string, matching the Stopped branch above.
					if (trackTitle == null || trackTitle.length() == 0) {
						trackTitle = activity.getString(R.string.no_track);
					} else if (activity.audioService != null 
						&& activity.audioService.getState() == PlayerState.Stopped
						&& activity.statusText != null
						&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						trackTitle = ""; 
						
					}
					// The title is updated through setTrackTitle, which also stores it in
					// statusText.
					activity.setTrackTitle(trackTitle);
					
				} else if (!"com.weldenia.fayrouz2016.broadcast.TRACK_CHANGED".equals(action)
					&& "com.weldenia.fayrouz2016.broadcast.ERROR".equals(action)) {
					// A TRACK_CHANGED broadcast matches no branch and changes nothing. An ERROR
					// broadcast that carries a message replaces the title with that message.
					String error =
						intent.getStringExtra("com.weldenia.fayrouz2016.extra.ERROR_MESSAGE");
					if (error != null) {
						activity.setTrackTitle(error);
					}
				}
			}
		}
    }
