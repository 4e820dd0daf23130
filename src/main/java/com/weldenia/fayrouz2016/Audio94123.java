/*
 * Activity that shows a bundled audio playlist as a list, with play, pause, skip, shuffle and
 * repeat controls, a seek bar and time labels, and drives a bound player service through
 * start-service intents. onStart binds the player and registers three receivers, which call back
 * through the package-private fields and static helpers at the end of the class; onStop saves,
 * unbinds and unregisters. The playlist is either built at once from resource arrays or, when
 * expandable, loaded or expanded by a playlist manager service whose results arrive as broadcasts.
 * Shuffle and repeat modes live in shared preferences and are copied onto both the activity's list
 * and the service's.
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

public class Audio94123 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Returned unchanged by getSavedPlayOrder; no code in this class reassigns it.
	 */
	private static boolean enabledByDefault = true;
	private static HomeUpPolicy themeSelector = new HomeUpPolicy();
	
	/**
	 * Vertical scroll of the track info dialog. It is saved in onSaveInstanceState and restored in
	 * onCreate so the reading position survives recreation, and resetTrackInfoScroll sets it back
	 * to 0.
	 */
	int trackInfoScrollY;
	/**
	 * -1 means the theme is not resolved yet; onCreate fills it once from
	 * ActivityHelper.getThemeId.
	 */
	int themeMode = -1;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * onStart binds only when neither this flag nor bindRequested is set. onStop unbinds when
	 * either one is set, so a bind that was requested but has not yet connected is released too.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * These switches gate the context-menu entries and their handlers and the share action; they
	 * all start true and this class never changes them.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;
	boolean loadPending = false;
	/**
	 * Posts the results of the track-info loaders back onto the main thread.
	 */
	private final Handler handler = new Handler();
	private int displayRotation = -1;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingConfig;
	private ServiceConnection playerConnection = new AudioServiceConnection2(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection2(this);
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	AudioItem trackInfoItem;
	TrackInfoTask trackInfoTask;
	/**
	 * URI of the last live stream whose metadata was fetched. hasNewHtml compares against it, and
	 * when they match the info dialog opens with empty metadata instead of fetching again. It is
	 * saved across recreation under LastBad7Html.
	 */
	volatile String lastHtml;
	private View trackInfoView;
	/**
	 * Set while the track info dialog (id 2) should show its fields; onPrepareDialog fills them
	 * only when it is true.
	 */
	boolean showingTrackInfo;
	/**
	 * startTimeBlinking and stopTimeBlinking start and stop this timer to make the time label
	 * blink while paused.
	 */
	ProgressTimer playbackTimer = new ProgressTimer(new BlinkRunnable2(this));
	/**
	 * Posted on the seek bar one second after updateSeekBar whenever the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable2(this);
	private Audio94123$AudioServiceReceiver audioServiceReceiver;
	private Audio94123$SetRingtoneReceiver setRingtoneReceiver;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Copy of the track title text. It is kept even while trackTitleView is null so that it can be
	 * saved, restored, and compared by the receivers against the no-track string.
	 */
	String statusText;
	/**
	 * When set, the next refreshListAdapter may start track 0. onCreate clears it, and
	 * refreshListAdapter clears it after its check.
	 */
	boolean needsSelectionRestore;
	/**
	 * List scroll state read in onRestoreInstanceState and applied once in onResume.
	 */
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	/**
	 * Set when showProgressAction runs before the refresh menu item exists; onCreateOptionsMenu
	 * replays the request once the item is built.
	 */
	private boolean progressPending;
	/**
	 * Keeps the refresh item in the options menu; it is true only for expandable playlists.
	 */
	private boolean needRefreshAction;
	private Audio94123$PlaylistManagerReceiver playlistManagerReceiver;
	Playlist playlist;
	private boolean playlistExpandable;
	PlaylistFile playlistLoader;
	/**
	 * Added to list positions to get playlist indices and subtracted when selecting a row for an
	 * index. It is private and never assigned here, so it stays 0.
	 */
	private int listOffset;
	AudioService audioService;
	private TextView totalTimeView;
	AudioCacheService audioCacheService;
	boolean bindingPending;
	private CacheRefreshTask pendingTask;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Builds share text for one track: the title, then whichever of artist, album and year are
	 * non-empty in parentheses joined by commas, then the URI when showsUri is set. An item
	 * without a title uses its URI alone. Example: title "Song", empty artist, album "Live", year
	 * "1970" gives "Song (Live, 1970)". The whole result is wrapped in the listening_to string.
	 */
	private String buildTrackLabel(AudioItem item) {
		String title = "";
		if (item != null) {
			title = item.getTitle();
			if (title == null || title.length() <= 0) {
				String uri = item.getUri();
				if (uri == null || uri.length() <= 0) {
					title = "";
				}
				else {
					title = item.getUri();
				}
			}
			else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					title += " (";
					if (hasArtist) {
						title += artist;
						if (hasAlbum) {
							title += ", " + album;
						}
						if (hasYear) {
							title += ", " + year;
						}
					}
					else if (hasAlbum) {
						title += album;
						if (hasYear) {
							title += ", " + year;
						}
					}
					else if (hasYear) {
						title += year;
					}
					title += ")";
				}
				if (item.showsUri()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, title);
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		int viewID = v.getId();
		if (viewID == R.id.play) {
			if (audioService != null) {
				// Play first hands this activity's playlist to the service, so pressing play
				// adopts this list even when the service held another. The track index is the
				// playlist's current index, or 0 with no playlist.
				audioService.setPlaylist(playlist);
				audioService.refresh();
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.weldenia.fayrouz2016.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.weldenia.fayrouz2016.extra.PLAYER_TYPE", 0);
				startService(intent);
			}
		}
		else if (viewID == R.id.pause) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(intent);
			}
		}
		else if (viewID == R.id.stop) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
		}
		else if (viewID == R.id.prev) {
			if (isPlayingPlaylist()) {
				Intent intent = new Intent(audioService.getRewindAction(), null, this, audioService.getClass());
				startService(intent);
			}
			else if (playlist != null) {
				playlist.moveToPrevious();
				BaseAdapter adapter = (BaseAdapter)getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if (viewID == R.id.next) {
			if (isPlayingPlaylist()) {
				Intent intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
				startService(intent);
			}
			else if (playlist != null) {
				playlist.moveToNext(AdvanceReason.MANUAL);
				BaseAdapter adapter = (BaseAdapter)getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if (viewID == R.id.indicator_shuffle_box) {
			PlayOrder mode = getShuffleMode();
			// Shuffle toggles between the two orders; any order other than SEQUENTIAL turns
			// shuffle off.
			if (mode == PlayOrder.SEQUENTIAL) {
				setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			}
			else {
				setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		}
		else if (viewID == R.id.indicator_repeat_box) {
			RepeatMode mode = getRepeatMode();
			// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast naming
			// the new mode.
			switch (mode) {
			case ALL_TRACKS:
				setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
				break;
			case OFF:
				setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
				break;
			case ONE_TRACK:
				setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int posn = item.getItemId();
		boolean processed = false;
		if (posn != -1) {
			posn += listOffset;
			int groupId = item.getGroupId();
			switch (groupId) {
			case 6: // Track info
				if (playlist != null) {
					// Track info opens the progress dialog (id 3) first; onPrepareDialog for that
					// id starts the metadata load for trackInfoItem.
					AudioItem track = playlist.getItem(posn);
					if (track != null) {
						track.getType().isLiveStream();
						trackInfoItem = track;
						showDialog(3);
					}
				}
				break;
			case 1: // Ringtone
				// Each sound type is set only while its switch is on. setAsRingtone performs the
				// storage, live-stream and telephony checks.
				if (ringtoneEnabled) {
					setAsRingtone(posn, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2: // Notification sound
				if (notificationEnabled) {
					setAsRingtone(posn, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3: // Alarm sound
				if (alarmEnabled) {
					setAsRingtone(posn, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4: // Share
				if (shareEnabled) {
					Intent shareIntent = null;
					String sharedText = "";
					if (playlist != null) {
						AudioItem track = playlist.getItem(posn);
						if (track != null) {
							sharedText = buildTrackLabel(track);
							if (sharedText.length() == 0) {
								sharedText = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeMode));
					        }
							shareIntent = new Intent(Intent.ACTION_SEND); 
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 14:
				playTrackAt(posn);
				break;
			case 15:
				playTrackAt(posn);
				break;
			case 16: // Pause
				// Pause, stop and reset act only when the chosen row is the current index of the
				// list the service is playing; any other row is ignored.
				if (audioService != null && playlist != null) {
					boolean isPlaying = playlist.isSameAs(audioService.getPlaylist())
							&& playlist.isCurrentIndex(posn);
					if (isPlaying) {
						audioService.refresh();
						audioService.setAutoStart(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17: // Stop
				if (audioService != null && playlist != null) {
					boolean isPlaying = playlist.isSameAs(audioService.getPlaylist())
							&& playlist.isCurrentIndex(posn);
					if (isPlaying) {
						audioService.refresh();
						audioService.setAutoStart(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 18: // Reset
				// A playing track is rewound to 0 and its cached progress is zeroed. Any other
				// track only has its cached progress zeroed, which needs the cache service to be
				// bound. The list redraws only when something changed.
				if (audioService != null && playlist != null) {
					boolean updated = false;
					boolean isPlaying = playlist.isSameAs(audioService.getPlaylist())
							&& playlist.isCurrentIndex(posn);
					if (isPlaying) {
						audioService.refresh();
						audioService.setAutoStart(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(posn), 0);
						}
						updated = true;
					}
					else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(posn), 0);
						updated = true;
					}
					if (updated) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 11: // Download and play
				if (playlist != null) {
					AudioItem track = playlist.getItem(posn);
					if (track != null) {
						// Non-cacheable items and live streams are never downloaded. With the
						// cache service bound the call is direct; otherwise a DOWNLOAD intent
						// starts the service with the URI and AUTOPLAY set to true.
						if (track.isCacheable() && ! track.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(track.getUri(), false, true);
							}
							else {
								Intent intent = new Intent("com.weldenia.fayrouz2016.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.weldenia.fayrouz2016.extra.FROM_URI", track.getUri());
								intent.putExtra("com.weldenia.fayrouz2016.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
				}
				break;
			case 12: // Download
				if (playlist != null) {
					AudioItem track = playlist.getItem(posn);
					if (track != null) {
						// Same rule as download-and-play, but AUTOPLAY is false, so the track is
						// only fetched.
						if (track.isCacheable() && ! track.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(track.getUri(), false, false);
							}
							else {
								Intent intent = new Intent("com.weldenia.fayrouz2016.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.weldenia.fayrouz2016.extra.FROM_URI", track.getUri());
								intent.putExtra("com.weldenia.fayrouz2016.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
				break;
			case 13: // Cancel download
				// Cancelling needs the bound cache service; there is no intent fallback here.
				if (playlist != null && audioCacheService != null) {
					AudioItem track = playlist.getItem(posn);
					if (track != null) {
						audioCacheService.cancelDownload(track.getUri());
					}
				}
				break;
			case 19: // Delete
				if (playlist != null) {
					AudioItem track = playlist.getItem(posn);
					if (track != null) {
						// Without a bound cache service, a DELETE intent carrying the URI starts
						// the service instead.
						if (audioCacheService != null) {
							audioCacheService.deleteItem(track.getUri());
						}
						else {
							Intent intent = new Intent("com.weldenia.fayrouz2016.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.weldenia.fayrouz2016.extra.FROM_URI", track.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			processed = true;
		}
		if (! processed) {
			return super.onContextItemSelected(item);
		}
		return processed;
	}

	/**
	 * Share text prefers the service's now-playing text, unless that text is empty or the no-track
	 * string, and adds the item's URI when it shows one. With no track in the service it labels
	 * the playlist's current item. With neither it falls back to the app title.
	 */
	private Intent buildShareIntent() {
		String sharedText = "";
		if (audioService != null && audioService.hasTrack()) {
			String currentTrack = audioService.getNowPlayingText();
			if (currentTrack != null && currentTrack.length() > 0 && ! currentTrack.equals(getString(R.string.no_track))) {
				sharedText = getString(R.string.listening_to, currentTrack);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (sharedText.length() > 0) {
					sharedText += " ";
				}
				sharedText += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			sharedText = this.buildTrackLabel(playlist.getCurrentItem());
		}
		if (sharedText.length() == 0) {
			sharedText = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeMode));
        }
		Intent shareIntent = new Intent(Intent.ACTION_SEND); 
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
		return shareIntent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.music_controls);
			// An inflated id of -1 (View.NO_ID) lets the inflated controls keep the id from their
			// own layout.
			controlsStub.setInflatedId(-1);
			View controls = controlsStub.inflate();
			if (controls == null) {
				controlsStub.setVisibility(View.GONE);
			}
			else {
				TextView titleView = (TextView)controls.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						// If parsing fails, the title keeps the layout's text color.
						int color = ColorParser.parse("#bebebe");
						titleView.setTextColor(color);
					}
					catch (IllegalArgumentException e) {
					}
				}
			}
		}
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View shuffleButton = findViewById(R.id.indicator_shuffle_box);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}
		View repeatButton = findViewById(R.id.indicator_repeat_box);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}

		if (themeMode == -1) {
			themeMode = ActivityHelper.getThemeId(this);
		}
		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			ActivityHelper.setupActionBar(actionBar, false, themeSelector.shouldUseHomeAsUp(this, "classic"));
			ActivityHelper.applyTheme(this, actionBar, themeMode);
		}
		ListView list = getListView(); 
		registerForContextMenu(list);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio94123_background_image);
		}

	    // Restore saved state
	    boolean resume = false;
		// A saved trackInfoItem means a metadata load was in flight. resume then removes the age
		// limit on the playlist load below.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				resume = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				this.setTrackTitle(statusText);
			}
			this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		this.needsSelectionRestore = false;
		
		// When the manager is already loading or expanding, as after a rotation, no new request is
		// sent; the receivers registered in onStart take the result.
		if (! Audio94123_PlaylistManager.isLoadingOrExpanding(this)) {
			// Load saved list
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio94123_track_types,
					R.array.Audio94123_track_files);
			if (this.playlistExpandable) {
				this.needRefreshAction = true;
				long maxAge = 86400000L; // One day
				// Zero replaces the 86,400,000 ms limit (24 × 60 × 60 × 1000) when track info was
				// showing or being fetched at the last save.
				if (showingTrackInfo || resume) {
					maxAge = 0;
				}
				loadPlaylist(maxAge);
			}
			else {
				// A list that is not expandable is built synchronously from the resource arrays
				// with the stored modes and shown at once.
				this.playlist = new PlaylistExpander(this)
					.setFolder("Audio94123/playlist_527367_499528_94123")
					.setResources(this, R.array.Audio94123_track_files, R.array.Audio94123_track_titles,
							R.array.Audio94123_track_descriptions, R.array.Audio94123_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlayOrder(getShuffleMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
					.build();
				refreshListAdapter(list);
			}
		}
		else {
			// Let the BroadcastReceivers handle the results
			if (savedInstanceState == null) {
				// Only a fresh start recomputes expandability; after recreation the restored flags
				// are kept.
				this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio94123_track_types,
						R.array.Audio94123_track_files);
				this.needRefreshAction = this.playlistExpandable;
			}
			// A running expansion shows the spinner. If the menu is not built yet, progressPending
			// defers it.
			if (Audio94123_PlaylistManager.isExpanding(this)) {
				showProgressAction();
			}
		}

		// Set the volume control stream type
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityTracker.attach(this, (LinearLayout)findViewById(R.id.contentLayout));
		ActivityHelper2.init(this);

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			this.displayRotation = display.getRotation();
		}
	}

	/**
	 * Called when context menu is being built
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		// Each entry is added with the row position as its item id and one group per action, which
		// onContextItemSelected decodes. Entries appear only for a valid playlist index, and the
		// ringtone entry also needs telephony.
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int posn = info.position;
		posn += listOffset;
		if (playlist != null && playlist.isValidIndex(posn)) {
			// Get the current item
			AudioItem item = playlist.getItem(posn);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// At the moment, don't support Ringtones on WiFi only devices 
			if (ringtoneEnabled && hasTelephony() == true) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case 2: // Track info
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DismissClickListener(this))
				.setOnCancelListener(new DismissCancelListener(this));
			dialog = builder.create();
			break;
		case 3: // "Getting info" dialog
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new LoadAbortListener(this));
			dialog = progressDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
			        provider.setShareIntent(buildShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showProgressAction();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Clean up views to avoid memory leaks
	 */
	@Override
	protected void onDestroy() {
		// Cancels any running metadata task and drops the service and background image references,
		// clearing the image's drawables first.
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		int posn = position;
		posn += listOffset;
		// Positions that come out negative after adding listOffset start nothing.
		if (posn >= 0) {
			playTrackAt(posn);
		}
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Shuffle items leave handled false, so they also reach ActivityHelper and the superclass.
		// Repeat items count as handled only when a playlist exists.
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			case R.id.refresh:
				// The scroll position is stored before expansion replaces the list, so
				// refreshListAdapter can restore it afterwards.
				saveListPosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				Intent shareIntent = buildShareIntent();
				startActivity(shareIntent);
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(PlayOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(PlayOrder.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService service = audioService;
					// The current track is looked up only while the service plays this list, and
					// the row selected is that index minus listOffset. In every other case a toast
					// reports there is no current track.
					int current = isPlayingPlaylist() ? playlist.indexOf(service.getCurrentItem()) : -1;
					if (current != -1) {
						getListView().setSelection(current - listOffset);
						handled = true;
						break;
					}
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
		}
		// Anything not handled here goes to ActivityHelper.handleMenuItem and then to the
		// superclass; true from any of them consumes the event.
		if (handled || ActivityHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item)) {
			return true;
		}
		return false;
	}

	@Override
	protected void onPause() {
		// Every pause writes the scroll position, player state and current index to preferences.
		ActivityTracker.onPause(this);
		super.onPause();
		saveListPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// For dialog 2 each field group (heading, divider line and text) is hidden when its value
		// is null or empty and shown with the value otherwise. A missing title shows
		// track_has_no_title instead.
		super.onPrepareDialog(id, dialog);
		if (id == 2) { // Track info
			if (this.showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
						textView.setText(getString(R.string.track_has_no_title));
					}
					else {
						textView.setText(trackInfoTitle);
					}
				}
				View artistHeading = (View)trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = (View)trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				View albumHeading = (View)trackInfoView.findViewById(R.id.album_heading);
				View albumLine = (View)trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				View yearHeading = (View)trackInfoView.findViewById(R.id.year_heading);
				View yearLine = (View)trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear == null || trackInfoYear.length() <= 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				View shoutcastHeading = (View)trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = (View)trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				View descriptionHeading = (View)trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = (View)trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted to the scroll view's queue, so it runs after the description
							// text set above rather than inside this call.
							scrollView.post(new ScrollPositionCopyRunnable(this, scrollView));
						}
					}
				}
			}
		}
		else if (id == 3) { // "Getting info" dialog
			// For dialog 3 the loader depends on the item. Live streams fetch stream metadata only
			// when the URI differs from lastHtml. Assets open through the asset manager, and other
			// items load from their URI. Each listener receives the item.
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					String uri = item.getUri();
					if (hasNewHtml(uri)) {
						trackInfoItem = item;
						PlaybackListener listener = new PlaybackListener(this, item);
						MetadataFetchTask task = new MetadataFetchTask(listener);
						trackInfoTask = task;
						task.execute(uri);
					}
					else {
						// Show dialog
						showTrackInfo(item, TrackMetadata.empty());
					}
				}
				else {
					trackInfoItem = item;
					TrackInfoLoadListener listener = new TrackInfoLoadListener(this, item);
					if (item.isAsset()) {
						MetadataLoadTask task = new MetadataLoadTask(listener);
						trackInfoTask = task;
						String uri;
						try {
							uri = item.getUri();
							// Asset paths are relative to the playlist folder, or the built-in
							// folder with no playlist, so "a.mp3" becomes "<folder>/a.mp3". An
							// empty folder leaves the URI as it is.
							String folder = playlist != null ? playlist.getFolder() : "Audio94123/playlist_527367_499528_94123";
							if (folder != null && ("".equals(folder) == false)) {
								uri = folder + "/" + uri;
							}
							AssetFileDescriptor afd = getAssets().openFd(uri);
							task.execute(afd);
						}
						catch (IOException e) {
							// If the asset cannot be opened, the pending task and item are cleared
							// and a runnable for the item is posted.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoRefreshRunnable(this, item));
							}
						}
					}
					else {
						FileMetadataLoader task = new FileMetadataLoader(listener);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			}
			else {
				// With no item there is nothing to load, so an error runnable is posted.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu shuffleMenu = shuffleItem.getSubMenu();
			if (shuffleMenu != null) {
				PlayOrder mode = getShuffleMode();
				MenuItem menuItem = shuffleMenu.findItem(
						mode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}

		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatMenu = repeatItem.getSubMenu();
			if (repeatMenu != null) {
				int resId = R.id.repeat_mode_off;
				RepeatMode mode = getRepeatMode();
				switch (mode) {
				case OFF:
					resId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					resId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					resId = R.id.repeat_mode_all;
					break;
				}
				MenuItem menuItem = repeatMenu.findItem(resId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		// For expandable lists, the manager's last status decides the step. EXPANDED reruns the
		// expansion, SAVED reloads the file with the 24-hour limit, and any other status does
		// nothing.
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Audio94123_PlaylistManager.readStatus(this);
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
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The state is applied once and then cleared, so later resumes keep the user's own scroll.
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
	 * Save state in Bundle
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// TrackInfoScrollY is written only while the dialog is showing and its scroll view exists;
		// otherwise onCreate reads the default 0.
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		// Binds the player service and registers the three receivers, each only once until onStop
		// clears its field. updateSeekBar then syncs the controls, and it disables the bar while
		// audioService is still null.
		super.onStart();
		
		ActivityTracker.onStart(this);
		ActivityHelper.refreshActionBar(this.getSupportActionBar(), themeMode);
		playerType = PodcastPreferences.getPlayerType(this);
		
		if (serviceBound == false && bindRequested == false) {
			bindRequested = true;
			// BIND_AUTO_CREATE creates the service if it is not running; the START action and
			// PLAYER_TYPE 0 travel with the bind intent.
			Intent bindIntent = new Intent("com.weldenia.fayrouz2016.audio.action.START", null, this, SoundboardService.class);
			bindIntent.putExtra("com.weldenia.fayrouz2016.extra.PLAYER_TYPE", 0);
			bindService(bindIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.weldenia.fayrouz2016.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.weldenia.fayrouz2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.weldenia.fayrouz2016.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.weldenia.fayrouz2016.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.weldenia.fayrouz2016.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio94123$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.weldenia.fayrouz2016.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.weldenia.fayrouz2016.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio94123$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.weldenia.fayrouz2016.Audio94123.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.weldenia.fayrouz2016.Audio94123.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.weldenia.fayrouz2016.Audio94123.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.weldenia.fayrouz2016.Audio94123.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.weldenia.fayrouz2016.Audio94123.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio94123$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
		
		updateSeekBar();
	}
	
	@Override
	protected void onStop() {
		// Saves an expandable playlist unless the manager is busy saving or expanding. It then
		// unbinds, unregisters each receiver and drops the view references. Receivers are set to
		// null so that onStart registers fresh ones.
		super.onStop();
		
		if (playlistExpandable) {
			if (Audio94123_PlaylistManager.isSavingOrExpanding(this) == false) {
				savePlaylistState();
			}
		}
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}

		if (serviceBound || bindRequested) {
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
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
		
		// With seekBar null, position broadcasts change nothing, and updateSeekBar or resetSeekBar
		// look the bar up again.
		trackTitleView = null;
		seekBar = null;

		hideProgressAction();
		
		Audio94123.stopTimeBlinking(this);
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
	
	/**
	 * The playlist is put into the manager's static slot before the SAVE intent naming the JSON
	 * file is sent.
	 */
	final void savePlaylistState() {
		Intent intent = new Intent("com.weldenia.fayrouz2016.Audio94123.PlaylistManager.action.SAVE", null, this, Audio94123_PlaylistManager.class);
		intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", "Audio94123_playlist.json");
		Audio94123_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Creates the adapter on first use, or points the existing one at the current playlist. It
	 * then restores the row and pixel offset that saveListPosition stored.
	 */
	private void refreshListAdapter(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter audioAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio94123);
				setListAdapter(audioAdapter);
			}
			else {
				PlaylistAdapter audioAdapter = (PlaylistAdapter)getListAdapter();
				if (audioAdapter != null) {
					audioAdapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// With needsSelectionRestore set, track 0 starts when the service is stopped, or
			// paused on another list. The flag is cleared either way.
			if (needsSelectionRestore && playlist != null && audioService != null) {
				boolean containsTracks = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && ! containsTracks)) {
					playTrackAt(0);
				}
				needsSelectionRestore = false;
			}
		}
	}

	/**
	 * Clears the pending task and item first, so a later request starts a new load, then posts the
	 * display work to the main thread.
	 */
	private void showTrackInfo(AudioItem item, TrackMetadata metadata) {
		this.trackInfoTask = null;
		this.trackInfoItem = null;
		if (handler != null) {
			handler.post(new PlaybackStartRunnable(this, item, metadata));
		}
	}

	private void updateShuffleIcon(PlayOrder mode) {
		ImageView imageView = (ImageView)findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			switch (mode) {
			case SEQUENTIAL:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the order to both the activity's list and the service's list, shuffling each for
	 * SHUFFLE. The service list is not shuffled again if it already has the activity list's order.
	 * The mode is stored under PLAYLIST_MODE, where getShuffleMode reads it back. A null or empty
	 * message shows no toast.
	 */
	private void setShuffleMode(PlayOrder shuffleMode, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(shuffleMode);
			if (shuffleMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist playerList = null;
		if (audioService != null) {
			playerList = audioService.getPlaylist();
		}
		if (playerList != null) {
			playerList.setPlayOrder(shuffleMode);
			if (shuffleMode == PlayOrder.SHUFFLE) {
				// We might have to shuffle. If we copied the shuffled list from the activity
				// then there's no need to shuffle again.
				boolean sameTracks = playlist != null ? playerList.hasSameOrder(playlist) : true;
				if (sameTracks == false) {
					playerList.shuffle();
				}
			}
		}
		updateShuffleIcon(shuffleMode);

		SharedPreferences prefs = getSharedPreferences("com.weldenia.fayrouz2016.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void updateRepeatIcon(RepeatMode mode) {
		ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			switch (mode) {
			case ALL_TRACKS:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			case OFF:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			default:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Repeat goes to the service, the playlist and the REPEAT_MODE preference, in that order.
	 * Either object may be null; the preference and icon are updated regardless.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIcon(repeatMode);
		SharedPreferences prefs = getSharedPreferences("com.weldenia.fayrouz2016.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Exactly one of play and pause ends up visible: pause only while playing this activity's
	 * list, play otherwise. For example, if the service plays another list, isPlaying is true but
	 * isPlayingPlaylist is false, so play shows.
	 */
	private void updatePlayButtons(boolean isPlaying) {
		boolean playlistIsActive = isPlaying && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playlistIsActive) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playlistIsActive) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private boolean hasNewHtml(String uri) {
		// True for any non-null URI that differs from lastHtml, including when lastHtml is still
		// null.
		return uri != null && ! uri.equals(this.lastHtml);
	}

	/**
	 * Selects the index in the playlist, then asks the service to play it. The item is read
	 * through the list adapter at that position. Nothing is sent while the service is not bound
	 * yet.
	 */
	private void playTrackAt(int posn) {
		if (playlist != null) {
			playlist.setCurrentIndex(posn);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(posn);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoStart(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.weldenia.fayrouz2016.extra.TRACK_INDEX", posn);
			startService(intent);
			// Clearing trackTitleView makes the next updateSeekBar reload the title from the
			// service's now-playing text.
			trackTitleView = null;
			if (serviceBound == false) {
				// Connect to the player (it will be started if necessary)
				bindRequested = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				updateSeekBar();
			}
		}
	}

	/**
	 * One Toast is reused, so rapid mode changes replace the message rather than queueing several
	 * toasts.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Asks the manager to load the saved JSON file if it is no older than maxAgeMillis; the
	 * receivers handle the broadcasts that follow.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.weldenia.fayrouz2016.Audio94123.PlaylistManager.action.LOAD",
				null, this, Audio94123_PlaylistManager.class);
		intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", "Audio94123_playlist.json");
		intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Refuses with a toast when external storage is not mounted, the index has no item, the item
	 * is a live stream, or a ringtone is requested on a device without telephony. Otherwise the
	 * item, folder and type go to the ringtone service.
	 */
	private void setAsRingtone(int posn, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state) == false) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
		else {
			if (playlist != null) {
				AudioItem item = null;
				boolean valid = playlist.isValidIndex(posn);
				if (valid) {
					item = playlist.getItem(posn);
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else if (hasTelephony() == false && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.weldenia.fayrouz2016.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.weldenia.fayrouz2016.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.weldenia.fayrouz2016.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
	}

	private void setTotalTime(String value) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(value);
		}
	}

	/**
	 * Any type other than the three RingtoneManager types throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int selectedType) {
		String name;
		switch (selectedType) {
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
			throw new IllegalArgumentException("Invalid type: " + selectedType);
		}
		return name;
	}

	final void setCurrentTime(String value) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(value);
		}
	}

	final void expandPlaylist() {
		Context context = getApplicationContext();
		Intent intent = new Intent("com.weldenia.fayrouz2016.Audio94123.PlaylistManager.action.EXPAND",
				null, context, Audio94123_PlaylistManager.class);
		// Builds a playlist with only folder, load mode, stored modes and owner, puts it in the
		// manager's static slot, and sends EXPAND with the resource array ids and
		// SAVE_AFTER_EXPANDING. A null build shows a toast and redraws the current list instead of
		// the spinner.
		PlaylistExpander expander = new PlaylistExpander(this)
			.setFolder("Audio94123/playlist_527367_499528_94123")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlayOrder(getShuffleMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(this.getClass().getName());
		Playlist list = expander.build();
		boolean started;
		if (list != null) {
			Audio94123_PlaylistManager.setCurrentPlaylist(list);
			intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILES_RES_ID", R.array.Audio94123_track_files);
			intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio94123_track_titles);
			intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio94123_track_descriptions);
			intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio94123_track_types);
			intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", "Audio94123_playlist.json");
			intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			started = true;
		}
		else {
			started = false;
		}		
		if (started) {
			showProgressAction();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}

	final void setTrackTitle(String value) {
		// statusText is updated even when the view cannot be found, so the text still reaches
		// onSaveInstanceState.
		this.statusText = value;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(value);
		}
	}

	/**
	 * The stored preference wins and defaults to OFF when unset, so the playlist or service
	 * fallback runs only when no preferences object is returned. A stored name that matches no
	 * constant makes valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.weldenia.fayrouz2016.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			String strMode = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
			mode = RepeatMode.valueOf(strMode);
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			}
			else {
				if (audioService != null) {
					mode = audioService.getRepeatMode();
				}
				else {
					mode = RepeatMode.OFF;
				}
			}
		}
		return mode;
	}

	/**
	 * Same lookup as getRepeatMode, using PLAYLIST_MODE with SEQUENTIAL as the default.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder mode = null;
		SharedPreferences prefs = getSharedPreferences("com.weldenia.fayrouz2016.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			String strMode = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
			mode = PlayOrder.valueOf(strMode);
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlayOrder();
			}
			else {
				if (audioService != null) {
					mode = audioService.getPlayOrder();
				}
				else {
					mode = PlayOrder.SEQUENTIAL;
				}
			}
		}
		return mode;
	}

	/**
	 * Stores the first visible row and its top pixel offset. For example, row 12 scrolled 30 px
	 * above the top gives listIndex 12 and listTop -30, which refreshListAdapter restores with
	 * setSelectionFromTop. The player state and current index are stored as well when a playlist
	 * exists.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		int top = topView == null ? 0 : topView.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					String stateName = playlist.getPlayerState().name();
					editor.putString("playerState", stateName);
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	final boolean isPlayingPlaylist() {
		// False whenever either side is null; otherwise the answer comes from Playlist.isSameAs
		// against the service's list.
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

    private boolean hasTelephony() {
    	TelephonyManager telMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
        // A missing telephony service counts as capable; only PHONE_TYPE_NONE returns false.
        return telMgr == null || telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

	/**
	 * Before the refresh item exists, the request is kept in progressPending and
	 * onCreateOptionsMenu replays it.
	 */
	private void showProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else {
			progressPending = true;
		}
	}

	final void hideProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Also drops any request still waiting for the menu.
		progressPending = false;
	}

	/**
	 * Looks up the seek bar on each call and disables it unless the service plays this playlist.
	 * Otherwise it copies duration, position and title from the service, showing 0:00 when either
	 * value is -1. While playing, it schedules progressUpdater 1000 ms later. Each call attaches a
	 * new change listener and sets the play/pause buttons.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService == null || isPlayingPlaylist() == false) {
				seekBar.setEnabled(false);
			}
			else {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					int duration = audioService.getDuration();
					seekBar.setMax(duration);
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					}
					else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBarListener2(this));
				updatePlayButtons(audioService.isPlaying());
			}
		}
	}

	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	static void refreshList(Audio94123 activity, ListView list) {
		activity.refreshListAdapter(list);
	}

	/**
	 * Fills the track info fields from the item and any stream metadata
	 */
	static void fillTrackInfo(Audio94123 activity, AudioItem item, TrackMetadata metadata) {
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				activity.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			}
			else {
				activity.trackInfoTitle = item.getTitle();
			}
			activity.trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStreamStatus() != 0 ? activity.getString(R.string.metadata_status_online)
						: activity.getString(R.string.metadata_status_offline)).append(newline)
				.append(activity.getString(R.string.metadata_current_listeners,
						metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(newline)
				.append(activity.getString(R.string.metadata_peak_listeners,
						metadata.getPeakListeners())).append(newline)
				.append(activity.getString(R.string.metadata_max_listeners,
						metadata.getMaxListeners())).append(newline)
				.append(activity.getString(R.string.metadata_bitrate,
						metadata.getBitrate())).toString();
		}
		else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
	}

	// Fixed flags queried by the broadcast receivers
	static boolean playbackFlag() {
		return true;
	}

	static boolean seekFlag() {
		return false;
	}

	static boolean titleFlag() {
		return true;
	}

	static boolean cacheFlag() {
		return false;
	}

	static boolean isCached(Audio94123 activity, String uri) {
		// True only with the cache service bound, a non-empty URI, and an existing file at the
		// path the service gives for that URI.
		return activity.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(activity.audioCacheService.getFilePath(uri)).exists();
	}

	static void postTrackInfo(Audio94123 activity, AudioItem item, TrackMetadata metadata) {
		activity.showTrackInfo(item, metadata);
	}

	/**
	 * Hands the new playlist to the audio service, keeping the current track if the service
	 * already plays the same tracks
	 */
	static void syncServicePlaylist(Audio94123 activity, Playlist playlist) {
		if (activity.audioService != null && playlist != null) {
			Playlist serviceList = activity.audioService.getPlaylist();
			if (serviceList != null) {
				Playlist.beginSync();
				// When the service list no longer matches the activity's list but holds the same
				// tracks, the current position is carried over. That is the service's index if it
				// still points at the playing item; otherwise the playing item's index in the new
				// list, found by item and then by URI. Tracks that differ return early, so the
				// list is not handed over.
				if (! serviceList.matches(activity.playlist)) {
					if (! serviceList.isSameAs(playlist)) {
						return;
					}
					// The order has changed
					int index = serviceList.getCurrentIndex();
					if (index == -1 || ! AudioItem.isSameTrack(serviceList.getItem(index), activity.audioService.getCurrentItem())) {
						AudioItem item = activity.audioService.getCurrentItem();
						if (item != null) {
							index = playlist.indexOf(item);
							if (index == -1) {
								index = playlist.indexOfUri(item.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				// The new list takes the service's player state before the service receives it.
				playlist.setPlayerState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(playlist);
			activity.audioService.refresh();
		}
	}

	static void refreshPlayButtons(Audio94123 activity, boolean isPlaying) {
		activity.updatePlayButtons(isPlaying);
	}

	static boolean isNewHtml(Audio94123 activity, String uri) {
		return activity.hasNewHtml(uri);
	}

	static int resetTrackInfoScroll(Audio94123 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	static AudioItem clearTrackInfoItem(Audio94123 activity) {
		activity.trackInfoItem = null;
		return null;
	}

	static TrackInfoTask clearTrackInfoTask(Audio94123 activity) {
		activity.trackInfoTask = null;
		return null;
	}

	// Preparing, Playing or Stopped: the time label stops blinking and stays lit.
	static void stopTimeBlinking(Audio94123 activity) {
		// Both the timer and the time view are needed; before the view has been looked up, nothing
		// is stopped.
		if (activity.playbackTimer != null && activity.currentTimeView != null) {
			activity.playbackTimer.stop();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	static void resetSeekBar(Audio94123 activity) {
		// Looks the seek bar up again if onStop cleared it, then zeroes the bar and the clock.
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setCurrentTime("0:00");
	}

	// Paused: the time label blinks.
	static void startTimeBlinking(Audio94123 activity) {
		if (activity.playbackTimer != null) {
			activity.playbackTimer.start();
		}
	}

	static void updateModeIcons(Audio94123 activity) {
		// The icons follow the stored preferences, not the playlist's own modes.
		activity.updateShuffleIcon(activity.getShuffleMode());
		activity.updateRepeatIcon(activity.getRepeatMode());
	}

	static void playFirstTrack(Audio94123 activity) {
		activity.playTrackAt(0);
	}

	static boolean clearSelectionRestore(Audio94123 activity) {
		activity.needsSelectionRestore = false;
		return false;
	}

	static PlaylistFile clearPlaylistLoader(Audio94123 activity) {
		activity.playlistLoader = null;
		return null;
	}

	// The value the player connection hands to AudioService.setAutoStart.
	static boolean getSavedPlayOrder() {
		return enabledByDefault;
	}

	// The cache connection was lost; the service it held is dropped.
	static AudioCacheService clearCacheConnection(Audio94123 activity) {
		activity.audioCacheService = null;
		return null;
	}
}
