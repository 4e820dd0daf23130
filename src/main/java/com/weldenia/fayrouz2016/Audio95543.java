/*
 * Shows a fixed set of audio tracks as a list with music controls and drives a separate audio
 * service that does the playing, by binding to it and sending action intents through startService.
 * onCreate either builds the playlist at once from resource arrays or, when Playlist.isExpandable
 * says so, asks the Audio95543_PlaylistManager service to load a saved JSON copy, whose answer
 * arrives by broadcast. onStart binds the service and registers three receivers; onStop undoes
 * both and saves the playlist, so the two must stay paired. Controls act on playback only while
 * isPlayingPlaylist finds this list is the service's. Repeat mode and play order live in shared
 * preferences and are pushed to both lists.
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

public class Audio95543 extends SherlockListActivity
	implements android.view.View.OnClickListener {
	
	/**
	 * Always true; its only reader is refreshPlayerState.
	 */
	private static boolean debugEnabled = true;
	
	/**
	 * Shared by every instance; onCreate asks it whether the action bar shows home as up.
	 */
	private static HomeUpPolicy themeHelper = new HomeUpPolicy();
	
	/**
	 * Cancelled and cleared in onStop and by clearCacheState.
	 */
	private CacheRefreshTask3 metadataTask;
	private Audio95543$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * -1 means not yet resolved; onCreate fills it once from ActivityHelper and later passes it to
	 * the action-bar and share-text helpers.
	 */
	int themeId = -1;
	/**
	 * The background metadata task started for dialog 3; onDestroy cancels it and fetchTrackInfo
	 * drops it once results are ready.
	 */
	TrackInfoTask trackInfoTask;	
	
	/**
	 * Group ids of context-menu items, whose item id is the list row. onCreateContextMenu adds
	 * only the ringtone, notification, alarm, share and track-info groups; onContextItemSelected
	 * also handles groups 15 and 18 as literals.
	 */
	private static final int RINGTONE_CONTEXT_MENU_GROUP_ID = 1;
    private static final int NOTIFICATION_CONTEXT_MENU_GROUP_ID = 2;
    private static final int ALARM_CONTEXT_MENU_GROUP_ID = 3;
    private static final int SHARE_CONTEXT_MENU_GROUP_ID = 4;
    private static final int TRACK_INFO_CONTEXT_MENU_GROUP_ID = 6;
    private static final int CACHED_STREAMING_CONTEXT_MENU_GROUP_ID = 11;
    private static final int DOWNLOAD_CONTEXT_MENU_GROUP_ID = 12;
    private static final int DELETE_OR_CANCEL_CONTEXT_MENU_GROUP_ID = 13;
    private static final int PLAY_CONTEXT_MENU_GROUP_ID = 14;
    private static final int PAUSE_CONTEXT_MENU_GROUP_ID = 16;
    private static final int STOP_CONTEXT_MENU_GROUP_ID = 17;
    private static final int DELETE_CACHED_STREAM_CONTEXT_MENU_GROUP_ID = 19;
	
    
	/**
	 * Registered in onStart only while null and unregistered and cleared in onStop, so each start
	 * and stop pair registers it once.
	 */
	private Audio95543$AudioServiceReceiver audioServiceReceiver;
	private Audio95543$SetRingtoneReceiver setRingtoneReceiver;
	
	/**
	 * The list this screen shows; the playlist-manager receiver replaces it after a load or
	 * expand. isSameAs against the service's list decides whether the controls act on playback.
	 */
	Playlist playlist;
	PlaylistFile pendingPlaylistLoader;
	
	/**
	 * Overwritten from PodcastPreferences on every onStart.
	 */
	private PlayerType sourceType = PlayerType.STREAM;

	/**
	 * Created once by showToast and reused, so quick mode toggles replace the message instead of
	 * queueing new toasts.
	 */
	private Toast toast = null;
	/**
	 * Checked with bindRequested so onStart binds only once; onStop clears both after unbinding.
	 */
	boolean serviceBound = false;
	/**
	 * Set as soon as bindService is called, before any connection exists, so a second onStart does
	 * not bind twice.
	 */
	private boolean bindRequested = false;
	/**
	 * True only between onRetainNonConfigurationInstance and the next onPause.
	 */
	private boolean configChanging;
	
	/**
	 * These four flags gate both the context-menu entries and their handlers; all start true and
	 * nothing here changes them.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share action.
	 */
	private boolean shareMenuEnabled = true;
    /**
     * Whether the track list must be expanded by the playlist manager; it decides whether
     * onRestart reloads and onStop saves, and is kept in the saved state.
     */
    private boolean playlistExpandable;
    /**
     * Keeps the refresh item in the options menu; set for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * Records a request to show the expanding spinner made before the refresh item existed;
     * onCreateOptionsMenu honours it once the item is created.
     */
    private boolean startProgressWhenReady;
    /**
     * Null when the menu has no refresh item, in which case spinner requests are deferred through
     * startProgressWhenReady.
     */
    private MenuItem refreshMenuItem;
    
    boolean forceRefresh = false;
    
	/**
	 * Created on the thread that builds the activity, so posted runnables run on the UI thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Scroll offset of the track-info dialog, saved only while that dialog shows.
	 */
	int trackInfoScrollY;
	
	/**
	 * The track-info fields fill dialog 2; a null or empty value hides that section's heading,
	 * line and text.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	/**
	 * True while dialog 2 is meant to be shown; saved and restored so recreation can show it
	 * again.
	 */
	boolean showingTrackInfo;
	/**
	 * The item whose info is being fetched; non-null means a fetch is pending, and it is saved as
	 * a Parcelable so recreation can resume it.
	 */
	AudioItem trackInfoItem;
	private View trackInfoView;
	/**
	 * Compared with a stream URI by isNewMetadata; volatile, and saved and restored under the
	 * "LastBad7Html" key.
	 */
	volatile String lastMetadataHtml;
	
	private ImageView backgroundImage;
	
	// text views for music controls
	private TextView trackTitleView;
	/**
	 * Mirror of the title text, written by every setTrackTitle even when the view is missing, so
	 * it can be saved and restored; the receivers compare it with the no_track string.
	 */
	String statusText;
	/**
	 * Looked up on first use by setTimeCurrent; stopProgressBlink does nothing while it is null.
	 */
	TextView timeCurrentView;
	private TextView timeTotalView;
	/**
	 * Found again on every updateSeekBar and set to null in onStop, so every user null-checks it.
	 */
	SeekBar seekBar;
	
	// music control buttons
	private ImageButton playButton;
	/**
	 * Looked up lazily, like the play button; updatePlayPauseButtons keeps exactly one of the two
	 * visible.
	 */
	private ImageButton pauseButton;
	
	// offset for context menu item ids
	private int listOffset;
	
	// set when the first track should be played once the list is shown
	boolean needsRefresh;
	
	// AudioCache Service
	AudioCacheService audioCacheService;
	/**
	 * Not read or written elsewhere in this class.
	 */
	boolean cacheBound;
	
	/**
	 * Captured in onSaveInstanceState and, after restore, applied once in onResume and dropped so
	 * later resumes keep the current scroll.
	 */
	private Parcelable listState;
	
	/**
	 * Null until set, and set back to null in onDestroy; every use here checks it or goes through
	 * isPlayingPlaylist.
	 */
	AudioService audioService;
	/**
	 * Rotation recorded at the end of onCreate.
	 */
	private int lastRotation = -1;
	
	/**
	 * Handler for player service connection life cycle events
	 */
	private ServiceConnection audioServiceConnection = new PlayerServiceConnection(this);
	
	/**
	 * Handler for cache service connection life cycle events
	 */
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection5(this);

	/**
	 * Blinks the elapsed time while playback is paused
	 */
	ProgressTimer progressIndicator = new ProgressTimer(new CursorBlinkTask(this));
	
	/**
	 * Task to update the song progress during playback
	 */
	Runnable seekUpdater = new ProgressUpdateTask(this);
    
	/**
	 * Build the text that explains what is playing for the given track
	 * @return the "listening to" text
	 */
    private String buildNowPlayingText(AudioItem audioItem) {
		    
    	// Starts empty; every path below ends in the listening_to format, so an unknown item still
    	// yields that string with an empty argument.
    	String nowPlaying = "";
		String street = 
			(audioItem != null) ? audioItem.getTitle() : null;
			
		// With a title, the text is the title, then an optional bracket and URI; without one, only
		// the URI.
		if (street != null && street.length() > 0) {

			nowPlaying = street;

			// These locals hold, in order, getArtist, getAlbum and getYear despite their names.
			String title = audioItem.getArtist();
			String album = audioItem.getAlbum();
			String artist = audioItem.getYear();
			boolean hasTitle = (title != null && title.length() > 0);
			boolean hasAlbum = (album != null && album.length() > 0);
			boolean hasArtist = (artist != null && artist.length() > 0);
			
			// The bracket lists only the non-empty artist, album and year, in that order and
			// comma-separated. Example: title "Radio One", artist "Blue", no album, year "1970"
			// gives "Radio One (Blue, 1970)".
			if (hasTitle || hasAlbum || hasArtist) {
				nowPlaying += " (";
				if (hasTitle) {
					nowPlaying += title;
					if (hasAlbum) {
						nowPlaying += ", " + album;
					}
					if (hasArtist) {
						nowPlaying += ", " + artist;
					}
				}
				else if (hasAlbum) {
					nowPlaying += album;
					if (hasArtist) {
						nowPlaying += ", " + artist;
					}
				}
				else if (hasArtist) {
					nowPlaying += artist;
				}
				nowPlaying += ")";
			}
			
			// The URL follows after one space, and only for items whose showsUri is true.
			if (audioItem.showsUri()) {
				if (nowPlaying.length() > 0) {
					nowPlaying += " ";
				}
				nowPlaying += audioItem.getUri();
			}
		}
		else {
			// No title: the URI alone is used if it is non-empty, otherwise the argument stays
			// empty, as it does for a null item.
			String playText = null;
			if (audioItem != null) {
				String audioUrl = audioItem.getUri();
				if (audioUrl != null && audioUrl.length() > 0) {
					playText = audioItem.getUri();
				}
			}
			if (playText != null) {
				nowPlaying = playText;
			}
		}
		
		// The built text is the argument of the listening_to format string.
		nowPlaying = getString(R.string.listening_to, nowPlaying);
	
		return nowPlaying;
	}

	/**
     * @param savedInstanceState
     */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
		// Layout, controls, action bar and list must exist before the playlist is built, because
		// updateListAdapter and setTrackTitle look them up.
		super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        
        // The music_controls stub is replaced by its layout; with NO_ID as inflated id the
        // inflated view keeps the id it has in its own layout.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
        	stub.setLayoutResource(R.layout.music_controls);
        	stub.setInflatedId(ViewStub.NO_ID);
        	View child = stub.inflate();
            if (child == null) {
            	// If inflation gives no view, the stub is hidden so no empty space remains.
            	stub.setVisibility(View.GONE);
            }
            else {
            	TextView titleView = (TextView) child.findViewById(R.id.track_title);
            	if (titleView != null) {
            		try {
            			// A colour that ColorParser rejects leaves the title at its layout colour.
            			titleView.setTextColor(ColorParser.parse("#bebebe"));
            		} catch (IllegalArgumentException e) {
            		}
            	}
            }
        }
        
        // Play and pause are looked up here only if not already found; updatePlayPauseButtons also
        // looks them up lazily.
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
        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
        	button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
        	button.setOnClickListener(this);
        }
        
        // Clicks on the shuffle and repeat indicator boxes toggle the modes in onClick.
        View box = findViewById(R.id.indicator_shuffle_box);
        if (box != null) {
        	box.setOnClickListener(this);
        }
        box = findViewById(R.id.indicator_repeat_box);
        if (box != null) {
        	box.setOnClickListener(this);
        }
        
        if (themeId == -1) 
        	themeId = ActivityHelper.getThemeId(this);
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	ActivityHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
        	ActivityHelper.applyTheme(this, actionBar, this.themeId);
        }
        
    	// Registering the list makes long presses open onCreateContextMenu.
    	ListView lv = getListView();
    	registerForContextMenu(lv);
    	
    	backgroundImage = (ImageView) findViewById(R.id.background_image);
    	if (backgroundImage != null) {
    		ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio95543_background_image);
    	}
    	
    	// True when a track-info fetch was pending or the dialog was showing before recreation.
    	boolean savedState = false;
    	if (savedInstanceState != null) {
    		this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
    		this.lastMetadataHtml = savedInstanceState.getString("LastBad7Html");
    		String message = "got mLastBad7Html: " + lastMetadataHtml;
    		this.trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
    		// A pending fetch counts as saved state even when the dialog flag is false.
    		savedState = (this.trackInfoItem != null) ? true : this.showingTrackInfo;
    		this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
    		this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
    		this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
    		this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
    		this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
    		this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
    		this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
    		this.statusText = savedInstanceState.getString("StatusText");
    		// Puts the saved title back on screen; setTrackTitle also rewrites statusText with the
    		// same value.
    		if (this.statusText != null)
    			setTrackTitle(this.statusText);
    		this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
    		this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    	}
    	// Cleared on every create, so only code run later can ask for the first track to
    	// auto-play.
    	needsRefresh = false;
		
		// Only start a load when the manager is not already loading or expanding; otherwise a
		// request from before recreation is still running and its broadcast will arrive.
		if (!Audio95543_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio95543_track_types, R.array.Audio95543_track_files);
			if (this.playlistExpandable) {
				needRefreshAction = true;
				// Maximum age of the saved copy: 0 after recreation with track info involved,
				// otherwise one day (86400000 ms).
				long maxAgeMilliSecs = 
					(showingTrackInfo || savedState) ? 0L : 86400000L;
				loadPlaylist(maxAgeMilliSecs);
			}
			else {
				// A non-expandable list is built at once from the resource arrays with the stored
				// modes and shown without any service round trip.
				this.playlist = 
					new PlaylistExpander(this).setFolder("Audio95543/playlist_527367_499528_95543").setResources(this, R.array.Audio95543_track_files, 
							R.array.Audio95543_track_titles, R.array.Audio95543_track_descriptions, 
							R.array.Audio95543_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				updateListAdapter(lv);
			}
		}
		else {
			// Only a fresh start recomputes these flags; after recreation they come from the
			// bundle.
			if (savedInstanceState == null)
				this.playlistExpandable = this.needRefreshAction = Playlist.isExpandable(this, R.array.Audio95543_track_types, R.array.Audio95543_track_files);
			// Restores the refresh spinner for an expansion still running; before the menu exists
			// this only sets startProgressWhenReady.
			if (Audio95543_PlaylistManager.isExpanding(this))
				showExpandingProgress();
		}
        
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ActivityTracker.attach(this, (LinearLayout) findViewById(R.id.contentLayout));
        ActivityHelper2.init(this);
		
		Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		if (display != null) this.lastRotation = display.getRotation();
		
    }
	
	/**
	 * Inflate the context menu
	 * 
	 * @param menu
	 * @param view
	 * @param menuInfo
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, 
			ContextMenu.ContextMenuInfo menuInfo) {
		// Entries exist only for a valid playlist index; the list row goes in as item id so
		// onContextItemSelected can find the track again.
		super.onCreateContextMenu(menu, view, menuInfo);
		    	
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int trackIndex = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			AudioItem audioItem = playlist.getItem(trackIndex);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				// A null item at a valid index gets the generic header and no track-info entry,
				// but still the ringtone, sound and share entries.
				menu.add(TRACK_INFO_CONTEXT_MENU_GROUP_ID, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs a phone radio, checked through hasPhoneService.
			if (ringtoneEnabled && hasPhoneService()) {
				menu.add(RINGTONE_CONTEXT_MENU_GROUP_ID, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(NOTIFICATION_CONTEXT_MENU_GROUP_ID, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(ALARM_CONTEXT_MENU_GROUP_ID, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(SHARE_CONTEXT_MENU_GROUP_ID, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * 
	 * @param id
	 * @return
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids: 0 about box, 2 track-info dialog, 3 progress while info is fetched; other ids go to
		// the superclass.
		Dialog dialog = null;
		switch (id) {
			case 0: // about dialog
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;
	        case 2:
	            LayoutInflater factory = LayoutInflater.from(this);
	            int layout = R.layout.audio_track_info;  
	            // The inflated view is kept in trackInfoView so onPrepareDialog and
	            // onSaveInstanceState can reach its fields.
	            trackInfoView = factory.inflate(layout, null);  
	            // fill in the view data later in onPrepareDialog

	            dialog = new AlertDialog.Builder(this)
	                .setTitle(R.string.track_info_dialog_title)
	                .setView(trackInfoView)
	                .setPositiveButton(android.R.string.ok, new DialogButtonListener(this))
	                .setOnCancelListener(new DialogDismissListener(this))
	                .create();
	            
	            break;
	        case 3:
				dialog = new ProgressDialog(this);
				((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
				((ProgressDialog) dialog).setIndeterminate(true);
				// Cancelling the progress dialog goes to LoadCancelListener2.
				dialog.setOnCancelListener(new LoadCancelListener2(this));
	        	
	        	break;
	    	default:
	    		dialog = super.onCreateDialog(id);
	    		break;
		}
		return dialog;
	}
	
	/**
	 * 
	 * @param menu
	 * @return
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu); 
		
		// The share action provider gets the share intent as it is when the menu is built.
		if (shareMenuEnabled) {

			MenuItem shareItem = (MenuItem) menu.findItem(R.id.share);

			// Manually add the share action provider to the ActionBar
			if (shareItem != null) {
				ShareActionProvider mShareActionProvider = 
					(ShareActionProvider) shareItem.getActionProvider();
				if (mShareActionProvider != null) {
					mShareActionProvider.setShareHistoryFileName("share_history.xml");
					mShareActionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		// The default menu is inflated after the screen's own items, so its items follow them.
		inflater.inflate(R.menu.default_options_menu, menu); 
		// The refresh item is kept only when needRefreshAction is set; a spinner requested before
		// this point is shown now.
		if (needRefreshAction) {
			refreshMenuItem = (MenuItem) menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showExpandingProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

	    return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * 
	 */
	@Override
	protected void onDestroy() {
		
		// ActivityTracker is told before the superclass teardown.
		ActivityTracker.onDestroy(this);
		
		super.onDestroy();
		
		// A running metadata task is cancelled with interruption allowed, and the pending item
		// dropped so no result is applied to a destroyed screen.
		if (this.trackInfoTask != null) {
   		 	trackInfoTask.cancel(true);
   		 	trackInfoTask = null;
		}
		this.trackInfoItem = null;
		
		audioService = null;
		
		// Drawables of the background image are released so the image's memory can be reclaimed.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
		
	}

	/**
	 * Play a track when it is selected from the list
	 * 
	 * @param l
	 * @param v
	 * @param position
	 * @param id
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

    	// The row becomes a playlist index by adding listOffset; negative results are not played.
    	int trackIndex = position + listOffset;
    	if (trackIndex >= 0) {
    		playTrack(trackIndex);
    	}

		super.onListItemClick(l, v, position, id);
	}
	
	
	/**
	 * Handle menu item selection from the track action menu
	 * @param item
	 * @return true if the event was consumed, false if it should propagate
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items set result; unhandled ones, and the two shuffle items, which leave result
		// false, fall through to ActivityHelper and then the superclass.
		boolean result = false;
		
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				result = true;
				break;
			// The scroll position is saved first so updateListAdapter can restore it after the
			// expanded list arrives.
			case R.id.refresh:
				savePlaybackState();
				expandPlaylist();
				result = true;
				break;
			case R.id.share:
				Intent intent = createShareIntent();			
				startActivity(intent);
				result = true;				
	            break;
			case R.id.shuffle_mode_on:
				setShuffleMode(PlayOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(PlayOrder.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				// The repeat items do nothing and stay unhandled when there is no playlist.
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					result = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					result = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					result = true;
				}
				break;
			// Selects the current row while the service plays this playlist; otherwise reports
			// that there is no current track.
			case R.id.goto_current_track:
				// indexOf on the service's current item gives the playlist index, and the row is
				// that index minus listOffset.
				int current = isPlayingPlaylist() ? playlist.indexOf(audioService.getCurrentItem()) : -1;
				if (current != -1) {
					getListView().setSelection(current - listOffset);
					return true;
				}
				Toast.makeText(this, R.string.no_current_track,
					        Toast.LENGTH_LONG).show();
				result = true;
				break;
		}
		
		// Short-circuit: ActivityHelper and the superclass are asked only when nothing above
		// handled the item.
		return 
			result || ActivityHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
     * Copy playback state to shared preferences.
     */
    private void savePlaybackState() {

    	// The first visible row and its top edge in pixels (0 when the list has no children) let
    	// setSelectionFromTop put the list back where it was.
    	int index = getListView().getFirstVisiblePosition();
    	View v = getListView().getChildAt(0);
    	int top = (v == null) ? 0 : v.getTop();

    	// save current index and top position
    	SharedPreferences prefs = getPreferences(0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			// getPreferences(0) is private to this activity; updateListAdapter reads listIndex and
			// listTop back.
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				
				// Player state and current index are stored only when a playlist exists.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
	    			editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}
    }
    
	/**
	 * Reload or expand the playlist when returning to the activity
	 */
	@Override
	protected void onRestart() {

		// always call superclass implementation
		super.onRestart();
		
		// Only expandable lists are refreshed on return; the manager's stored status picks the
		// action.
		if (playlistExpandable) {
			
			ActivityTracker.onRestart();
			
			PlaylistStatus status = 
				Audio95543_PlaylistManager.readStatus(this);
			// EXPANDED triggers a new expansion; SAVED reloads with a one-day maximum age; other
			// statuses do nothing.
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}			

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Kept until onResume, which applies it to the list view.
		listState = savedInstanceState.getParcelable("listState");
	}
	

	
	/**
	 * Restore the list view scroll position
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
    	// Applied only once; clearing it stops a later resume from jumping back.
    	if (listState != null) {
    		this.getListView().onRestoreInstanceState(listState);
    		this.listState = null;
    	}
		
    	ActivityTracker.onResume(this);
    }

	/**
	 * Save any unsaved state
	 */
	@Override
	protected void onPause() {

		ActivityTracker.onPause(this);

		// always call superclass implementation
		super.onPause();
		
		// Saved on every pause, so the scroll position survives leaving the screen by any route.
		savePlaybackState();
		
		// Cleared here after onRetainNonConfigurationInstance set it.
		configChanging = false;
	}
	
	/**
	 * Remember that a configuration change is in progress
	 * 
	 * @return
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {

		// Marks the restart as a configuration change before the superclass result is returned.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Save the list position and the track info state.
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Every key written here must match the one onCreate reads.
		super.onSaveInstanceState(savedInstanceState);
		
		listState = getListView().onSaveInstanceState();
		
		savedInstanceState.putParcelable("listState", listState);
		
		// A pending track-info item is saved only when present; onCreate treats its presence as
		// saved state.
		if (trackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		
		savedInstanceState.putString("LastBad7Html", this.lastMetadataHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is saved only while it shows and its scroll view exists;
		// otherwise the last saved value is written again.
		if (showingTrackInfo && trackInfoView != null) {
			View sv = 
				trackInfoView.findViewById(
						R.id.scrollview);
			if (sv != null) {
				this.trackInfoScrollY = sv.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", this.trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", this.trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", this.trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", this.trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	/**
	 * Bind to the audio service and register the broadcast receivers
	 */
	@Override
	protected void onStart() {
		// ActivityTracker and the action bar are refreshed before the service is bound.
		super.onStart();
		ActivityTracker.onStart(this);
		ActivityHelper.refreshActionBar(getSupportActionBar(), this.themeId);
		
		this.sourceType = PodcastPreferences.getPlayerType(this);		
		
		// Binds once per start; BIND_AUTO_CREATE creates the service if it is not running, and the
		// START action intent carries player type 0.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			
			Intent startIntent = new Intent("com.weldenia.fayrouz2016.audio.action.START", null, this, SoundboardService.class);
			startIntent.putExtra("com.weldenia.fayrouz2016.extra.PLAYER_TYPE", 0);
			bindService(startIntent,
					audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is created and registered only while its field is null; onStop unregisters
		// it and clears the field, keeping registration balanced.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.weldenia.fayrouz2016.broadcast.STATE_CHANGED");
			filter.addAction("com.weldenia.fayrouz2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.weldenia.fayrouz2016.broadcast.POSITION_CHANGED");
			filter.addAction("com.weldenia.fayrouz2016.broadcast.TRACK_CHANGED");
			filter.addAction("com.weldenia.fayrouz2016.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio95543$AudioServiceReceiver(this);
	        if (audioServiceReceiver != null) {
	        	registerReceiver(audioServiceReceiver, filter);
	        }
		}
        
		if (setRingtoneReceiver == null) {
        	IntentFilter filter = new IntentFilter("com.weldenia.fayrouz2016.SetRingtoneService.RINGTONE_SET");
        	filter.addAction("com.weldenia.fayrouz2016.SetRingtoneService.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
        	setRingtoneReceiver = new Audio95543$SetRingtoneReceiver(this);
        	if (setRingtoneReceiver != null) {
        		registerReceiver(setRingtoneReceiver, filter);
        	}
		}
		
		if (playlistManagerReceiver == null) {
        	IntentFilter filter = new IntentFilter("com.weldenia.fayrouz2016.Audio95543.PlaylistManager.broadcast.PLAYLIST_LOADED");
        	filter.addAction("com.weldenia.fayrouz2016.Audio95543.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	filter.addAction("com.weldenia.fayrouz2016.Audio95543.PlaylistManager.broadcast.PLAYLIST_SAVED");
        	filter.addAction("com.weldenia.fayrouz2016.Audio95543.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        	filter.addAction("com.weldenia.fayrouz2016.Audio95543.PlaylistManager.broadcast.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio95543$PlaylistManagerReceiver(this);
        	if (playlistManagerReceiver != null) {
        		registerReceiver(playlistManagerReceiver, filter);
        	}
		}

    	// Brings the seek bar up to date; it stays disabled until the service is bound and plays
    	// this list.
    	updateSeekBar();
    }

	@Override
	protected void onStop() {

		// always call superclass implementation
		super.onStop();
		
		// An expandable list is saved on every stop unless the manager is already saving or
		// expanding.
		if (playlistExpandable) {
			if (!Audio95543_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}

		// Unbinds when bound or while a bind is pending. Both flags are then cleared, so the next
		// onStart binds again.
		if (serviceBound || bindRequested) {
			unbindService(audioServiceConnection);
			serviceBound = bindRequested = false;
		}
		
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Dropping these views makes the next updateSeekBar find them again and, with
		// trackTitleView null, reset the title from the service.
		trackTitleView = null;
		seekBar = null;
		
		// Spinner and blinking are turned off while the screen is not visible.
		hideExpandingProgress();
		
		stopProgressBlink();
		ActivityTracker.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Fill in the dialog box content for the current track on demand
	 *
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		// Fills dialog 2 from the track-info fields each time it is shown, or starts the
		// background fetch for dialog 3.
		super.onPrepareDialog(id, dialog);
		
		if (id == 2) {
        	// Filled only while showingTrackInfo is set and the view was inflated by
        	// onCreateDialog.
        	if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(
                		R.id.title_text);
        		if (titleText != null) {
	        		// An empty or null title shows the track_has_no_title text.
	        		if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
	        			titleText.setText(trackInfoTitle);		        			
	        		}
	        		else {
	        			titleText.setText(getString(
	        					R.string.track_has_no_title));
	        		}
        		}
        		View labelView = trackInfoView.findViewById(
        				R.id.artist_heading);
    			View lineView = trackInfoView.findViewById(
    					R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(
                		R.id.artist_text);
        		// Artist, album, year, server and description sections follow one rule: with text,
        		// heading, line and text are visible; otherwise all three are hidden.
        		if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
        			if (labelView != null)
        				labelView.setVisibility(View.VISIBLE);
    				if (lineView != null)
    					lineView.setVisibility(View.VISIBLE);
        			if (artistText != null) {
		        		artistText.setText(trackInfoArtist);
    					artistText.setVisibility(View.VISIBLE);
        			}
        		}
        		else {
        			if (labelView != null)
        				labelView.setVisibility(View.GONE);
        			if (lineView != null)
        				lineView.setVisibility(View.GONE);
        			if (artistText != null)
        				artistText.setVisibility(View.GONE);
        		}
    			labelView = trackInfoView.findViewById(
    					R.id.album_heading);
    			lineView = trackInfoView.findViewById(
    					R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(
                		R.id.album_text);
    			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
    				if (labelView != null)
						labelView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (albumText != null) {
		        		albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
    			}
        		else {
        			if (labelView != null)
        				labelView.setVisibility(View.GONE);
        			if (lineView != null)
        				lineView.setVisibility(View.GONE);
        			if (albumText != null)
        				albumText.setVisibility(View.GONE);
        		}
    			labelView = trackInfoView.findViewById(
    					R.id.year_heading);
    			lineView = trackInfoView.findViewById(
    					R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(
                		R.id.year_text);
    			if (trackInfoYear != null && trackInfoYear.length() > 0) {
        			if (labelView != null)
        				labelView.setVisibility(View.VISIBLE);
    				if (lineView != null)
    					lineView.setVisibility(View.VISIBLE);
        			if (yearText != null) {
		        		yearText.setText(trackInfoYear);
		        		yearText.setVisibility(View.VISIBLE);
        			}
        		}
        		else {
        			if (labelView != null)
        				labelView.setVisibility(View.GONE);
        			if (lineView != null)
        				lineView.setVisibility(View.GONE);
        			if (yearText != null)
        				yearText.setVisibility(View.GONE);
        		}
    			labelView = trackInfoView.findViewById(
    					R.id.shoutcast_heading);
    			lineView = trackInfoView.findViewById(
    					R.id.shoutcast_line);
                final TextView shoutcastText =
                	(TextView) trackInfoView.findViewById(
                		R.id.shoutcast_text);
        		if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
        			if (labelView != null)
        				labelView.setVisibility(View.VISIBLE);
    				if (lineView != null)
    					lineView.setVisibility(View.VISIBLE);
        			if (shoutcastText != null) {
		        		shoutcastText.setText(trackInfoShoutcast);
		        		shoutcastText.setVisibility(View.VISIBLE);
        			}
        		}
        		else {
        			if (labelView != null)
        				labelView.setVisibility(View.GONE);
        			if (lineView != null)
        				lineView.setVisibility(View.GONE);
        			if (shoutcastText != null)
        				shoutcastText.setVisibility(View.GONE);
        		}
    			labelView = trackInfoView.findViewById(
    					R.id.description_heading);
    			lineView = trackInfoView.findViewById(
    					R.id.description_line);
                final TextView descriptionText =
                	(TextView) trackInfoView.findViewById(
                		R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
        			if (labelView != null)
        				labelView.setVisibility(View.VISIBLE);
    				if (lineView != null)
    					lineView.setVisibility(View.VISIBLE);
        			if (descriptionText != null) {
        				descriptionText.setText(trackInfoDescription);
        				descriptionText.setVisibility(View.VISIBLE);
        				// The scroll restore is posted to the view rather than run now, so it runs
        				// on a later pass of the UI thread than this preparation.
        				ScrollView sv =
		                	(ScrollView) trackInfoView.findViewById(
		                		R.id.scrollview);
        				if (sv != null) {
        					sv.post(new ScrollToPositionTask(this, sv));
        				}
        			}
                }
                else {
        			if (labelView != null)
        				labelView.setVisibility(View.GONE);
        			if (lineView != null)
        				lineView.setVisibility(View.GONE);
        			if (descriptionText != null)
        				descriptionText.setVisibility(View.GONE);
                }
        	}
        }
		else if (id == 3) {
			
			// Read into a local before the dialog starts a fetch; a null item means there is
			// nothing to describe and only an error toast is posted.
			final AudioItem audioItem = this.trackInfoItem;
			if (audioItem != null) {
				boolean liveStream = audioItem.getType().isLiveStream();
				if (liveStream) {
					// A live stream whose URI differs from lastMetadataHtml fetches server
					// metadata in the background; otherwise fetchTrackInfo gets empty metadata at
					// once.
					if (this.isNewMetadata(audioItem.getUri())) {
				    	 
				    	 this.trackInfoItem = audioItem;
				    	 
						 TrackLoadCallback callback = 
							 new TrackLoadCallback(this, audioItem);
					
						 // fetch the stream metadata in the background
						 MetadataFetchTask task = new MetadataFetchTask(callback);
						 // Kept so onDestroy can cancel it.
						 this.trackInfoTask = task;
						 task.execute(new String[] { audioItem.getUri() });
				     }
					else {
						TrackMetadata metadata = TrackMetadata.empty();
						fetchTrackInfo(audioItem, metadata);
					}					
				}
				else {
					 this.trackInfoItem = audioItem;		
					
					 MetadataCallback callback = new MetadataCallback(this, audioItem);

					// read the track metadata in the background
					if (audioItem.isAsset()) {
						// Assets are read through a file descriptor opened on the UI thread and
						// handed to the task.
						MetadataLoadTask task = new MetadataLoadTask(callback);
						this.trackInfoTask = task;
						try {
							// open the requested file descriptor
							String path = audioItem.getUri();
							// A non-empty playlist folder is prefixed: folder "music" and URI
							// "a.mp3" give "music/a.mp3".
							String audioPath = playlist.getFolder();
							if (audioPath != null && !"".equals(audioPath)) 
								path = audioPath + "/" + path;
							AssetFileDescriptor afd = getAssets().openFd(path);
							task.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							// When the asset cannot be opened, pending state is cleared and
							// TrackStartTask is posted instead of a metadata load.
							e.printStackTrace();
				    		this.trackInfoTask = null;
				    		this.trackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackStartTask(this, audioItem));
							}
						}
					}
					else {

						// Items that are neither live nor assets are read by URI in
						// FileMetadataLoader.
						FileMetadataLoader task = new FileMetadataLoader(
							callback);
						this.trackInfoTask = task;
						task.execute(new String[] { audioItem.getUri() });
					}
				}
			}
			else {
				// No item: the error toast is posted rather than shown during dialog preparation.
				if (handler != null) {
					handler.post(new TrackInfoErrorToast2(this));
				}
			}
		}
	}
	
	/**
	 * Set the state of the submenu items
	 */
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		
		// Checks the shuffle submenu item matching the stored play order: SEQUENTIAL checks off,
		// any other order checks on.
		MenuItem shuffleMenuItem = (MenuItem) menu.findItem(R.id.shuffle_mode);
		if (shuffleMenuItem != null) {
			SubMenu submenu = shuffleMenuItem.getSubMenu();
			if (submenu != null) {
				int menuItemId = 
					(getPlaylistMode() == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem item = submenu.findItem(menuItemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		MenuItem repeatMenuItem = (MenuItem) menu.findItem(R.id.repeat_mode);
		if (repeatMenuItem != null) {
			SubMenu submenu = repeatMenuItem.getSubMenu();
			if (submenu != null) {
				// Repeat modes map one to one to submenu items, with unknown values shown as off.
				RepeatMode repeatMode = getRepeatMode();
				int menuItemId;
				switch (repeatMode) {
					case OFF:
						menuItemId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						menuItemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						menuItemId = R.id.repeat_mode_all;
						break;
					default:
						menuItemId = R.id.repeat_mode_off;
						break;
				}
				MenuItem item = submenu.findItem(menuItemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		
	    return super.onPrepareOptionsMenu(menu);
	}
	
	

	
	/**
	 * Handle items in the submenu of the track action menu
	 * 
	 * @param item
	 * @return true if the event was consumed, false if it should propagate
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		
		boolean result = false;
		
		// The item id is the list row set in onCreateContextMenu; -1 means no row and goes to the
		// superclass.
		int trackIndex = item.getItemId();
		if (trackIndex != -1) {
			// listOffset turns the row into a playlist index, as in onListItemClick.
			trackIndex += listOffset;
			switch (item.getGroupId()) {
				// Each enabled-flag check sits inside the case, so a disabled action is still
				// reported as handled.
				case RINGTONE_CONTEXT_MENU_GROUP_ID:
					if (ringtoneEnabled) {
						setRingtoneFromTrack(trackIndex, RingtoneManager.TYPE_RINGTONE);
					}
					result = true;
					break;
				case NOTIFICATION_CONTEXT_MENU_GROUP_ID:
					if (notificationEnabled) {
						setRingtoneFromTrack(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					result = true;
					break;
				case ALARM_CONTEXT_MENU_GROUP_ID:
					if (alarmEnabled) {
						setRingtoneFromTrack(trackIndex, RingtoneManager.TYPE_ALARM);
					}
					result = true;
					break;
				case SHARE_CONTEXT_MENU_GROUP_ID:
					if (shareEnabled) {
						Intent intent = null;
						if (playlist != null) {
							AudioItem audioItem = 
								playlist.getItem(trackIndex);
							if (audioItem != null) {
								String nowPlaying =
									this.buildNowPlayingText(audioItem);
								// If the built text is empty, the app title fills the listening_to
								// format instead.
								if (nowPlaying.length() == 0) {
									String showName = ActivityHelper.getAppTitle(this, this.themeId);   							
									nowPlaying = getString(R.string.listening_to, showName);
								}
						        intent = new Intent(android.content.Intent.ACTION_SEND);
						        intent.setType("text/plain");
						        intent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item,
						 				        Toast.LENGTH_LONG).show();
							}

						}
						else {
							Toast.makeText(this, R.string.error_no_playlist,
					        		        Toast.LENGTH_LONG).show();
						}						
						// A failed lookup shows a toast and starts no share activity.
						if (intent != null) {
					        startActivity(intent);
						}
					}
					result = true;
					break;
				case TRACK_INFO_CONTEXT_MENU_GROUP_ID:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							audioItem.getType().isLiveStream();
							// Storing the item before showDialog(3) is what lets onPrepareDialog
							// start the fetch for it.
							this.trackInfoItem = audioItem;								
							this.showDialog(3);
						}
					}
					result = true;
					break;
				case CACHED_STREAMING_CONTEXT_MENU_GROUP_ID:
					if (playlist != null) {
						AudioItem audioItem = 
							playlist.getItem(trackIndex);
						// Only cacheable, non-live items are downloaded; a bound cache service is
						// called directly, otherwise a DOWNLOAD intent starts it.
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
							if (this.audioCacheService != null) {
								this.audioCacheService.download(audioItem.getUri(), false, true);
							}
							else {
								// The AUTOPLAY extra mirrors the third argument of the direct
								// call: true here for cached streaming, false for plain download
								// below.
								Intent serviceIntent = new Intent("com.weldenia.fayrouz2016.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
						        serviceIntent.putExtra("com.weldenia.fayrouz2016.extra.FROM_URI", audioItem.getUri());
						        serviceIntent.putExtra("com.weldenia.fayrouz2016.extra.AUTOPLAY", true);
						        startService(serviceIntent); 
							}
						}
					}
					result = true;
					break;
				case DOWNLOAD_CONTEXT_MENU_GROUP_ID:
					if (playlist != null) {
						AudioItem audioItem = 
							playlist.getItem(trackIndex);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
							if (this.audioCacheService != null) {
								this.audioCacheService.download(audioItem.getUri(), false, false);
							}
							else {
								Intent serviceIntent = new Intent("com.weldenia.fayrouz2016.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
						        serviceIntent.putExtra("com.weldenia.fayrouz2016.extra.FROM_URI", audioItem.getUri());
						        serviceIntent.putExtra("com.weldenia.fayrouz2016.extra.AUTOPLAY", false);
						        startService(serviceIntent); 
							}
						}
					}
					result = true;
					break;
				case DELETE_OR_CANCEL_CONTEXT_MENU_GROUP_ID:
					// Cancelling needs the bound cache service; there is no intent fallback as for
					// downloads.
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = 
							playlist.getItem(trackIndex);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					result = true;
					break;
				case PLAY_CONTEXT_MENU_GROUP_ID:
					playTrack(trackIndex);
					result = true;
					break;
				// Group 15 plays the track exactly as the play group does.
				case 15:
					playTrack(trackIndex);
					result = true;
					break;
				case PAUSE_CONTEXT_MENU_GROUP_ID:
					// Pause acts only on the service's current track of this same list; auto-start
					// is switched off before the command is sent.
					if (audioService != null && playlist != null
							&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
						audioService.refresh();
						audioService.setAutoStart(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					result = true;
					break;
				case STOP_CONTEXT_MENU_GROUP_ID:
					if (audioService != null && playlist != null
							&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
						audioService.refresh();
						audioService.setAutoStart(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					result = true;
					break;
				// Rewinding the current track seeks the service to 0 and resets cached progress;
				// any other track only has its cached progress reset, which needs the cache
				// service.
				case 18: // rewind the track to its start
					if (audioService != null && playlist != null) {
						boolean changed;
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
							audioService.refresh();
							audioService.setAutoStart(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
							}
							changed = true;
						}
						else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
							changed = true;
						}
						else {
							changed = false;
						}
						
						// Rows are redrawn only if something was reset, so progress shown in the
						// list matches.
						if (changed) {
							BaseAdapter adapter =
								(BaseAdapter) this.getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					result = true;
					break;
				case DELETE_CACHED_STREAM_CONTEXT_MENU_GROUP_ID:
					if (playlist != null) {
						AudioItem audioItem = 
							playlist.getItem(trackIndex);
						if (audioItem != null) {							
							// A bound cache service deletes directly; otherwise a DELETE intent
							// starts it.
							if (this.audioCacheService != null) {
								this.audioCacheService.deleteItem(audioItem.getUri());
							}
							else {
								Intent serviceIntent = new Intent("com.weldenia.fayrouz2016.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
						        serviceIntent.putExtra("com.weldenia.fayrouz2016.extra.FROM_URI", audioItem.getUri());
						        startService(serviceIntent);
							}
						}
					}
					result = true;
					break;
				// Unknown groups return the superclass result at once.
				default:
					return super.onContextItemSelected(item);
			}
		}
		else {
			// Items without a row are left to the superclass.
			result = super.onContextItemSelected(item);
		}
		
		return result;
	}
	
	@Override
	public void onBackPressed() {
		
		ActivityTracker.onBackPressed(this);
		
		super.onBackPressed();
	}
	
	/**
	 * Handle clicks on the music control buttons and indicators
	 *  
	 * @param view
	 */
	@Override
	public void onClick(View view) {

		if (view != null) {

			int id = view.getId();

			// Play hands this list to the service first, so the service plays it even if it held
			// another, then sends the current index, 0 when there is no list.
			if (id == R.id.play) { // play
				if (audioService != null) {
				
					audioService.setPlaylist(this.playlist);
					
					audioService.refresh();
					Intent intent = 
						new Intent(audioService.getPlayAction(), 
								null, this, audioService.getClass());
					intent.putExtra("com.weldenia.fayrouz2016.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.weldenia.fayrouz2016.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (id == R.id.pause) { // pause
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.stop) { // stop
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.prev) { // previous track
				// While the service plays this list, previous and next go to the service;
				// otherwise they only move this list's current position and redraw the rows.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getRewindAction(), null, this, audioService.getClass()));
				}
				else {
					
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter =
							(BaseAdapter) this.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist,
				        		        Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next) { // next track
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
				}
				else {
					
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter adapter =
							(BaseAdapter) this.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist,
				        		        Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box) { // toggle shuffle mode
				// The indicator flips between SEQUENTIAL and SHUFFLE and shows a toast naming the
				// new state.
				PlayOrder playMode = 
					getPlaylistMode();
				if (playMode == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) { // toggle repeat mode
				
				// Each tap advances the cycle OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
				RepeatMode mode = this.getRepeatMode();
				switch (mode) {
					case OFF:
						this.setRepeatMode(
								RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						this.setRepeatMode(
								RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						this.setRepeatMode(
								RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}	
	}
	
	/**
	 * Read from the shared "com.weldenia.fayrouz2016.AudioActivity" preferences, defaulting to
	 * OFF. valueOf throws IllegalArgumentException if the stored name is not a RepeatMode
	 * constant.
	 */
	final RepeatMode getRepeatMode() {
		// Reads the stored mode, falling back to OFF; valueOf throws IllegalArgumentException if
		// the stored name is not a RepeatMode constant.
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences(
				"com.weldenia.fayrouz2016.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString(
					"REPEAT_MODE", RepeatMode.OFF.name())); 
		}	
		// valueOf never returns null, so the playlist, service and OFF fallbacks apply only when
		// no preferences object is returned.
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			}
			else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}
	
	/**
	 * Same lookup as getRepeatMode for the play order: the stored name with SEQUENTIAL as default,
	 * valueOf throwing on an unknown name, and the list or service order used only without a
	 * preferences object.
	 */
	final PlayOrder getPlaylistMode() {
		
		PlayOrder playOrder = null;
		
		SharedPreferences prefs = getSharedPreferences(
				"com.weldenia.fayrouz2016.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			playOrder = 
				PlayOrder.valueOf(prefs.getString(
					"PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (playOrder == null) {
			if (playlist != null) {
				playOrder = playlist.getPlayOrder();
			}
			else if (audioService != null) {
				playOrder = audioService.getPlayOrder();
			}
			else {
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}		
		return playOrder;
	}

	/**
	 * True only when the service is bound, this screen has a list and the service holds that same
	 * list.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null
			&& playlist.isSameAs(audioService.getPlaylist());
	}

	final boolean isNewMetadata(String m) {
		// Null is never new; any other value is new unless it equals the last stored metadata
		// string.
		return m != null && !m.equals(lastMetadataHtml); 
	}
	
	/**
	 * Whether the given url has already been downloaded to the cache
	 */
	final boolean isCachedFile(String url) {
		// True only when the cache service is bound, the URL is non-empty and the cache's file for
		// it exists.
		return audioCacheService != null && url != null && url.length() > 0
			&& new File(audioCacheService.getFilePath(url)).exists();
	}
	
	final void fetchTrackInfo(AudioItem audioItem, TrackMetadata metadata) {

		// Clearing the task and item first marks the fetch as finished before the result is posted
		// to the UI thread.
		this.trackInfoTask = null;
		this.trackInfoItem = null;
		if (handler != null) {
			handler.post(new PrepareRemoteTrackRunnable(this, audioItem, metadata));
		}
    }
	
	/**
	 * Fill the track info fields of a live stream from its server metadata
	 */
	final void cacheStreamTrackInfo(AudioItem audioItem, TrackMetadata metadata) {
		// Compared by identity with the shared empty instance; anything else counts as real
		// metadata.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// Example: item title "Radio" and song "News" give "Radio", two line separators,
				// then "News".
				this.trackInfoTitle = audioItem.getTitle() + newline + newline + metadata.getSongTitle();
			}
			else {
				this.trackInfoTitle = audioItem.getTitle();
			}
			// Five lines: online or offline (any non-zero stream status counts as online), current
			// and unique listeners, peak, maximum, and bitrate.
			this.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStreamStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(newline)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(newline)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		}
		else {
			this.trackInfoTitle = audioItem.getTitle();
			this.trackInfoShoutcast = "";
		}
		// Stream items show no artist, album or year, so those sections are hidden in dialog 2.
		this.trackInfoArtist = "";
		this.trackInfoAlbum = "";
		this.trackInfoYear = "";
		this.trackInfoDescription = audioItem.getDescription();
	}
	
	/**
	 * Set the shuffle mode to random or sequential 
	 * 
	 * @param mode
	 */
	private void setShuffleMode(PlayOrder mode, String showText) {

		// Sets the order on this list, shuffling it for SHUFFLE, then applies the same order to
		// the service's list.
		if (this.playlist != null) {
			
			// the playlist decides the play order
			this.playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				this.playlist.shuffle();
			}
		}
		
		Playlist currentPlaylist =
			audioService != null ? audioService.getPlaylist() : null;
		if (currentPlaylist != null) {
			
			currentPlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {

				// shuffle unless the service list already has our order
				boolean newPlayList = (playlist == null);
				if (!newPlayList)
					newPlayList =
						!currentPlaylist.hasSameOrder(playlist);
				if (newPlayList)
					currentPlaylist.shuffle();
			}
		} 
		
		// change the shuffle indicator
		updateShuffleIndicator(mode);
		
		
		// persist the play mode in preferences
		SharedPreferences prefs = getSharedPreferences(
				"com.weldenia.fayrouz2016.AudioActivity", MODE_PRIVATE);
    	if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();		
			}
    	}
		
		// An empty or null text shows no toast, which the menu items use.
		if (showText != null && showText.length() > 0) {
			showToast(showText);
		}
	}
	
	/**
	 * Updates the shuffle indicator
	 */
	private void updateShuffleIndicator(PlayOrder playOrder) {
		
		// Any order other than SHUFFLE shows the off image.
		ImageView indicatorImage = (ImageView)  findViewById(R.id.indicator_shuffle);
		if (indicatorImage != null) {
			switch (playOrder) {
				case SEQUENTIAL:
					indicatorImage.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					indicatorImage.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					indicatorImage.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}
	
	/**
	 * Updates the repeat indicator
	 */
	private void updateRepeatIndicator(RepeatMode repeatMode) {
		
		// Unknown modes show the off image.
		ImageView indicatorImage = (ImageView)  findViewById(R.id.indicator_repeat);
		if (indicatorImage != null) {
			switch (repeatMode) {
				case OFF:
					indicatorImage.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					indicatorImage.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					indicatorImage.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_all));
					break;
				default:
					indicatorImage.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}
	
	/**
	 * Refresh both mode indicators from the saved preferences
	 */
	final void updateModeIndicators() {
		// Both indicators come from preferences, not from the list, so they match what the menus
		// show.
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Update the repeat mode
	 */
	private void setRepeatMode(RepeatMode repeatMode, String showText) {

		// The service, this list, the indicator and the stored preference all get the new mode.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
			
		if (playlist != null) {
			
			playlist.setRepeatMode(repeatMode);
		}
		
		updateRepeatIndicator(repeatMode);
		
		// persist the repeat mode in preferences
		SharedPreferences prefs = getSharedPreferences(
				"com.weldenia.fayrouz2016.AudioActivity", MODE_PRIVATE);
    	if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();		
			}
    	}
		
		if (showText != null && showText.length() > 0) {
			showToast(showText);
		}
	}
	
	/**
	 * Update play/pause buttons (play and pause overlap)
	 *  
	 * @param isPlaying
	 */
	final void updatePlayPauseButtons(boolean isPlaying) {

		// The pause button shows only if the caller says playing and the service plays this list;
		// every other case shows play.
		isPlaying = isPlaying && isPlayingPlaylist();
		
		if (playButton == null) {
			playButton = 
				(ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
		
			// make play button visible if audio is paused
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = 
				(ImageButton) findViewById(R.id.pause);
		}
		
		if (pauseButton != null) {
		
			// make pause button visible if audio is playing
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Stop blinking the elapsed time and show it
	 */
	final void stopProgressBlink() {
		// Needs both the indicator and the elapsed-time view; it leaves that view visible whatever
		// state the blinking left it in.
		if (progressIndicator != null && timeCurrentView != null) {
			progressIndicator.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Start blinking the elapsed time
	 */
	final void startProgressBlink() {
		if (progressIndicator != null) {
			progressIndicator.start();
		}
	}

	/**
	 * Set the text view that shows the name of the track that is playing 
	 * or about to play. 
	 */
	final void setTrackTitle(String title) {
		
		// statusText is kept even when the view cannot be found, so the text survives into saved
		// state.
		this.statusText = title;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {

			trackTitleView.setText(title);
		}	
	}
	
	/**
	 * Update the total time (song length)
	 */
	private void setTimeTotal(String timeTotal) {
		
		// Looked up on first use; nothing happens while the view is missing.
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(timeTotal);
		}
	}

	/**
	 * Update the elapsed time
	 */
	final void setTimeCurrent(String timeCurrent) {
	
		// Looked up on first use and cached in timeCurrentView.
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeCurrent);
		}	
	}
	
	/**
	 * Reset the seek bar and the elapsed time to zero
	 */
	final void resetSeekBar() {
		// Looks the bar up if onStop cleared it, then sets it and the elapsed time to zero.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeCurrent("0:00");
	}
	
	/**
	 * Play the track at the given index
	 * 
	 * @param index
	 */
	final void playTrack(int index) {

		// The list's current index is set even when nothing plays below.
		if (playlist != null) {
			playlist.setCurrentIndex(index);			
		}
		
		// if there is no such track, don't play
		AudioItem currentAudioItem =
			(AudioItem) getListAdapter().getItem(index);
		// Plays only when the adapter has an item at this index and the service is bound.
		if (currentAudioItem != null && audioService != null) {

			// create intent to start or resume service, and provide index of selected item
			audioService.setPlaylist(this.playlist);		
			// The service is refreshed with auto-start off before the PLAY intent with the index
			// is sent.
			audioService.refresh();
			audioService.setAutoStart(false);
			Intent intent = 
				new Intent(audioService.getPlayAction(), 
						null, this, audioService.getClass());
			intent.putExtra("com.weldenia.fayrouz2016.extra.TRACK_INDEX", index);
			startService(intent);
			// Dropping the title view makes updateSeekBar reset the title from the service.
			trackTitleView = null;
			// Without a connection the same intent is used to bind; with one, the seek bar is
			// updated now.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				updateSeekBar();
			}			
		}
	}
	
	/**
	 * Show a toast, reusing the previous one
	 * @param message
	 */
	private void showToast(String message) {
		// Empty or null messages are ignored; the one toast is reused and its text replaced.
		if (message != null && message.length() > 0) {
	        if (toast == null) 
	        	toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	        if (toast != null) {
	        	toast.setText(message);
	        	toast.show();
	        }
		}
	}
	
	/**
	 * Build the share intent for the track that is playing or selected
	 */
	private Intent createShareIntent() {
		String nowPlaying = "";
		// With a track in the service, the service's text is used unless empty or no_track,
		// followed by the URI for items that show it.
		if (audioService != null && audioService.hasTrack()) {
			String text = audioService.getNowPlayingText();
			if (text != null && text.length() > 0 && !text.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, text);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.showsUri()) {
				if (nowPlaying.length() > 0) {
					nowPlaying += " ";
				}
				nowPlaying += audioItem.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// Otherwise the current item of this list is described by buildNowPlayingText.
			nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
		}
		// Nothing to say falls back to listening_to with the app title.
		String shareText = nowPlaying.length() == 0
			? getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeId)) : nowPlaying;
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
		return intent;
	}
	
    /**
     * Update the current list and the ListView
     * 
     * @param listView
     */
    final void updateListAdapter(final ListView listView) {
    	
    	// The adapter is created once; later calls only swap its playlist.
    	if (listView != null) {
    		if (getListAdapter() == null) {
				setListAdapter(
						new PlaylistAdapter(this,
								playlist,
								R.layout.audio_list_row_audio95543)
				);
    		}
    		else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
    			if (adapter != null) {
    				adapter.setPlaylist(playlist);
    			}    		
    		}
    		// Restores the scroll position saved by savePlaybackState, or the top when nothing was
    		// saved.
    		SharedPreferences prefs = getPreferences(0);
    		if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top); 
    		}
			// A pending auto-play starts track 0 when the service is stopped, or paused on another
			// list; the flag is then cleared either way.
			if (needsRefresh && playlist != null && audioService != null) {
				boolean currentTrackMatches = 
					playlist.isSameAs(audioService.getPlaylist());
				
				if (audioService.isStopped() ||
					(audioService.isPaused() && !currentTrackMatches)) {
					
					playTrack(0);
				}
				needsRefresh = false;
			}		
    	}
    }	
    
    /**
     * Hand the loaded playlist to the audio service, keeping its current track
     */
    final void forwardPlaylistToService(Playlist newList) {
    	// Moves the service to newList, keeping the service's current track where it can be found
    	// in the new list.
    	if (audioService != null && newList != null) {
    		Playlist currentList = audioService.getPlaylist();
    		if (currentList != null) {
    			Playlist.beginSync();
    			// If the service is playing neither the old list nor one equal to newList, it is
    			// left alone.
    			if (!currentList.matches((Object) playlist)) {
    				if (!currentList.isSameAs(newList)) {
    					return;
    				}
    				int index = currentList.getCurrentIndex();
    				// The service's own index is kept when its item is the current track;
    				// otherwise the track is searched in newList by item, then by URI.
    				if (index == -1 || 
    						!AudioItem.isSameTrack(currentList.getItem(index), audioService.getCurrentItem())) {
    					AudioItem currentItem = audioService.getCurrentItem();
    					if (currentItem != null) {
    						index = newList.indexOf(currentItem);
    						// try by URI as well
    						if (index == -1) {
    							index = newList.indexOfUri(currentItem.getUri());
    						}
    					}
    					else {
    						index = -1;
    					}
    				}
    				// An index not found (-1) leaves newList's current index unchanged.
    				if (newList.isValidIndex(index)) {
    					newList.setCurrentIndex(index);
    				}
    			}
    			// The new list takes over the service's player state before it is installed.
    			newList.setPlayerState(audioService.getState());
    		}
    		audioService.setPlaylist(newList);
    		audioService.refresh();
    	}
    }
	
	/**
	 * The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to the registered receiver.
	 */
	private void loadPlaylist(long maxAgeMilliSecs) {
		Intent intent = 
			new Intent("com.weldenia.fayrouz2016.Audio95543.PlaylistManager.action.LOAD",
					null, this, Audio95543_PlaylistManager.class);
		// The file name must match the one savePlaylist and expandPlaylist pass.
		intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", "Audio95543_playlist.json");
		intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
		startService(intent);
	}
	
	final void expandPlaylist() {
		
		Intent intent = 
			new Intent("com.weldenia.fayrouz2016.Audio95543.PlaylistManager.action.EXPAND",
					null, getApplicationContext(), Audio95543_PlaylistManager.class);

		// Only folder, modes and owner are set on this list; the resource arrays go to the manager
		// as extras instead.
		Playlist result = new PlaylistExpander(this).setFolder("Audio95543/playlist_527367_499528_95543").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		
		if (result != null) {

			// Stored in the manager before the request is sent; the receiver later reads the list
			// from there.
			Audio95543_PlaylistManager.setCurrentPlaylist(result);
			
			intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILES_RES_ID", (int) R.array.Audio95543_track_files);
			intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.TITLES_RES_ID", (int) R.array.Audio95543_track_titles);
						
			intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", (int) R.array.Audio95543_track_descriptions);

			intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", (int) R.array.Audio95543_track_types);
			
			intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", "Audio95543_playlist.json");
					
			// Saving is left to the manager after expansion, so the receiver's expanded branch
			// does not save.
			intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
							
			startService(intent);
			
			showExpandingProgress();
		}	
		else {
			// On failure the toast is shown and the current list is displayed anyway.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
	        		        Toast.LENGTH_LONG).show();
			
			// at least show the playlist
			updateListAdapter(this.getListView());
		}
	}
	
	private void showExpandingProgress() {
		
		// With the refresh item present the spinner shows now; without it the request waits in
		// startProgressWhenReady for onCreateOptionsMenu.
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		}
		else {
			startProgressWhenReady = true;
		}
	}
	
	final void hideExpandingProgress() {
		
		// Clears any deferred request too, so a late menu does not show a spinner.
		if (this.refreshMenuItem != null) {

			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;		
	}
	
	final void updateSeekBar() {
		
		// Looked up on every call because onStop clears the field.
		this.seekBar = (SeekBar) findViewById(R.id.seekbar);
		
		if (seekBar != null) {
			// The bar is disabled unless the service is bound and plays this list.
			if (audioService == null || !isPlayingPlaylist()) {
				this.seekBar.setEnabled(false);
			}
			else {
				
				// make seekbar draggable
				this.seekBar.setEnabled(true);
				
				// With a track: bar range from the duration, title if the view was cleared,
				// position and total time (-1 shows 0:00), and seekUpdater posted one second later
				// only while playing.
				if (audioService.hasTrack()) {

					this.seekBar.setMax(audioService.getDuration());

					// update the song title
					if (this.trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					// update the seekbar cursor position
					int currentPos = audioService.getPosition();
					if (currentPos != -1) {
						this.seekBar.setProgress(currentPos);
						setTimeCurrent(TimeFormatter.format(currentPos));
					}
					else {
						this.seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}

					// update the time total (song length)
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTimeTotal(TimeFormatter.format(duration));
					}
					else {
						setTimeTotal("0:00");
					}

					// schedule next progress bar update
					if (audioService.isPlaying())
						seekBar.postDelayed(seekUpdater, 1000L);
				}
				else {
					// No track: the bar is put at zero but stays enabled.
					this.seekBar.setProgress(0);
				}

				// A new listener is set on each call, tied to this activity.
				this.seekBar.setOnSeekBarChangeListener(new RemoteProgressSeekListener(this));
				
				// Buttons follow the service's playing state.
				updatePlayPauseButtons(audioService.isPlaying());
				
			}
		}
	}
    
    final void savePlaylist() {
		Intent intent = 
			new Intent("com.weldenia.fayrouz2016.Audio95543.PlaylistManager.action.SAVE",
					null, this, Audio95543_PlaylistManager.class);
				
		intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", "Audio95543_playlist.json");
		// The list is handed to the manager before the SAVE request, which carries only the file
		// name.
		Audio95543_PlaylistManager.setCurrentPlaylist(this.playlist);

		startService(intent);
    }   

	/**
	 * Set a ringtone, notification or alarm sound from the given track
	 * 
	 * @param itemIndex
	 * @param type
	 */
	private void setRingtoneFromTrack(int itemIndex, int type) {

		// External storage must be mounted, the index valid and the item not a live stream; a
		// ringtone also needs a phone radio.
		if ("mounted".equals(Environment.getExternalStorageState())) {

			if (playlist != null) {			
				AudioItem audioItem = 
					playlist.isValidIndex(itemIndex) ?
						playlist.getItem(itemIndex) : null;
				if (audioItem != null) {
					
					if (audioItem.getType().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {

						// The request goes to SetRingtoneService, whose result broadcast is
						// received by Audio95543$SetRingtoneReceiver.
						Intent intent =
							new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.weldenia.fayrouz2016.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.weldenia.fayrouz2016.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.weldenia.fayrouz2016.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
				        		        Toast.LENGTH_LONG).show();					
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist,
		        		        Toast.LENGTH_LONG).show();
			}
		}
        else {
        	Toast.makeText(this, 
        			getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }    
	}
	
	
	/**
	 * Get string describing the specified ringtone type
	 * @param type
	 * @return string naming the type
	 */
	private String getRingtoneTypeName(int type) {
		// Only the three RingtoneManager types are named; any other type throws
		// IllegalArgumentException.
		String name = "";
		switch (type) {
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
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;		
	}
	
	/**
	 * Check whether the device has a phone, or else just Wi-Fi.
	 * @return
	 */
	private boolean hasPhoneService() {
		// Assumes a phone when no telephony manager is available; otherwise any phone type other
		// than none counts.
		boolean result = true;
		TelephonyManager manager =
			(TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null) {
			result = manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return result;
	}
	
	/**
	 * The fixed debug flag the service connection and the progress task query
	 */
	static boolean refreshPlayerState() {
		// Always true, since debugEnabled is never changed.
		return debugEnabled;
	}
	
	/**
	 * The auto-start value the service connection hands to the service: off, as before every
	 * command this screen sends
	 */
	static boolean getPlaybackIndex() {
		return false;
	}
	
	/**
	 * The cache service went away, so the task that syncs the rows with it stops
	 */
	static void clearCacheState(Audio95543 activity) {
		// Cancelling with interruption and clearing the field lets a later cache connection start
		// from a clean state.
		if (activity.metadataTask != null) {
			activity.metadataTask.cancel(true);
			activity.metadataTask = null;
		}
	}
}
