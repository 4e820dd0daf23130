/*
 * Activity that lists a bundled audio playlist and drives a bound player service by sending it
 * play, pause, stop, skip and rewind intents. onCreate builds the playlist straight from resource
 * arrays, or asks a playlist manager service for it; the manager's broadcasts, handled by
 * PlaylistManagerReceiver, then install it. onStart binds the player and registers three
 * receivers, and onStop saves the playlist, unbinds and unregisters them. Shuffle and repeat modes
 * are kept in shared preferences and copied onto both the activity's playlist and the service's.
 * Static bridges at the end let receivers and helpers reach private state.
 */
package com.weldenia.fayrouz2016;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

public class Audio95658 extends SherlockListActivity implements View.OnClickListener {

	private static boolean sFirstLaunch = true;
	
	/**
	 * Shared by every instance. onCreate asks it whether the action bar's home icon should act as
	 * up.
	 */
	private static HomeUpPolicy sActionBarStyler = new HomeUpPolicy();
	
	/**
	 * -1 means the theme is not yet resolved. onCreate looks it up once, and onStart, sharing and
	 * menu handling reuse the result.
	 */
	int themeId = -1;
	
	/**
	 * Read again from the podcast preferences on every onStart.
	 */
	private PlayerType streamType = PlayerType.STREAM;
	
	/**
	 * One toast reused by showToast, so a quick series of mode changes replaces the shown text
	 * rather than stacking new toasts.
	 */
	private Toast toast = null;
	
	/**
	 * Content view of the track-info dialog (id 2). onCreateDialog inflates it, onPrepareDialog
	 * fills it, and onSaveInstanceState reads its scroll offset.
	 */
	private View trackInfoView;
	
	/**
	 * Saved and restored with the instance state. When true, onCreate loads the cached playlist
	 * with a maximum age of 0.
	 */
	boolean showingTrackInfo;
	   
	/**
	 * Vertical scroll of the info dialog's scroll view. It is captured in onSaveInstanceState only
	 * while the dialog is showing.
	 */
	int trackInfoScrollY;
	
	/**
	 * The trackInfo strings feed the info dialog. onPrepareDialog hides each section whose value
	 * is null or empty, and applyTrackMetadata fills them from an item and its metadata.
	 */
	String trackInfoTitle;
	
	String trackInfoAlbum;

	String trackInfoArtist;
	
	String trackInfoYear;
	
	/**
	 * Multi-line stream status text built by applyTrackMetadata; it is empty when an item has no
	 * metadata.
	 */
	String trackInfoShoutcast;
	
	String trackInfoDescription;
	
	/**
	 * Cancelled with interruption and cleared in onStop.
	 */
	private CacheRefreshTask22 expandTask;
	
	/**
	 * The list's playlist. The playlist-manager receiver replaces it when a load or expansion
	 * finishes, and many methods compare it with the service's playlist through isSameAs to decide
	 * whether the service is playing it.
	 */
	Playlist playlist;
	
	/**
	 * Cleared through clearPendingLoadTask.
	 */
	PlaylistFile pendingLoadTask;
	
	/**
	 * Whether the track resources can be expanded through the playlist manager. When true, the
	 * playlist comes from the manager service, and onRestart and onStop reload and save it.
	 */
	private boolean playlistExpandable;
		
	/**
	 * Holds the list scroll state from onRestoreInstanceState until onResume applies it once and
	 * drops it.
	 */
	private Parcelable listState;
	
	/**
	 * Added to every list position to get a playlist index. Nothing assigns it, so it stays 0 and
	 * list positions equal playlist indexes.
	 */
	private int listOffset;
	
	/**
	 * Set in onRetainNonConfigurationInstance and reset in onPause.
	 */
	private boolean retainingConfig;
	
	/**
	 * The text views below are looked up on first use and cached. onStop clears trackTitleView and
	 * seekBar so that they are found again after a restart.
	 */
	TextView currentTimeView;
	
	private TextView totalTimeView;
	
	private TextView trackTitleView;
	
	/**
	 * The last text given to setTrackTitle, kept even when the title view is missing. It is saved
	 * with the instance state, and the receivers compare it with the no-track string.
	 */
	String statusText;
	
	private ImageView backgroundView;

	/**
	 * Exactly one of the play and pause buttons is visible at a time when both exist;
	 * updatePlayPauseButtons chooses which.
	 */
	private ImageButton playButton;
	
	private ImageButton pauseButton;
	
	SeekBar seekBar;
	
	/**
	 * Bound player service, or null before binding and after onDestroy. Almost every command
	 * checks it for null first.
	 */
	AudioService audioService;
	
	/**
	 * Optional cache service. While it is null, downloads and deletes go to AudioCacheService as
	 * started-service intents instead.
	 */
	AudioCacheService cacheService;
	
	boolean cacheServiceBound;
	
	/**
	 * Compared by hasNewHtml with a live stream's URI; when they match, the info dialog skips the
	 * metadata fetch.
	 */
	volatile String lastHtml;
	
	/**
	 * The item whose info the progress dialog (id 3) is fetching. It survives recreation through
	 * the saved bundle and is cleared once the result or a failure is posted.
	 */
	AudioItem pendingTrackItem;
	
	/**
	 * The running metadata task, replaced on each fetch and cancelled in onDestroy.
	 */
	TrackInfoTask trackInfoTask;
	
	/**
	 * Created with the thread that constructs the activity, so runnables posted from task
	 * callbacks run on the UI thread.
	 */
	private final Handler uiHandler = new Handler();
	
	/**
	 * Binding guards: onStart binds only when both flags are false, and onStop unbinds when either
	 * is true and then resets both.
	 */
	boolean serviceBound = false;
	
	private boolean serviceBinding = false;
	
	/**
	 * Feature switches for the context and options menu entries. All of them start true and
	 * nothing here changes them.
	 */
	private boolean ringtoneEnabled = true;
	
	private boolean notificationEnabled = true;
	
	private boolean alarmEnabled = true;
	
	private boolean shareEnabled = true;
	
	private boolean shareMenuEnabled = true;
	
	/**
	 * Set when the refresh spinner is requested before the refresh menu item exists;
	 * onCreateOptionsMenu then shows the spinner. It is saved across recreation.
	 */
	private boolean refreshPending;
	
	/**
	 * Whether the options menu keeps its refresh item. It is set when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	
	/**
	 * When true, the next updateListAdapter call made with a bound service may start track 0.
	 * onCreate resets it to false.
	 */
	boolean needsListRefresh;
	
	/**
	 * Started while playback is paused and stopped in the other states. Its callback is given this
	 * activity.
	 */
	ProgressTimer refreshIndicator = new ProgressTimer(new ProgressCallback(this));
	
	/**
	 * The refresh item found in onCreateOptionsMenu. It is null when the menu has no refresh
	 * entry, and spinner requests then wait in refreshPending.
	 */
	private MenuItem refreshMenuItem;
	
	/**
	 * Each receiver field is non-null exactly while that receiver is registered: onStart creates
	 * and registers it only when null, and onStop unregisters it and sets it back to null.
	 */
	private Audio95658$AudioServiceReceiver audioReceiver;
	
	private Audio95658$PlaylistManagerReceiver playlistReceiver;
	
	private Audio95658$SetRingtoneReceiver ringtoneReceiver;
	
	/**
	 * -1 until onCreate reads the rotation of the default display.
	 */
	private int displayRotation = -1;
		
	/**
	 * The connections are created once per activity, so unbindService receives the same instance
	 * that bindService used.
	 */
	private ServiceConnection playerConnection = new PlayerServiceConnection22(this);
	
	private ServiceConnection cacheConnection = new CacheServiceConnection22(this);
       
	/**
	 * Posted on the seek bar with a one-second delay while the service is playing.
	 */
	Runnable seekUpdater = new SeekUpdater(this);
	
	/**
	 * Builds the controls and list, restores the saved dialog and title state, obtains a playlist
	 * and records the display rotation. The playlist is requested from the manager when
	 * expandable, built from resources otherwise, or left alone while the manager is busy.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
                
    	// An inflated id of -1 leaves the inflated root's own id in place. If inflation gives no
    	// view, the stub is hidden.
    	ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
    	
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.music_controls);
    		musicControls.setInflatedId(-1);
    		View musicControlsView = musicControls.inflate();
    		
			if (musicControlsView == null) {
				musicControls.setVisibility(View.GONE);
			} else {
				TextView titleText = (TextView) musicControlsView.findViewById(R.id.track_title);
				
				if (titleText != null) {
					try {
						titleText.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default text color.
		        	}
				}
			}
    	}
		// Each control gets a listener only if the layout contains it, so layouts without some
		// controls still work.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton =
    		(ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton =
    		(ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}
        // Resolved only once; a value other than -1 is kept.
        if (themeId == -1) {
        	themeId = ActivityHelper.getThemeId(this);
        }
    	ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	ActivityHelper.setupActionBar(actionBar, false,
        		sActionBarStyler.shouldUseHomeAsUp(this, "classic"));
        	ActivityHelper.applyTheme(this, actionBar, themeId);
        }
    	ListView listView = getListView();
    	// A long press on a row opens the menu built in onCreateContextMenu.
    	registerForContextMenu(listView);
    	backgroundView = (ImageView) findViewById(R.id.background_image);
    	if (backgroundView != null) {
    		ImageLoader.loadImage(backgroundView, getResources(),
				R.drawable.audio95658_background_image);
    	}
    	// Restores the dialog and title state written by onSaveInstanceState. The list scroll
    	// state is restored separately in onRestoreInstanceState.
    	if (savedInstanceState != null) {
    		showingTrackInfo =
    			savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml =
    			savedInstanceState.getString("LastBad7Html");
			String logMessage = "got mLastBad7Html: " + lastHtml;
			pendingTrackItem =
				(AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
    		trackInfoTitle =
    			savedInstanceState.getString("TrackInfoTitle");
    		trackInfoAlbum =
    			savedInstanceState.getString("TrackInfoAlbum");
    		trackInfoArtist =
    			savedInstanceState.getString("TrackInfoArtist");
    		trackInfoYear =
        		savedInstanceState.getString("TrackInfoYear");
    		trackInfoShoutcast =
    			savedInstanceState.getString("TrackInfoShoutcast");
    		trackInfoDescription =
    			savedInstanceState.getString("TrackInfoDescription");
    		trackInfoScrollY =
    			savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// Shows the saved title again before the service reconnects.
				setTrackTitle(statusText);
			}
    		refreshPending =
    			savedInstanceState.getBoolean("StartProgressWhenActionReady");
    		needRefreshAction =
    			savedInstanceState.getBoolean("NeedRefreshAction");
    		playlistExpandable =
    			savedInstanceState.getBoolean("PlaylistIsExpandable");
    	}
    	needsListRefresh = false;
    	// When the manager is neither loading nor expanding, a playlist is requested from it (if
    	// expandable) or built directly here.
    	if (!Audio95658_PlaylistManager.isLoadingOrExpanding(this)) {
    		playlistExpandable = Playlist.isExpandable(this, 
    			R.array.Audio95658_track_types, R.array.Audio95658_track_files);
    		if (playlistExpandable) {
    			needRefreshAction = true;
    			// Show cached playlist if it's less than a day old.
    			long maxAge = (showingTrackInfo || pendingTrackItem != null) ?
        			0 : 24 * 60 * 60 * 1000;
    			// 24 * 60 * 60 * 1000 is 86,400,000 ms, one day. When a track-info dialog is
    			// showing or pending, the maximum age is 0 instead.
    			loadPlaylist(maxAge);
    		} else {
    			// Non-expandable tracks get a playlist built directly from the resource arrays
    			// with the stored shuffle and repeat modes, and the list is bound to it at once.
    			playlist = new PlaylistExpander(this).setFolder("Audio95658/playlist_527367_499528_95658")
    				.setResources(this,
    					R.array.Audio95658_track_files,
    					R.array.Audio95658_track_titles,
    					R.array.Audio95658_track_descriptions,
    					R.array.Audio95658_track_types)
    				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
    				.setPlayOrder(getShuffleMode())
    				.setRepeatMode(getRepeatMode())
    				.setOwner(getClass().getName())
    				.build();
        		updateListAdapter(listView);
    		} 
    	} else {
    		// If we are loading or expanding, don't throw away the old 
    		// playlist activity state.
			if (savedInstanceState == null) {
	    		// Only a fresh start recomputes expandability; after recreation the saved flags
	    		// are kept.
	    		playlistExpandable = Playlist.isExpandable(this, 
	        		R.array.Audio95658_track_types, R.array.Audio95658_track_files);
				needRefreshAction = playlistExpandable;
			} 
    		if (Audio95658_PlaylistManager.isExpanding(this)) {
    			// During expansion the spinner is requested, and it waits in refreshPending until
    			// the menu exists.
    			showRefreshProgress();
    		}
    	}
		// The hardware volume keys control the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Set up ActivityTracker to manage Activity lifecycle
		ActivityTracker.attach(this, (LinearLayout) findViewById(R.id.contentLayout));
		ActivityHelper2.init(this);
		// Remember the current display rotation
		WindowManager windowManager = (WindowManager) getSystemService(
			Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			// getRotation gives one of the Surface rotation constants.
			displayRotation = display.getRotation();
		}
    }
	
	/**
	 * Dialog ids: 0 is the about dialog, 2 the track-info dialog and 3 the indeterminate progress
	 * dialog shown while info is fetched. Any other id goes to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder;
		ProgressDialog pd;
		switch (id) {
			case 0: 
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;
			case 2:
	    		LayoutInflater factory = LayoutInflater.from(this);
	            // Inflated each time the dialog is created and kept in trackInfoView for
	            // onPrepareDialog and onSaveInstanceState.
	            trackInfoView = factory.inflate(R.layout.audio_track_info, null);
	            builder = new AlertDialog.Builder(this);
	        	dialog = builder
	    			.setTitle(R.string.track_info_dialog_title)
		            .setView(trackInfoView)
		            .setPositiveButton(android.R.string.ok,
		            	new OkListener(this))
		            .setOnCancelListener(
		            	new CancelListener(this))
		            .create();
	            break;
			case 3: 
				pd = new ProgressDialog(this);
		        pd.setMessage(getString(R.string.getting_track_info));
		        pd.setIndeterminate(true);
		        pd.setOnCancelListener(
		         	new ProgressCancelListener(this));
		        dialog = pd;
		        break;
			default:
        		dialog = super.onCreateDialog(id);
        }
       	return dialog;
	}
	
	/**
	 * For the info dialog this fills the view from the trackInfo fields. For the progress dialog
	 * it starts the metadata fetch that later leads to showTrackInfo.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// The title falls back to a no-title string. Artist, album, year, stream info and
			// description each show their heading, divider and text only when the value is
			// non-empty, and are otherwise hidden.
			if (showingTrackInfo && trackInfoView != null) {
    			TextView tv =
    				(TextView) trackInfoView.findViewById(R.id.title_text);
    			if (tv != null) {
    				if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
    		        	tv.setText(trackInfoTitle);
    				} else {
    		        	tv.setText(getString(R.string.track_has_no_title));
    				}
        		}
    			View heading = trackInfoView.findViewById(R.id.artist_heading);
        		View line = trackInfoView.findViewById(R.id.artist_line);
        		tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
            	if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
            		if (heading != null) {
            			heading.setVisibility(View.VISIBLE);
            		}
            		if (line != null) {
            			line.setVisibility(View.VISIBLE);
            		}
            		if (tv != null) {
                    	tv.setText(trackInfoArtist);
                    	tv.setVisibility(View.VISIBLE);
            		}
            	} else {
            		if (heading != null) {
            			heading.setVisibility(View.GONE);
            		}
            		if (line != null) {
            			line.setVisibility(View.GONE);
            		}
            		if (tv != null) {
                    	tv.setVisibility(View.GONE);
            		}
            	}
    			heading = trackInfoView.findViewById(R.id.album_heading);
        		line = trackInfoView.findViewById(R.id.album_line);
        		tv = (TextView) trackInfoView.findViewById(R.id.album_text);
            	if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
            		if (heading != null) {
            			heading.setVisibility(View.VISIBLE);
            		}
            		if (line != null) {
            			line.setVisibility(View.VISIBLE);
            		}
            		if (tv != null) {
                    	tv.setText(trackInfoAlbum);
                    	tv.setVisibility(View.VISIBLE);
            		}
            	} else {
            		if (heading != null) {
            			heading.setVisibility(View.GONE);
            		}
            		if (line != null) {
            			line.setVisibility(View.GONE);
            		}
            		if (tv != null) {
                    	tv.setVisibility(View.GONE);
            		}
            	}
        		heading = trackInfoView.findViewById(R.id.year_heading);
        		line = trackInfoView.findViewById(R.id.year_line);
        		tv = (TextView) trackInfoView.findViewById(R.id.year_text);
            	if (trackInfoYear != null && trackInfoYear.length() > 0) {
            		if (heading != null) {
            			heading.setVisibility(View.VISIBLE);
            		}
            		if (line != null) {
            			line.setVisibility(View.VISIBLE);
            		}
            		if (tv != null) {
                    	tv.setText(trackInfoYear);
                    	tv.setVisibility(View.VISIBLE);
            		}
            	} else {
            		if (heading != null) {
            			heading.setVisibility(View.GONE);
            		}
            		if (line != null) {
            			line.setVisibility(View.GONE);
            		}
            		if (tv != null) {
                    	tv.setVisibility(View.GONE);
            		}
            	}
        		heading = trackInfoView.findViewById(R.id.shoutcast_heading);
        		line = trackInfoView.findViewById(R.id.shoutcast_line);
        		tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            	if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
            		if (heading != null) {
            			heading.setVisibility(View.VISIBLE);
            		}
            		if (line != null) {
            			line.setVisibility(View.VISIBLE);
            		}
            		if (tv != null) {
                    	tv.setText(trackInfoShoutcast);
                    	tv.setVisibility(View.VISIBLE);
            		}
            	} else {
            		if (heading != null) {
            			heading.setVisibility(View.GONE);
            		}
            		if (line != null) {
            			line.setVisibility(View.GONE);
            		}
            		if (tv != null) {
                    	tv.setVisibility(View.GONE);
            		}
            	}
            	heading = trackInfoView.findViewById(R.id.description_heading);
            	line = trackInfoView.findViewById(R.id.description_line);
            	tv = (TextView) trackInfoView.findViewById(R.id.description_text);
            	if (trackInfoDescription != null
            		&& trackInfoDescription.length() > 0) {
            		if (heading != null) {
            			heading.setVisibility(View.VISIBLE);
            		}
            		if (line != null) {
            			line.setVisibility(View.VISIBLE);
            		}
             		if (tv != null) {
                    	tv.setText(trackInfoDescription);
                    	tv.setVisibility(View.VISIBLE);
                    	ScrollView scrollView =
                			(ScrollView) trackInfoView.findViewById(R.id.scrollview);
                		if (scrollView != null) {
                        	// The scroll is posted so that it runs after the new text has been
                        	// laid out.
                        	scrollView.post(
                        		new ScrollToEndRunnable(this, scrollView));
                		}
            		}
            	} else {
            		if (heading != null) {
            			heading.setVisibility(View.GONE);
            		}
            		if (line != null) {
            			line.setVisibility(View.GONE);
            		}
             		if (tv != null) {
                    	tv.setVisibility(View.GONE);
            		}
            	}
			}
		} else if (id == 3) {
			// The fetch depends on the item: live streams fetch by URI, assets open a file
			// descriptor inside the playlist folder, and other items load from their URI.
			final AudioItem item = pendingTrackItem;
			
			if (item != null) {
				if (item.getType().isLiveStream()) {
					// A stream URI equal to lastHtml skips the fetch and shows the info with empty
					// metadata.
					if (hasNewHtml(item.getUri())) {
				    	TrackInfoCallback3 callback =
				    		new TrackInfoCallback3(this, item);
						pendingTrackItem = item;
						MetadataFetchTask loader =
							new MetadataFetchTask(callback);
						trackInfoTask = loader;
						loader.execute(item.getUri());
					} else {
						showTrackInfo(item, TrackMetadata.empty());
					}
				} else {
					TrackLoadCallback2 callback =
						new TrackLoadCallback2(this, item);
					pendingTrackItem = item;
					if (item.isAsset()) {
						MetadataLoadTask loader =
							new MetadataLoadTask(callback);
						trackInfoTask = loader;
						try {
							String fileName = item.getUri();
							// Asset paths are relative to the playlist folder. For example, folder
							// "a" with uri "b.mp3" opens "a/b.mp3", while a null or empty folder
							// leaves the uri as it is.
							String playlistDir = playlist.getFolder();
							if (playlistDir != null
								&& !"".equals(playlistDir)) {
								fileName = playlistDir + "/" + fileName;
							}
							AssetFileDescriptor afd = getAssets().openFd(
								fileName);
							loader.execute(afd);
						} catch (IOException e) {
							// When the open fails, the task and pending item are cleared before
							// the failure runnable is posted, so no stale state remains.
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							
				            if (uiHandler != null) {
				                uiHandler.post(
				                	new TrackLoadFailure(this, item));
				            }
						}
					} else {
						FileMetadataLoader loader =
							new FileMetadataLoader(callback);
						trackInfoTask = loader;
						loader.execute(item.getUri());
					}
				}
			} else {
	            // With no pending item, the no-track runnable is posted instead.
	            if (uiHandler != null) {
	                uiHandler.post(
	                	new NoTrackRunnable(this));
	            }
			}
		}
	}
	
	/**
	 * Saves the list, dialog and title state under the keys that onCreate and
	 * onRestoreInstanceState read back.
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        if (pendingTrackItem != null) {
        	bundle.putParcelable("GettingTrackInfo", pendingTrackItem);
        	
        }
        bundle.putString("LastBad7Html", lastHtml);
		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is saved only while the dialog is shown. Otherwise no key is written
		// and onCreate reads the default 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		bundle.putString("TrackInfoTitle", trackInfoTitle);
		bundle.putString("TrackInfoAlbum", trackInfoAlbum);
		bundle.putString("TrackInfoArtist", trackInfoArtist);
		bundle.putString("TrackInfoYear", trackInfoYear);
		bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", trackInfoDescription);
		// refreshPending is stored under StartProgressWhenActionReady.
		bundle.putBoolean("StartProgressWhenActionReady", refreshPending);
		bundle.putBoolean("NeedRefreshAction", needRefreshAction);
		bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
		bundle.putString("StatusText", statusText);
	}
	
    /**
     * Refreshes the theme and player type, binds the player service if it is neither bound nor
     * binding, registers the three receivers and updates the seek bar.
     */
    @Override
    protected void onStart() {
        super.onStart();
        
        ActivityTracker.onStart(this);
    	ActivityHelper.refreshActionBar(getSupportActionBar(), themeId);
    	streamType = PodcastPreferences.getPlayerType(this);
    	if (!serviceBound && !serviceBinding) {
    		// Set before bindService so that a second onStart cannot bind again before the
    		// connection reports. BIND_AUTO_CREATE creates the service if needed.
    		serviceBinding = true;
    		Intent intent = new Intent("com.weldenia.fayrouz2016.audio.action.START", null, 
        		this, SoundboardService.class);
    		// Player type 0, the same value the play button sends and the state receiver uses as
    		// its default.
    		intent.putExtra("com.weldenia.fayrouz2016.extra.PLAYER_TYPE", 0);
    		bindService(intent, playerConnection, Context.BIND_AUTO_CREATE); 
    	}
    	if (audioReceiver == null) {
        	IntentFilter intentFilter =
        		new IntentFilter("com.weldenia.fayrouz2016.broadcast.STATE_CHANGED");
        	intentFilter.addAction("com.weldenia.fayrouz2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
        	intentFilter.addAction("com.weldenia.fayrouz2016.broadcast.POSITION_CHANGED");
        	intentFilter.addAction("com.weldenia.fayrouz2016.broadcast.TRACK_CHANGED");
        	intentFilter.addAction("com.weldenia.fayrouz2016.broadcast.ERROR");
        	// Every filter also lists CATEGORY_DEFAULT.
        	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	audioReceiver = new Audio95658$AudioServiceReceiver(this);
        	if (audioReceiver != null) {
        		registerReceiver(audioReceiver, intentFilter);
        	}
    	}
    	if (ringtoneReceiver == null) {
        	IntentFilter intentFilter =
        		new IntentFilter("com.weldenia.fayrouz2016.SetRingtoneService.RINGTONE_SET");
        	intentFilter.addAction("com.weldenia.fayrouz2016.SetRingtoneService.ERROR");
        	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	ringtoneReceiver = new Audio95658$SetRingtoneReceiver(this);
        	if (ringtoneReceiver != null) {
        		registerReceiver(ringtoneReceiver, intentFilter);
        	}
    	}
    	if (playlistReceiver == null) {
        	IntentFilter intentFilter =
        		new IntentFilter("com.weldenia.fayrouz2016.Audio95658.PlaylistManager.broadcast.PLAYLIST_LOADED");
        	intentFilter.addAction("com.weldenia.fayrouz2016.Audio95658.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	intentFilter.addAction("com.weldenia.fayrouz2016.Audio95658.PlaylistManager.broadcast.PLAYLIST_SAVED");
        	intentFilter.addAction("com.weldenia.fayrouz2016.Audio95658.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        	intentFilter.addAction("com.weldenia.fayrouz2016.Audio95658.PlaylistManager.broadcast.ERROR");
        	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	playlistReceiver = new Audio95658$PlaylistManagerReceiver(this);
        	if (playlistReceiver != null) {
        		registerReceiver(playlistReceiver, intentFilter);
        	}
    	}
    	// Until the connection completes, audioService is null and the bar is left disabled.
    	updateSeekBar();
    }
    
    /**
     * When the playlist is expandable, continues from the manager's recorded status: EXPANDED
     * expands from resources again, and SAVED reloads the file if it is under a day old.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            
    		PlaylistStatus status = Audio95658_PlaylistManager.readStatus(this);
    		if (status == PlaylistStatus.EXPANDED) {
    			expandPlaylist();
    		} else if (status == PlaylistStatus.SAVED) {
    			// Show cached playlist if it's less than a day old.
                loadPlaylist(24 * 60 * 60 * 1000);
    		}
        }
    }
    
    /**
     * Saves the list scroll and player state every time the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
    	ActivityTracker.onPause(this);
        super.onPause();
        savePlaybackPosition(); 	
       	retainingConfig = false;
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
       	super.onRestoreInstanceState(bundle);
        listState = bundle.getParcelable("listState");
    }
    
    @Override
    protected void onResume() {
       	super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
    	ActivityTracker.onResume(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
       	retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the playlist, cancels the expand task, unbinds, unregisters the receivers, drops the
     * cached views and stops the spinner and progress timer.
     */
    @Override
    protected void onStop() {
        super.onStop();
        
        // The playlist is saved only if the manager is not already saving or expanding, so the two
        // jobs do not overlap.
        if (playlistExpandable && 
        	!Audio95658_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
        if (expandTask != null) {
        	expandTask.cancel(true);
        	expandTask = null;
        }
        // Unbinds a finished or a pending binding and resets both flags so that the next onStart
        // binds again.
        if (serviceBound || serviceBinding) {
        	unbindService(playerConnection);
        	serviceBound = false;
        	serviceBinding = false;
        }
    	if (audioReceiver != null) {
    		unregisterReceiver(audioReceiver);
    		audioReceiver = null;
    	}
    	if (ringtoneReceiver != null) {
    		unregisterReceiver(ringtoneReceiver);
    		ringtoneReceiver = null;
    	}
    	if (playlistReceiver != null) {
    		unregisterReceiver(playlistReceiver);
    		playlistReceiver = null;
    	}
		// Cleared so that both views are looked up again after a restart.
		trackTitleView = null;
		seekBar = null;
        // hideRefreshProgress also resets refreshPending, so a spinner request does not outlast
        // the stop.
        hideRefreshProgress();
    	Audio95658.stopProgressTimer(this);
    	ActivityTracker.onStop(this);
    }
 
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
    	super.onDestroy();
    	AudioService audioServiceCopy = audioService;
		// Cancels any running metadata task with interruption and clears it.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
    	// Drops the background drawables so that the destroyed activity's view no longer holds
    	// them.
    	if (backgroundView != null) {
    		backgroundView.setImageDrawable(null);
    		backgroundView.setBackgroundDrawable(null);
    		backgroundView = null;
    	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
    	ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
       	AudioService audioServiceCopy = audioService;
    }

    /**
     * Builds the long-press menu for a valid row. Each entry carries the row position as its item
     * id and the action as its group id: 6 info, 1 ringtone, 2 notification, 3 alarm, 4 share.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
    	ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    	int trackIndex = info.position + listOffset;
    	// An out-of-range index gets neither a header nor any entries.
    	if (playlist != null && playlist.isValidIndex(trackIndex)) {
        	AudioItem item = playlist.getItem(trackIndex);
        	if (item != null) {
        		menu.setHeaderTitle(item.getTitle());
        		menu.add(6, info.position, 0,
        			R.string.audio_context_menu_track_info);
        	} else {
        		menu.setHeaderTitle(R.string.audio_context_menu_title);
        	}
    		// The ringtone entry needs a phone radio as well as the flag.
    		if (ringtoneEnabled && isPhoneAvailable()) {
    			menu.add(1, info.position, 0,
    				R.string.audio_context_menu_ringtone);
    		}
    		if (notificationEnabled) {
    			menu.add(2, info.position, 0,
    				R.string.audio_context_menu_notification_sound);
    		}
    		if (alarmEnabled) {
    			menu.add(3, info.position, 0,
    				R.string.audio_context_menu_alarm_sound);
    		}
    		if (shareEnabled) {
    			menu.add(4, info.position, 0,
    				R.string.audio_context_menu_share);
    		}
    	}
    }

    /**
     * Decodes what onCreateContextMenu encoded: the item id is the row position and the group id
     * is the action. Groups 11 to 19 handle downloads, cancelling, playing, pausing, stopping,
     * rewinding and deleting cached files.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	boolean result = true;
    	int trackIndex = item.getItemId();
    	// An id of -1 goes straight to the superclass.
    	if (trackIndex != -1) {
    		trackIndex = trackIndex + listOffset;
    		Intent intent;
	    	switch (item.getGroupId()) {
	    		case 1:
            		// Groups 1 to 3 check their flag again before setAsRingtone runs its own
            		// checks.
            		if (ringtoneEnabled) {
		    			setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
            		}
	    			break;
	    		case 2:
            		if (notificationEnabled) {
		    			setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
		    		}
	    			break;
	    		case 3:
            		if (alarmEnabled) {
		    			setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
		    		}
	    			break;
	    		case 4:
            		if (shareEnabled) {
            			intent = null;
            			if (playlist != null) {
            		    	AudioItem aItem = playlist.getItem(trackIndex);
            		    	if (aItem != null) {
                				// The share text describes the selected item, falling back to
                				// listening to the app title.
                				String body = describeTrack(aItem);
                				if (body.length() == 0) {
                					body = getString(R.string.listening_to,
                						ActivityHelper.getAppTitle(this,
                							themeId));
                				}
                				// Build share activity intent
                				intent = new Intent(android.content.Intent.ACTION_SEND);
                				intent.setType("text/plain"); 
                				intent.putExtra(
                					android.content.Intent.EXTRA_TEXT,
                					body);
            		    	} else {
        		        	    // Show a message if the selected item couldn't be retrieved
        		        	    Toast.makeText(this, R.string.error_could_not_get_selected_item,
        		        	        Toast.LENGTH_LONG).show();
            		    	}
            			} else {
    		        	    // Show a message if the playlist does not exist
    		        	    Toast.makeText(this, R.string.error_no_playlist,
    		        	        Toast.LENGTH_LONG).show();
            			}
            			// Start share activity
            			if (intent != null) {
            				startActivity(intent);
            			}
		    		}
	    			break;
	    		case 6: 
					// The item is queued and the progress dialog shown; onPrepareDialog then
					// starts the fetch.
					AudioItem aItem = null;
					if (playlist != null) {
						aItem = playlist.getItem(trackIndex);
						if (aItem != null) {
							aItem.getType().isLiveStream();
							pendingTrackItem = aItem;
							showDialog(3);
						}
					}
	    			break;
	    		// Groups 11 and 12 download a cacheable item that is not a live stream. 11 passes
	    		// true as the last download argument and AUTOPLAY true, while 12 passes false for
	    		// both. Without a bound cache service the same request goes out as an intent.
	    		case 11:
	    			if (playlist != null) {
	    				AudioItem bItem = playlist.getItem(trackIndex);
		    			if (bItem != null && bItem.isCacheable() 
		    				&& !bItem.getType().isLiveStream()) {
		        			if (cacheService != null) {
		        				cacheService.download(
		        					bItem.getUri(), 
		        					false, true);
		        			} else {
	        					Intent downloadIntent = new Intent(
		        					"com.weldenia.fayrouz2016.AudioCache.action.DOWNLOAD",
		        					null, getApplicationContext(), AudioCacheService.class);
	        					downloadIntent.putExtra(
		        					"com.weldenia.fayrouz2016.extra.FROM_URI",
		        					bItem.getUri());
	        					downloadIntent.putExtra(
		        					"com.weldenia.fayrouz2016.extra.AUTOPLAY", 
		        					true);
	        					startService(downloadIntent);
		        			}
		    			}
	    			}
	    			break;
	    		case 12:
	    			if (playlist != null) {
	    				AudioItem cItem = playlist.getItem(trackIndex);
		    			if (cItem != null && cItem.isCacheable()
		    				&& !cItem.getType().isLiveStream()) {
		        			if (cacheService != null) {
		        				cacheService.download(
		        					cItem.getUri(), false, false);
		        			} else {
	        					Intent downloadIntent = new Intent(
		        					"com.weldenia.fayrouz2016.AudioCache.action.DOWNLOAD",
		        					null, getApplicationContext(), AudioCacheService.class);
	        					downloadIntent.putExtra("com.weldenia.fayrouz2016.extra.FROM_URI",
	        						cItem.getUri());
	        					downloadIntent.putExtra("com.weldenia.fayrouz2016.extra.AUTOPLAY",
	        						false);
	        					startService(downloadIntent);
		        			}
		    			}
	    			}
	    			break;
	    		case 13:
	    			// Cancelling needs a bound cache service; without one nothing happens.
	    			if (playlist != null && cacheService != null) {
	    				AudioItem iItem = playlist.getItem(trackIndex);
		    			if (iItem != null) {
		        			cacheService.cancelDownload(iItem.getUri());
		    			}
	    			}
	    			break;
	    		case 14:
	    			playTrack(trackIndex);
	    			break;
	    		case 15:
	    			playTrack(trackIndex);
	    			break;
	    		case 16:
	    			// Groups 16 and 17 pause and stop, but only when the chosen row is the current
	    			// track of the playlist the service is playing. Auto-start is turned off
	    			// before the command.
	    			if (audioService != null && playlist != null
	    				&& playlist.isSameAs(audioService.getPlaylist())
	    				&& playlist.isCurrentIndex(trackIndex)) {
	    				audioService.refresh();
	    				audioService.setAutoStart(false);
	    				intent = new Intent(
		        			audioService.getPauseAction(),
		        			null, this, audioService.getClass());
	    				startService(intent);
	    			}
	    			break;
	    		case 17:
	    			if (audioService != null && playlist != null
	    				&& playlist.isSameAs(audioService.getPlaylist())
	    				&& playlist.isCurrentIndex(trackIndex)) {
	    				audioService.refresh();
	    				audioService.setAutoStart(false);
	    				intent = new Intent(
		        			audioService.getStopAction(),
		        			null, this, audioService.getClass());
	    				startService(intent);
	    			}
	    			break;
	    		case 18:
	    			// Group 18 rewinds. For the playing track it seeks to 0 and resets the cached
	    			// progress; for other tracks it only resets cached progress, which needs the
	    			// cache service. Rows are redrawn only when something changed.
	    			if (audioService != null && playlist != null) {
		    			boolean refresh = false;
	    				if (playlist.isSameAs(audioService.getPlaylist())
		        			&& playlist.isCurrentIndex(trackIndex)) {
			    		    refresh = true;
		    				audioService.refresh();
		    				audioService.setAutoStart(false);
			    			audioService.seekTo(0);
			    			if (cacheService != null) {
			    				cacheService.setProgress(
				        			playlist.getUri(
				        				trackIndex), 0);
	        				}
	    				} else {
		        			if (cacheService != null) {
		        			    refresh = true;
				    			cacheService.setProgress(
			        				playlist.getUri(trackIndex),
			        				0);
		        			}
	        			}
	    				if (refresh) {
		        			BaseAdapter adapter = (BaseAdapter) getListAdapter();
		        			if (adapter != null) {
		        				adapter.notifyDataSetChanged();
		        			}
	        			}
	    			}
	    			break;
	    		case 19: 
	    			// Group 19 deletes the cached file, by intent when the cache service is not
	    			// bound.
	    			if (playlist != null) {
	    				AudioItem dItem = playlist.getItem(trackIndex);
		    			if (dItem != null) {
		        			if (cacheService != null) {
		        				cacheService.deleteItem(
		        					dItem.getUri());
		        			} else {
	        					Intent deleteIntent = new Intent(
		        					"com.weldenia.fayrouz2016.AudioCache.action.DELETE",
		        					null, getApplicationContext(), AudioCacheService.class);
	        					deleteIntent.putExtra(
		        					"com.weldenia.fayrouz2016.extra.FROM_URI",
		        					dItem.getUri());
	        					startService(deleteIntent);
		        			}
		    			}
	    			}
	    			break;
	    		default:
	    			result = super.onContextItemSelected(item);
	    			break;
	    	}
    	} else {
			result = super.onContextItemSelected(item);
    	}
		return result;
	}
 
    /**
     * Inflates the list menu and then the default menu. It keeps or removes the share and refresh
     * items according to the flags.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
        		ShareActionProvider provider = 
        			(ShareActionProvider) item.getActionProvider();
        		if (provider != null) {
        			// The share history file is shared by ShareActionProvider instances with that
        			// name. The intent reflects the track playing when the menu was created.
        			provider.setShareHistoryFileName("share_history.xml");
        			provider.setShareIntent(buildShareIntent());
        		}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			// A spinner requested before the menu existed is shown now.
			if (refreshPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
		}
    	return super.onCreateOptionsMenu(menu); 
    }

    /**
     * A false result, used for shuffle and for unmatched ids, lets ActivityHelper and then the
     * superclass handle the item; true stops there.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        
        switch (item.getItemId()) {
        	case R.id.share: 
        		// Build share activity intent
        		startActivity(buildShareIntent());
                break;
            case R.id.refresh: 
            	// Saves the scroll and player state before expansion replaces the playlist.
            	savePlaybackPosition();
            	expandPlaylist();
                break;
            case R.id.shuffle_mode_on: 
    			setShuffleMode(PlayOrder.SHUFFLE, null);
    			result = false;
                break;
            case R.id.shuffle_mode_off: 
    			setShuffleMode(PlayOrder.SEQUENTIAL, null);
    			result = false;
                break;
            case R.id.repeat_mode_off: 
            	if (playlist != null) {
        			setRepeatMode(RepeatMode.OFF, null);
            	} else {
            		result = false;
            	}
                break;
            case R.id.repeat_mode_single: 
            	if (playlist != null) {
        			setRepeatMode(RepeatMode.ONE_TRACK, null);
            	} else {
            		result = false;
            	}
                break;
            case R.id.repeat_mode_all: 
            	if (playlist != null) {
        			setRepeatMode(RepeatMode.ALL_TRACKS, null);
            	} else {
            		result = false;
            	}
                break;
            case R.id.goto_current_track:
            	if (playlist != null) {
            		AudioService audioServiceCopy = audioService;
            		// isPlayingPlaylist ensures the service is non-null before it is used. In
            		// every other case the index is -1 and the toast is shown.
            		int current = isPlayingPlaylist() ? playlist.indexOf(audioServiceCopy.getCurrentItem()) : -1;
            		if (current != -1) {
            			// Scrolls the list to the playing row, adjusted by listOffset.
            			setSelection(current - listOffset);
            			break;
            		}
            	}
            	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        	    break;
            case R.id.stop:
            	if (audioService != null) {
    				startService(new Intent(
    					audioService.getStopAction(),
    					null, this, audioService.getClass()));
            	}
            	break;
            default: 
            	result = false;
    			break;
         }
        return result || ActivityHelper.handleMenuItem(this, item)
        	|| super.onOptionsItemSelected(item);
    }

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes. Any repeat mode
     * other than ONE_TRACK or ALL_TRACKS checks the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	MenuItem item = menu.findItem(R.id.shuffle_mode);
    	if (item != null) {
    		SubMenu submenu = item.getSubMenu();
    		if (submenu != null) {
    			item = submenu.findItem(getShuffleMode() == PlayOrder.SEQUENTIAL ?
           			R.id.shuffle_mode_off : R.id.shuffle_mode_on);
    			if (item != null) {
    				item.setChecked(true);
    			}
    		}
    	}
    	item = menu.findItem(R.id.repeat_mode);
    	if (item != null) {
    		SubMenu submenu = item.getSubMenu();
    		if (submenu != null) {
    			RepeatMode repeat = getRepeatMode();
    			int menuId;
    			switch (repeat) {
	    			case ONE_TRACK: 
	    				menuId = R.id.repeat_mode_single;
	    				break;
	    			case ALL_TRACKS: 
	    				menuId = R.id.repeat_mode_all;
	    				break;
    				case OFF:
	    			default: 
	    				menuId = R.id.repeat_mode_off;
	    				break;
    			}
    			item = submenu.findItem(menuId);
    			if (item != null) {
    				item.setChecked(true);
    			}
    		}
    	}	
    	return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * List position plus listOffset gives the track index; a negative index plays nothing.
     */
    @Override
    protected void onListItemClick(ListView listView, View view,
    	int position, long id) {
    	int trackIndex = position + listOffset;
    	if (trackIndex >= 0) {
    		playTrack(trackIndex);
    	}
    	super.onListItemClick(listView, view, position, id);
    }
 
    /**
     * Handles the transport buttons and the two mode indicators. A null view is ignored.
     */
    @Override
    public void onClick(View view) {
    	if (view == null) {
    		return;
    	}
    	int id = view.getId();
    	// Play hands the activity's playlist to the service and starts at its current index, or at
    	// 0 when there is no playlist.
    	if (id == R.id.play) {
        	if (audioService != null) {
            	audioService.setPlaylist(playlist);
        		audioService.refresh();
        		Intent intent =
        			new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        		intent.putExtra("com.weldenia.fayrouz2016.extra.TRACK_INDEX",
    				playlist != null ? playlist.getCurrentIndex() : 0);
        		intent.putExtra("com.weldenia.fayrouz2016.extra.PLAYER_TYPE", 0);
        		startService(intent);
        	}
    	} else if (id == R.id.pause) {
        	if (audioService != null) {
        		Intent intent =
        			new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
        		startService(intent);
        	}
    	} else if (id == R.id.stop) {
        	if (audioService != null) {
        		Intent intent =
        			new Intent(audioService.getStopAction(), null, this, audioService.getClass());
        		startService(intent);
        	}
    	} else if (id == R.id.prev) {
        	// When the service is playing this playlist, prev and next are sent to it. Otherwise
        	// only the playlist's current index moves and the rows are redrawn, without starting
        	// playback.
        	if (isPlayingPlaylist()) {
        		Intent intent =
        			new Intent(audioService.getRewindAction(), null, this, audioService.getClass());
        		startService(intent);
        	} else if (playlist != null) {
        		playlist.moveToPrevious();
        		BaseAdapter adapter = (BaseAdapter) getListAdapter();
      		  	if (adapter != null) {
      		  		adapter.notifyDataSetChanged();
      		  	}
        	} else {
  	          // Show a message if the playlist does not exist
	          Toast.makeText(this, R.string.error_no_playlist,
	        	  Toast.LENGTH_LONG).show();
        	}
    	} else if (id == R.id.next) {
        	if (isPlayingPlaylist()) {
        		Intent intent =
        			new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
        		startService(intent);
        	} else if (playlist != null) {
        		playlist.moveToNext(AdvanceReason.MANUAL);
        		BaseAdapter adapter = (BaseAdapter) getListAdapter();
      		  	if (adapter != null) {
      		  		adapter.notifyDataSetChanged();
      		  	}
        	} else {
  	          // Show a message if the playlist does not exist
	          Toast.makeText(this, R.string.error_no_playlist,
	        	  Toast.LENGTH_LONG).show();
        	}
    	} else if (id == R.id.indicator_shuffle_box) {
    		// Shuffle toggles between SEQUENTIAL and SHUFFLE, and repeat cycles OFF, ONE_TRACK,
    		// ALL_TRACKS and back to OFF, each with a toast.
    		if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
    			setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
    		} else {
    			setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
    		}
		} else if (id == R.id.indicator_repeat_box) {
    		RepeatMode repeatMode = getRepeatMode();
    		switch (repeatMode) {
	    		case OFF: 
	    			setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
	    			break;
	    		case ONE_TRACK: 
	    			setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
	    			break;
	    		case ALL_TRACKS: 
	    			setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
    		}
    	}
    }

	// PRIVATE METHODS //
	
	private String describeTrack(AudioItem item) {
		// Builds the listening-to text. When the item has a title, whichever of artist, album and
		// year are present follow in parentheses: title "Song", artist "A" and year "1970" give
		// "Song (A, 1970)", and showsUri appends the URI after a space. Without a title the URI is
		// used, and a null item gives an empty name.
		String trackDescription = "";
		if (item != null) {
			String trackName = item.getTitle();
			if (trackName == null || trackName.length() == 0) {
				String mediaUri = item.getUri();
        		if (mediaUri != null && mediaUri.length() > 0) {
        			trackName = item.getUri();
        		} else {
        			trackName = "";
        		}
			} else {
				String trackArtist = item.getArtist();
				String trackAlbum = item.getAlbum();
				String trackYear = item.getYear();
				boolean hasArtist = trackArtist != null && trackArtist.length() > 0;
				boolean hasAlbum = trackAlbum != null && trackAlbum.length() > 0;
				boolean hasYear = trackYear != null && trackYear.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					StringBuilder desc = new StringBuilder(trackName);
					desc.append(" (");
					if (hasArtist) {
						desc.append(trackArtist);
						if (hasAlbum) {
							desc.append(", ");
							desc.append(trackAlbum);
						}
						if (hasYear) {
							desc.append(", ");
							desc.append(trackYear);
						}
					} else if (hasAlbum) {
						desc.append(trackAlbum);
						if (hasYear) {
							desc.append(", ");
							desc.append(trackYear);
						}
					} else if (hasYear) {
						desc.append(trackYear);
					}
					desc.append(")");
					trackName = desc.toString();
				}
				if (item.showsUri()) {
					if (trackName.length() > 0) {
						trackName += " ";
					}
					trackName += item.getUri();
				}
			}
			trackDescription = trackName;
		}
		return getString(R.string.listening_to, trackDescription);
	}
	
	/**
	 * Creates the adapter on the first call and otherwise swaps its playlist. It then restores the
	 * saved scroll position and, if needsListRefresh is set, may start track 0.
	 */
	private void updateListAdapter(ListView listView) {
		if (listView != null) {
	    	if (getListAdapter() == null) {
	    		setListAdapter(
	    			new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio95658));
	    	} else {
	    		PlaylistAdapter adapter = (PlaylistAdapter)
	    			getListAdapter();
	    		if (adapter != null) {
	    			adapter.setPlaylist(playlist);
	    		}
	    	}
	        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	        if (prefs != null) {
	        	// listIndex and listTop come from savePlaybackPosition; both default to 0, the top
	        	// of the list.
	        	final int index = prefs.getInt("listIndex", 0);
	        	final int top = prefs.getInt("listTop", 0);
	        	getListView().setSelectionFromTop(index, top);
	        }
	        if (needsListRefresh && playlist != null
	        	&& audioService != null) {
	    		boolean inPlaylist =
		    		playlist.isSameAs(audioService.getPlaylist());
       			// By operator precedence this reads stopped, or paused on another playlist. In
       			// either case track 0 plays, and the flag is cleared once a bound service has been
       			// checked.
       			if (audioService.isStopped() || audioService.isPaused() && !inPlaylist) {
       				playTrack(0);
        		}
       			needsListRefresh = false;
	        }
		}
	}
	
	/**
	 * Clears the task and pending item so that a new request can start, then posts the dialog
	 * update through the UI handler.
	 */
	private void showTrackInfo(AudioItem item, TrackMetadata metadata) {
		trackInfoTask = null;
		pendingTrackItem = null;
        if (uiHandler != null) {
            uiHandler.post(
            	new PlayTrackRunnable2(this, item, metadata));
        }
	}
	
	/**
	 * Prefers the service's now-playing text, ignoring the no-track placeholder, plus the item's
	 * URI when it is shown. Otherwise it describes the playlist's current item, and an empty
	 * result becomes listening to the app title.
	 */
	private Intent buildShareIntent() {
		String myTitle = "";
		if (audioService != null && audioService.hasTrack()) {
			String nowPlaying =
				audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0
				&& !nowPlaying.equals(getString(R.string.no_track))) {
				myTitle = getString(
    				R.string.listening_to,
					nowPlaying);
    		}
			AudioItem audioItem =
				audioService.getCurrentItem();
			if (audioItem != null && audioItem.showsUri()) {
				if (myTitle.length() > 0) {
					myTitle += " ";
				}
				myTitle += audioItem.getUri();
			}
    	} else if (playlist != null
    		&& playlist.getCurrentIndex() != -1) {
    		myTitle = describeTrack(
				playlist.getCurrentItem());
    	}
		String body = null;
		if (myTitle.length() == 0) {
			body = getString(R.string.listening_to,
				ActivityHelper.getAppTitle(this,
					themeId));
		} else {
			body = myTitle;
		}
		// Build share activity intent
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain"); 
		intent.putExtra(
			android.content.Intent.EXTRA_TEXT, body);
		return intent;
	}
	
	/**
	 * Maps the three RingtoneManager types to labels; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String name;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;
			default: 
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}
	
    /**
     * Checks run in order: external storage mounted, playlist present, valid item, not a live
     * stream, and for ringtones a phone radio. The first failure becomes a long toast; otherwise
     * SetRingtoneService is started with the item, the folder and the type.
     */
    private void setAsRingtone(int trackIndex, int ringtoneType) {
		String message = null;
    	// Check if external storage is available
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			message = getString(R.string.unable_to_set_no_external_storage,
				getRingtoneTypeName(ringtoneType));
		
    	} else if (playlist != null) {
    		AudioItem item = playlist.isValidIndex(trackIndex) ?
    			playlist.getItem(trackIndex) : null;
			if (item == null) {
				message = getString(R.string.error_could_not_get_selected_item);
			} else if (item.getType().isLiveStream()) {
				message = getString(R.string.unable_to_set_live_stream,
					getRingtoneTypeName(ringtoneType));
			} else if (!isPhoneAvailable()
				&& (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
				message = getString(R.string.unable_to_set_ringtone_on_wifi);
			} else {
				Intent intent =
					new Intent(this, 
					SetRingtoneService.class);
				intent.putExtra(
					"com.weldenia.fayrouz2016.SetRingtoneService.AUDIO_ITEM", item);
				intent.putExtra(
					"com.weldenia.fayrouz2016.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
				intent.putExtra(
					"com.weldenia.fayrouz2016.SetRingtoneService.RINGTONE_TYPE",
					ringtoneType);
				startService(intent);
			}
		} else {
			message = getString(R.string.error_no_playlist);
		}
    	if (message != null) {
           Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    	}
    }
	
	/**
	 * Pause shows only when asked and the service is playing this playlist; in every other case
	 * play shows. Missing buttons are looked up first.
	 */
	private void updatePlayPauseButtons(boolean showPause) {
		boolean status = showPause && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (status) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (status) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Null never counts as new; any other value is new unless it equals lastHtml.
	 */
	private boolean hasNewHtml(String html) {
		return html != null && !html.equals(lastHtml);
	}
	
	/**
	 * Asks the manager service to load the saved JSON file if it is younger than expiryTime
	 * milliseconds. PlaylistManagerReceiver handles the LOADED and NOT_LOADED results.
	 */
	private void loadPlaylist(long expiryTime) {
		Intent intent =
			new Intent(
			"com.weldenia.fayrouz2016.Audio95658.PlaylistManager.action.LOAD",
			null, this, Audio95658_PlaylistManager.class);
		intent.putExtra(
			"com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME",
			"Audio95658_playlist.json");
		intent.putExtra(
			"com.weldenia.fayrouz2016.PlaylistManager.extra.MAX_AGE_MILLISECS",
			expiryTime);
		startService(intent);
	}
	
	/**
	 * Sets the playlist's current index. Then, if the adapter has an item at that index and the
	 * service is bound, it hands over the playlist and sends a play intent carrying the index.
	 */
	private void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (item != null && audioService != null) {
        	audioService.setPlaylist(playlist);
    		audioService.refresh();
    		audioService.setAutoStart(false);
    		// Invoke AudioService to play the current track
    		Intent intent =
    			new Intent(audioService.getPlayAction(), null,
    			this, audioService.getClass());
    		intent.putExtra("com.weldenia.fayrouz2016.extra.TRACK_INDEX",
    			trackIndex);
    		startService(intent);
    		// Clearing the cached title view makes updateSeekBar show the service's now-playing
    		// text.
    		trackTitleView = null;
    		if (!serviceBound) {
    			// Before the first binding completes, the same play intent is used to bind, and
    			// serviceBinding is raised first.
    			serviceBinding = true;
				bindService(intent,
					playerConnection, Context.BIND_AUTO_CREATE); 
    		} else {
    			updateSeekBar();
    		}
		}
	}
		
	/**
	 * Moves the service onto nextPlaylist while keeping its playing track. Afterwards the
	 * service's state is copied onto nextPlaylist, then setPlaylist and refresh are called.
	 * Nothing happens without a service or a next playlist.
	 */
	static void applyPlaylistToService(Audio95658 activity, Playlist nextPlaylist) {
		if (activity.audioService == null || nextPlaylist == null) {
			return;
		}
		Playlist audioServicePlaylist = activity.audioService.getPlaylist();
		if (audioServicePlaylist != null) {
			Playlist.beginSync();
        	// A service playlist that matches activity.playlist skips the index search below.
        	if (!audioServicePlaylist.matches((Object) activity.playlist)) {
        		if (!audioServicePlaylist.isSameAs(nextPlaylist)) {
    				// A service playlist unrelated to both the activity's and the next playlist is
    				// left in place.
    				return;
    			}
        		int trackIndex = audioServicePlaylist.getCurrentIndex();
        		// If the service playlist's index no longer points at the playing item, the item
        		// is searched for in nextPlaylist, first as an item and then by URI. For example,
        		// found at 5 means index 5 becomes current; not found gives -1, which leaves the
        		// current index unchanged.
        		if (trackIndex == -1
    				|| !AudioItem.isSameTrack(
    					audioServicePlaylist.getItem(trackIndex),
						activity.audioService.getCurrentItem())) {
	    	        AudioItem currentTrack = activity.audioService.getCurrentItem();
	    	        if (currentTrack != null) {
	    	        	trackIndex = nextPlaylist.indexOf(currentTrack);
	        			if (trackIndex == -1) {
	        				trackIndex = nextPlaylist.indexOfUri(currentTrack.getUri());
	        			}
	    	        } else {
	    	        	trackIndex = -1;
	    	        }
        		}
	        	if (nextPlaylist.isValidIndex(trackIndex)) {
	        		nextPlaylist.setCurrentIndex(trackIndex);
	        	}
        	}
			nextPlaylist.setPlayerState(activity.audioService.getState());
		}
		activity.audioService.setPlaylist(nextPlaylist);
		activity.audioService.refresh();
	}
	
	/**
	 * Publishes activity.playlist as the manager's current playlist before starting SAVE, so the
	 * manager has this playlist when the save begins.
	 */
	final void savePlaylist() {
    	Intent intent =
    		new Intent(
			"com.weldenia.fayrouz2016.Audio95658.PlaylistManager.action.SAVE",
			null, this, Audio95658_PlaylistManager.class);
    	intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME",
    		"Audio95658_playlist.json");
		Audio95658_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Records the text in statusText even when the title view cannot be found.
	 */
	final void setTrackTitle(String text) {
	    statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
	
	private void setTotalTime(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}
	
	/**
	 * Also caches currentTimeView, which stopProgressTimer needs before it does anything.
	 */
	final void setCurrentTime(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}
	
	/**
	 * True when there is no TelephonyManager. Otherwise it is false only for devices whose phone
	 * type is PHONE_TYPE_NONE.
	 */
	private boolean isPhoneAvailable() {
		boolean result = true;
		TelephonyManager telephonyManager =
			(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			int phoneType = telephonyManager.getPhoneType();
			result = 
				phoneType != TelephonyManager.PHONE_TYPE_NONE;
		}
		return result;
	}
	
	/**
	 * Null or empty text is ignored. Otherwise the single toast is created on first use, given the
	 * text and shown.
	 */
	private void showToast(String text) {
        if (text != null && text.length() > 0) {
        	if (toast == null) {
        		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        	}
        	if (toast != null) {
        		toast.setText(text);
            	toast.show();
        	}
        }
	}
	
	/**
	 * Applies the mode to the activity's playlist, shuffling it on SHUFFLE, and to the service's
	 * playlist. The service's playlist is reshuffled only if its order differs from the activity's
	 * or there is no activity playlist. Then the icon is updated, the mode name is stored under
	 * PLAYLIST_MODE and the message is shown.
	 */
	private void setShuffleMode(PlayOrder shuffleMode, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(shuffleMode);
			if (shuffleMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist audioServicePlaylist =
			audioService != null ? audioService.getPlaylist() : null;
		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlayOrder(shuffleMode);
			if (shuffleMode == PlayOrder.SHUFFLE) {
    			boolean resetShuffle = playlist != null ?
    				!audioServicePlaylist.hasSameOrder(playlist) : true;
    			if (resetShuffle) {
    				audioServicePlaylist.shuffle();
    			}
    		}
		} 
	    updateShuffleIndicator(shuffleMode);
		SharedPreferences prefs = getSharedPreferences(
			"com.weldenia.fayrouz2016.AudioActivity", MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor prefsEditor =
    			prefs.edit();
    		if (prefsEditor != null) {
    			prefsEditor.putString(
    				"PLAYLIST_MODE",
    				shuffleMode.name());
    			prefsEditor.commit();
    		}
    	}
        if (message != null && message.length() > 0) {
        	showToast(message);
        }
	}
	
	/**
	 * Reads PLAYLIST_MODE, defaulting to SEQUENTIAL. The playlist's or service's order is used
	 * only when no preferences object is returned.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder mode = null;
    	SharedPreferences prefs = getSharedPreferences(
    		"com.weldenia.fayrouz2016.AudioActivity", MODE_PRIVATE);
    	if (prefs != null) {
    		String modeStr = prefs.getString(
    			"PLAYLIST_MODE",
    			PlayOrder.SEQUENTIAL.name());
    		mode = PlayOrder.valueOf(modeStr);
    	}
    	if (mode == null) {
    		if (playlist != null) {
    			mode = playlist.getPlayOrder();
    		} else if (audioService != null) {
    			mode = audioService.getPlayOrder();
    		} else {
    			mode = PlayOrder.SEQUENTIAL;
    		}
    	}
    	return mode;
	}
	
	/**
	 * Any mode other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIndicator(PlayOrder shuffleMode) {
		ImageView indicator =
			(ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
		    switch (shuffleMode) {
		        case SEQUENTIAL: 
		    		indicator.setImageDrawable(
		    			getResources().getDrawable(
		    			    R.drawable.ic_indicator_shuffle_off));
		    		break;
		        case SHUFFLE: 
		    		indicator.setImageDrawable(
			    		getResources().getDrawable(
			    		    R.drawable.ic_indicator_shuffle_on));
		    		break;
		        default: 
		    		indicator.setImageDrawable(
			    		getResources().getDrawable(
			    		    R.drawable.ic_indicator_shuffle_off));
		    		break;
		    }
		}
	}

	/**
	 * Sets the mode on the service and the playlist when present, updates the icon, stores the
	 * name under REPEAT_MODE and shows the message.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
    	if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
    	}
    	if (playlist != null) {
    	    playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getSharedPreferences(
    		"com.weldenia.fayrouz2016.AudioActivity", MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor prefsEditor =
    			prefs.edit();
    		if (prefsEditor != null) {
    			prefsEditor.putString(
        			"REPEAT_MODE",
        			repeatMode.name());
    			prefsEditor.commit();
    		}
    	}
        if (message != null && message.length() > 0) {
        	showToast(message);
        }
	}
	
	/**
	 * Reads REPEAT_MODE, defaulting to OFF. The playlist's or service's mode is used only when no
	 * preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeat = null;
    	SharedPreferences prefs = getSharedPreferences(
    		"com.weldenia.fayrouz2016.AudioActivity", MODE_PRIVATE);
    	if (prefs != null) {
    		String modeStr = prefs.getString(
    			"REPEAT_MODE",
    			RepeatMode.OFF.name());
    		repeat = RepeatMode.valueOf(modeStr);
    	}
    	if (repeat == null) {
    		if (playlist != null) {
    			repeat = playlist.getRepeatMode();
    		} else if (audioService != null) {
    			repeat = audioService.getRepeatMode();
    		} else {
    			repeat = RepeatMode.OFF;
    		}
    	}
    	return repeat;
	}
	
	/**
	 * Any value other than ONE_TRACK or ALL_TRACKS shows the off icon.
	 */
	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView indicator =
			(ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
            switch (repeatMode) {
            	case OFF: 
             		indicator.setImageDrawable(
            			getResources().getDrawable(
            			   R.drawable.ic_indicator_repeat_off));
                    break;
    			case ONE_TRACK: 
    	    		indicator.setImageDrawable(
    		    		getResources().getDrawable(
    		    		   R.drawable.ic_indicator_repeat_one));
    	    		break;
               	case ALL_TRACKS: 
            		indicator.setImageDrawable(
                		getResources().getDrawable(
                		   R.drawable.ic_indicator_repeat_all));
            		break;
            	default: 
             		indicator.setImageDrawable(
            			getResources().getDrawable(
            			   R.drawable.ic_indicator_repeat_off));
            		break;
            }
		}
	}
	
	private void savePlaybackPosition() {
    	// We need to remember the scroll position
    	int index = getListView().getFirstVisiblePosition();
    	View rowView = getListView().getChildAt(0);
    	// top is the first visible row's pixel offset, for example -40 when it is scrolled 40 px
    	// above the list, and 0 for an empty list. updateListAdapter passes both values to
    	// setSelectionFromTop.
    	int top = rowView == null ? 0 : rowView.getTop();
    	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
        	SharedPreferences.Editor prefsEditor = prefs.edit();
           	if (prefsEditor != null) {
               	prefsEditor.putInt("listIndex", index);
               	prefsEditor.putInt("listTop", top);
               	// The player state name and current index are stored only when a playlist exists.
               	if (playlist != null) {
               		prefsEditor.putString("playerState", 
               			playlist.getPlayerState().name());
               		prefsEditor.putInt("currentTrack",
                		playlist.getCurrentIndex());
               	}
               	prefsEditor.commit();
           	}
        }
	}
	
	/**
	 * True only when the service is bound and its playlist isSameAs the activity's. Most receiver
	 * and button logic depends on this.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null &&
			playlist.isSameAs(audioService.getPlaylist());
	}
	
	/**
	 * Registers a new playlist shell as the manager's current playlist and asks the manager to
	 * expand the resource arrays into it and save the result to the JSON file, then shows the
	 * spinner. The EXPANDED handler later installs the filled playlist.
	 */
	final void expandPlaylist() {
    	Intent intent =
    		new Intent(
			"com.weldenia.fayrouz2016.Audio95658.PlaylistManager.action.EXPAND",
			null, getApplicationContext(), Audio95658_PlaylistManager.class);
    	Playlist currentPlaylist = new PlaylistExpander(this).setFolder("Audio95658/playlist_527367_499528_95658")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlayOrder(getShuffleMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
    	if (currentPlaylist != null) {
    		Audio95658_PlaylistManager.setCurrentPlaylist(currentPlaylist);
    		intent.putExtra(
    			"com.weldenia.fayrouz2016.PlaylistManager.extra.FILES_RES_ID",
    			R.array.Audio95658_track_files);
    		intent.putExtra(
    			"com.weldenia.fayrouz2016.PlaylistManager.extra.TITLES_RES_ID",
    			R.array.Audio95658_track_titles);
    		intent.putExtra(
    			"com.weldenia.fayrouz2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
    			R.array.Audio95658_track_descriptions);
    		intent.putExtra(
    			"com.weldenia.fayrouz2016.PlaylistManager.extra.TRACK_TYPES_RES_ID",
    			R.array.Audio95658_track_types);
    		intent.putExtra(
    			"com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME",
    			"Audio95658_playlist.json");
    		intent.putExtra(
    			"com.weldenia.fayrouz2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
    			true);
    		startService(intent);
        	showRefreshProgress();
    	} else {
	          // Show a message if the playlist could not be expanded
	          Toast.makeText(this, R.string.unable_to_expand_playlist,
	        	  Toast.LENGTH_LONG).show();
    		// With no playlist built, a toast is shown and the list is rebound to the existing
    		// playlist.
    		updateListAdapter(getListView());
    	}
	}
	
	/**
	 * Shows the spinner in the refresh item, or sets refreshPending so that onCreateOptionsMenu
	 * shows it once the item exists.
	 */
	private void showRefreshProgress() {
	    if (refreshMenuItem != null) {
	    	refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
	    } else {
	    	refreshPending = true;
	    }
	}
	
	/**
	 * Removes the spinner if the item exists and always clears any pending request.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
    	refreshPending = false;
	}
	
	/**
	 * Looks up the seek bar on every call. The bar is enabled only while the service plays this
	 * playlist: its maximum is the duration, progress and clock follow the position (-1 shows
	 * 0:00), and while playing seekUpdater is posted after 1000 ms. It also sets the listener and
	 * the play and pause buttons.
	 */
	final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
        	if (audioService != null && isPlayingPlaylist()) {
		        seekBar.setEnabled(true);
		        if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(
							TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int total = audioService.getDuration();
					if (total != -1) {
						setTotalTime(
							TimeFormatter.format(total));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
			        	seekBar.postDelayed(seekUpdater, 1000);
					}
		        } else {
					seekBar.setProgress(0);
		        }
				seekBar.setOnSeekBarChangeListener(
					new SeekBarListener22(this));
				updatePlayPauseButtons(audioService.isPlaying());
        	} else {
		        seekBar.setEnabled(false);
        	}
        }
	}
	
	boolean isSeeking = false;
	
	// Static bridges used by the receivers and helper classes of this activity.
	
	static String formatTime(int millis) {
		return TimeFormatter.format(millis);
	}
	
	static void refreshListAdapter(Audio95658 activity, ListView listView) {
		activity.updateListAdapter(listView);
	}
	
	/**
	 * The metadata is compared by identity with the shared empty instance. Artist, album and year
	 * are always blanked, so the dialog shows only the title, stream info and the item's
	 * description.
	 */
	static void applyTrackMetadata(Audio95658 activity, AudioItem item, TrackMetadata metadata) {
		// With metadata, the title is the item title, a blank line and the now-playing text. The
		// info block lists status, listeners (current/unique), peak, max and bitrate. A stream
		// status of 0 reads as offline.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
					+ metadata.getSongTitle();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}
			activity.trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStreamStatus() != 0
					? activity.getString(R.string.metadata_status_online)
					: activity.getString(R.string.metadata_status_offline))
				.append(lineSeparator)
				.append(activity.getString(R.string.metadata_current_listeners,
					Integer.valueOf(metadata.getCurrentListeners()),
					Integer.valueOf(metadata.getUniqueListeners())))
				.append(lineSeparator)
				.append(activity.getString(R.string.metadata_peak_listeners,
					Integer.valueOf(metadata.getPeakListeners())))
				.append(lineSeparator)
				.append(activity.getString(R.string.metadata_max_listeners,
					Integer.valueOf(metadata.getMaxListeners())))
				.append(lineSeparator)
				.append(activity.getString(R.string.metadata_bitrate,
					Integer.valueOf(metadata.getBitrate())))
				.toString();
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
	}
	
	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the service's
	 * path for that URI.
	 */
	static boolean isCached(Audio95658 activity, String uri) {
		return activity.cacheService != null && uri != null && uri.length() > 0
			&& new File(activity.cacheService.getFilePath(uri)).exists();
	}
	
	static void postTrackInfo(Audio95658 activity, AudioItem item, TrackMetadata metadata) {
		activity.showTrackInfo(item, metadata);
	}
	
	static void setPlayPauseState(Audio95658 activity, boolean showPause) {
		activity.updatePlayPauseButtons(showPause);
	}
	
	static boolean isNewHtml(Audio95658 activity, String html) {
		return activity.hasNewHtml(html);
	}
	
	/**
	 * Each clear helper stores and returns the cleared value.
	 */
	static int clearTrackInfoScrollY(Audio95658 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}
	
	static AudioItem clearPendingTrackItem(Audio95658 activity) {
		activity.pendingTrackItem = null;
		return null;
	}
	
	static TrackInfoTask clearTrackInfoTask(Audio95658 activity) {
		activity.trackInfoTask = null;
		return null;
	}
	
	/**
	 * Stops the timer and makes the clock visible. It does nothing until setCurrentTime has cached
	 * currentTimeView.
	 */
	static void stopProgressTimer(Audio95658 activity) {
		if (activity.refreshIndicator != null && activity.currentTimeView != null) {
			activity.refreshIndicator.stop();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Finds the seek bar again if onStop cleared it, then zeroes it and the clock.
	 */
	static void resetSeekBar(Audio95658 activity) {
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setCurrentTime("0:00");
	}
	
	static void startProgressTimer(Audio95658 activity) {
		if (activity.refreshIndicator != null) {
			activity.refreshIndicator.start();
		}
	}
	
	/**
	 * Updates both icons from the stored preferences.
	 */
	static void updateModeIndicators(Audio95658 activity) {
		activity.updateShuffleIndicator(activity.getShuffleMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}
	
	static void playFirstTrack(Audio95658 activity) {
		activity.playTrack(0);
	}
	
	static boolean clearListRefresh(Audio95658 activity) {
		activity.needsListRefresh = false;
		return false;
	}
	
	static PlaylistFile clearPendingLoadTask(Audio95658 activity) {
		activity.pendingLoadTask = null;
		return null;
	}
	
	/**
	 * Logging flag of the player connection and the progress runnable; logging is off.
	 */
	static boolean loggingFlag() {
		return false;
	}
	
	/**
	 * Handed to AudioService.setAutoStart by the player connection; false, as the activity's own
	 * commands pass.
	 */
	static boolean autoStartFlag() {
		return false;
	}
	
	/**
	 * Drops the cache-service reference. isCached then returns false, and the context actions fall
	 * back to starting AudioCacheService with intents.
	 */
	static AudioCacheService clearCacheService(Audio95658 activity) {
		activity.cacheService = null;
		return null;
	}
}
