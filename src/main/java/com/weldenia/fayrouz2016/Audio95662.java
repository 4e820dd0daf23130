/*
 * Runs the Audio95662 list screen, which shows a playlist of bundled tracks and drives a bound
 * player service. onCreate builds the control bar and either builds the playlist straight from
 * resource arrays or, when those arrays make it expandable, asks the playlist manager service to
 * load a saved JSON copy, whose answer arrives through PlaylistManagerReceiver. onStart binds the
 * player service and registers three broadcast receivers; onStop undoes both and saves an
 * expandable playlist. Buttons, list clicks and menus become intents to the player, cache,
 * ringtone or manager services, and player broadcasts feed back into the seek bar, time labels and
 * title. Shuffle and repeat modes live in a named preferences file, the list scroll position in
 * the activity's own preferences.
 */
package com.weldenia.fayrouz2016;

import android.app.Activity;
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
import android.widget.ListAdapter;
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

public class Audio95662 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Shared by every instance; onCreate asks it whether the action bar shows home as up for the
	 * "classic" key.
	 */
	private static HomeUpPolicy themeHelper = new HomeUpPolicy();

	private static boolean sharedFlag = true;

	/**
	 * Track info dialog contents: setTrackInfo fills them, onPrepareDialog shows each non-empty
	 * one, and onSaveInstanceState and onCreate carry them across recreation.
	 */
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched. It is set before DIALOG_GETTING_TRACK_INFO is shown,
	 * cleared once a result or an error arrives, and saved as a parcel so a recreated screen knows
	 * a fetch was under way.
	 */
	AudioItem pendingItem;
	/**
	 * Running metadata task, if any; onDestroy cancels it.
	 */
	TrackInfoTask infoTask;
	/**
	 * isNewHtml compares a live stream's uri against this, and an equal uri skips the network
	 * fetch; it is saved under the LastBad7Html key.
	 */
	volatile String lastHtml;
	/**
	 * Gates the filling of the track info dialog, and when true on creation makes the playlist
	 * load pass a max age of 0 instead of ONE_DAY.
	 */
	boolean showingTrackInfo;

	/**
	 * Vertical scroll of the track info dialog, captured in onSaveInstanceState and zeroed by
	 * resetTrackInfo.
	 */
	int trackInfoScrollY;
	private View trackInfoView;

	private ImageView backgroundImage;
	/**
	 * List scroll state from onRestoreInstanceState, applied once in onResume and then dropped.
	 */
	private Parcelable listState;

	/**
	 * Refresh menu item, or null before the options menu exists or once the item was removed;
	 * showProgress and hideProgress swap its action view.
	 */
	private MenuItem refreshItem;
	/**
	 * True when the resource arrays need the playlist manager; it makes onStop save and onRestart
	 * reload or re-expand the playlist.
	 */
	private boolean playlistExpandable;
	/**
	 * A spinner was asked for before refreshItem existed; onCreateOptionsMenu shows it once the
	 * item is created.
	 */
	private boolean progressPending;
	/**
	 * Keeps the refresh item in the options menu; onCreate sets it from playlistExpandable or the
	 * saved state.
	 */
	private boolean needRefreshAction;

	/**
	 * Each flag gates both a context menu entry and its handling in onContextItemSelected.
	 */
	private boolean ringtoneAllowed = true;
	private boolean notificationAllowed = true;
	private boolean alarmAllowed = true;

	/**
	 * shareAllowed gates the share context entry; shareMenuEnabled keeps the share item and its
	 * action provider in the options menu.
	 */
	private boolean shareAllowed = true;
	private boolean shareMenuEnabled = true;


	private boolean retainingConfig;
	/**
	 * When true, the next updateList with a bound service may start track 0; updateList clears it
	 * after checking, as do onCreate and restorePlaylistSave.
	 */
	boolean pendingSync;
	boolean rebindPending = false;
	/**
	 * Created with the activity, so its runnables run on the thread that built it; metadata
	 * results and errors are posted here.
	 */
	private final Handler uiHandler = new Handler();
	private int lastRotation = -1;
	
	/**
	 * 3600 × 24 × 1000 = 86,400,000 ms, one day, sent as the max-age extra of LOAD requests.
	 */
	private static final long ONE_DAY = 3600 * 24 * 1000L;

	/**
	 * Screen's own playlist; it can differ from the service's, and isPlayingPlaylist compares the
	 * two.
	 */
	Playlist playlist;
	/**
	 * Player service reference, set to null in onDestroy; when null, the play, pause and stop
	 * commands are skipped.
	 */
	AudioService audioService;
	private Audio95662CacheSyncTask loadTask;
	/**
	 * When null, download and delete actions fall back to intents started at AudioCacheService,
	 * while cancel does nothing.
	 */
	AudioCacheService audioCacheService;


	/**
	 * Added to list positions to get playlist indexes and subtracted again for setSelection; at 0
	 * the two are equal.
	 */
	private int listOffset;
	PlaylistFile playlistLoader;

	/**
	 * Ids for showDialog: onCreateDialog builds each dialog once and onPrepareDialog refreshes it
	 * before every showing.
	 */
	private final static int DIALOG_ABOUT = 0;
	private final static int DIALOG_TRACK_INFO = 2;
	private final static int DIALOG_GETTING_TRACK_INFO = 3;
	boolean serviceBound = false;
	/**
	 * Set when bindService is called so onStart does not bind twice while the connection is
	 * pending; onStop unbinds if either flag is set and clears both.
	 */
	private boolean bindRequested = false;
	boolean cacheBound;

	/**
	 * Last text given to setTrackTitle, saved with the instance state; the receivers compare it
	 * with the no_track string.
	 */
	String statusText;
	/**
	 * -1 means not yet resolved; onCreate fills it from ActivityHelper.getThemeId.
	 */
	int themeIndex = -1;
	private PlayerType playerType = PlayerType.STREAM;

	private ServiceConnection audioConnection = new Audio95662PlayerConnection(this);
	private ServiceConnection cacheConnection = new Audio95662CacheConnection(this);

	/**
	 * Reused by showToast: created once, then only its text changes.
	 */
	private Toast toast = null;

	private Audio95662$AudioServiceReceiver audioServiceReceiver;
	private Audio95662$SetRingtoneReceiver ringtoneReceiver;
	private Audio95662$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * View lookups cached lazily; onStop nulls trackTitleView and seekBar so the next use finds
	 * them again, and a null trackTitleView also lets updateSeekBar reset the title from the
	 * service.
	 */
	private TextView trackTitleView;
	SeekBar seekBar;
	TextView timeCurrent;
	private TextView timeTotal;
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * The receivers start the controller on Paused and stop it on the other states; seekUpdater is
	 * posted a second after each updateSeekBar while playing.
	 */
	ProgressTimer progressController = new ProgressTimer(new ProgressListener(this));
	Runnable seekUpdater = new SeekUpdateRunnable(this);

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(final View button)
	{
		if(button != null)
		{
			int id = button.getId();

			// The screen playlist goes to the service first, so the play intent starts this
			// playlist at its current index, or at 0 without a playlist.
			if(id == R.id.play)
			{
				if(audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.refresh();

					// Intent with null data and the service's own class, so it addresses that
					// service explicitly.
					final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.weldenia.fayrouz2016.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.weldenia.fayrouz2016.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if(id == R.id.pause)
			{
				if(audioService != null)
				{
					final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if(id == R.id.stop)
			{
				if(audioService != null)
				{
					final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if(id == R.id.prev)
			{
				// isPlayingPlaylist also ensures audioService is set. If the service is not on
				// this playlist, only the screen's current index moves back and the list redraws;
				// nothing starts playing.
				if(isPlayingPlaylist())
				{
					final Intent intent = new Intent(audioService.getRewindAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else
				{
					if(playlist != null)
					{
						playlist.moveToPrevious();

						final BaseAdapter adapter = (BaseAdapter) getListAdapter();

						if(adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						final Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
						toast.show();
					}
				}
			}
			else if(id == R.id.next)
			{
				// Same split as prev: the skip goes to the service, or the screen index moves
				// forward with AdvanceReason.MANUAL.
				if(isPlayingPlaylist())
				{
					final Intent intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else
				{
					if(playlist != null)
					{
						playlist.moveToNext(AdvanceReason.MANUAL);

						final BaseAdapter adapter = (BaseAdapter) getListAdapter();

						if(adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						final Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
						toast.show();
					}
				}
			}
			else if(id == R.id.indicator_shuffle_box)
			{
				// Any mode other than SEQUENTIAL counts as on, so a tap turns it to SEQUENTIAL.
				if(getPlaylistMode() == PlayOrder.SEQUENTIAL)
				{
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if(id == R.id.indicator_repeat_box)
			{
				// Cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, with a toast naming the new
				// mode.
				final RepeatMode mode = getRepeatMode();

				switch(mode)
				{
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;

				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;

				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;

				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item)
	{
		boolean handled = false;

		// onCreateContextMenu uses the list position as item id and the action as group id; -1
		// means no position, so the item goes to the superclass.
		final int position = item.getItemId();

		if(position != -1)
		{
			// Example: list position 2 with offset 0 is playlist index 2.
			final int index = listOffset + position;

			switch(item.getGroupId())
			{
				case 1:
				{
					if(ringtoneAllowed)
					{
						setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}

					break;
				}

				case 2:
				{
					if(notificationAllowed)
					{
						setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}

					break;
				}

				case 3:
				{
					if(alarmAllowed)
					{
						setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					}

					break;
				}

				case 4:
				{
					if(shareAllowed)
					{
						Intent intent = null;

						if(playlist != null)
						{
							final AudioItem item_ = playlist.getItem(index);

							if(item_ != null)
							{
								// buildTitle returns "" only when the item has neither title nor
								// uri; then the app title fills the share text.
								String title = buildTitle(item_);

								if(title.length() == 0)
								{
									title = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeIndex));
								}

								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, title);
							}
							else
							{
								final Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
								toast.show();
							}
						}
						else
						{
							final Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
							toast.show();
						}

						if(intent != null)
						{
							startActivity(intent);
						}
					}

					break;
				}

				case 6:
				{
					if(playlist != null)
					{
						final AudioItem item_ = playlist.getItem(index);

						if(item_ != null)
						{
							boolean isStream =  item_.getType().isLiveStream();

							// Stored before showDialog, because onPrepareDialog reads it to start
							// the fetch.
							pendingItem = item_;

							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}

					break;
				}

				case 11:
				{
					if(playlist != null)
					{
						final AudioItem item_ = playlist.getItem(index);

						if(item_ != null)
						{
							// Only cacheable items that are not live streams are downloaded;
							// groups 11 and 12 differ only in the third download argument, which
							// mirrors the AUTOPLAY extra of the intent path.
							if(item_.isCacheable() && !item_.getType().isLiveStream())
							{
								if(audioCacheService != null)
								{
									audioCacheService.download(item_.getUri(), false, true);
								}
								else
								{
									// Without a bound cache service the same request goes out as a
									// DOWNLOAD intent, built on the application context.
									final Intent intent = new Intent("com.weldenia.fayrouz2016.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.weldenia.fayrouz2016.extra.FROM_URI", item_.getUri());
									intent.putExtra("com.weldenia.fayrouz2016.extra.AUTOPLAY", true);
									startService(intent);
								}
							}
						}
					}

					break;
				}

				case 12:
				{
					if(playlist != null)
					{
						final AudioItem item_ = playlist.getItem(index);

						if(item_ != null)
						{
							if(item_.isCacheable() && !item_.getType().isLiveStream())
							{
								if(audioCacheService != null)
								{
									audioCacheService.download(item_.getUri(), false, false);
								}
								else
								{
									final Intent intent = new Intent("com.weldenia.fayrouz2016.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.weldenia.fayrouz2016.extra.FROM_URI", item_.getUri());
									intent.putExtra("com.weldenia.fayrouz2016.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}

					break;
				}

				case 13:
				{
					// Cancelling needs a bound cache service; there is no intent fallback.
					if(playlist != null && audioCacheService != null)
					{
						final AudioItem item_ = playlist.getItem(index);

						if(item_ != null)
						{
							audioCacheService.cancelDownload(item_.getUri());
						}
					}

					break;
				}

				case 14:
				{
					// Groups 14 and 15 both play the chosen track.
					playTrack(index);

					break;
				}

				case 15:
				{
					playTrack(index);

					break;
				}

				case 16:
				{
					// Pause, and stop below, act only when this playlist is the service's and the
					// index is its current track; any other row does nothing.
					if(audioService != null && playlist != null)
					{
						boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());

						if(isCurrentPlaylist && playlist.isCurrentIndex(index))
						{
							audioService.refresh();
							audioService.setAutoStart(false);

							final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}

					break;
				}

				case 17:
				{
					if(audioService != null && playlist != null)
					{
						boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());

						if(isCurrentPlaylist && playlist.isCurrentIndex(index))
						{
							audioService.refresh();
							audioService.setAutoStart(false);

							final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}

					break;
				}

				case 18:
				{
					// Rewinds the current track to 0 and zeroes its cached progress; for another
					// row only the cached progress is zeroed, which needs the cache service.
					// Example: row 3 not current with the cache bound gives reset = true and a
					// list redraw; with the cache unbound nothing happens.
					if(audioService != null && playlist != null)
					{
						boolean reset = false;
						boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());

						if(isCurrentPlaylist && playlist.isCurrentIndex(index))
						{
							audioService.refresh();
							audioService.setAutoStart(false);
							audioService.seekTo(0);

							if(audioCacheService != null)
							{
								audioCacheService.setProgress(playlist.getUri(index), 0);
							}

							reset = true;
						}
						else if(audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getUri(index), 0);

							reset = true;
						}

						if(reset)
						{
							final BaseAdapter adapter = (BaseAdapter) getListAdapter();

							if(adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
					}

					break;
				}

				case 19:
				{
					if(playlist != null)
					{
						final AudioItem item_ = playlist.getItem(index);

						if(item_ != null)
						{
							// Deletes through the bound cache service or, failing that, a DELETE
							// intent.
							if(audioCacheService != null)
							{
								audioCacheService.deleteItem(item_.getUri());
							}
							else
							{
								final Intent intent = new Intent("com.weldenia.fayrouz2016.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.weldenia.fayrouz2016.extra.FROM_URI", item_.getUri());
								startService(intent);
							}
						}
					}

					break;
				}

				default:
				{
					// Unknown groups return the superclass result directly, bypassing handled =
					// true.
					return super.onContextItemSelected(item);
				}
			}

			handled = true;
		}
		else
		{
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	/**
	 * Builds the screen in a fixed order: layout and control bar, click handlers, theme and action
	 * bar, list context menu, saved state, then the playlist request, which needs the restored
	 * flags.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		boolean shouldShowTrackInfoFromSavedState = false;

		setContentView(R.layout.audio_list);

		// setInflatedId(-1) is View.NO_ID, so the inflated control bar keeps the id from its own
		// layout.
		final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

		if(stub != null)
		{
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(-1);

			final View inflated = stub.inflate();

			if(inflated == null)
			{
				stub.setVisibility(View.GONE);
			}
			else
			{
				final TextView titleView = (TextView) inflated.findViewById(R.id.track_title);

				if(titleView != null)
				{
					// A color string the parser rejects leaves the title at its layout color.
					try
					{
						titleView.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch(IllegalArgumentException e)
					{
					}
				}
			}
		}

		// Each button is looked up only if not yet cached and gets this activity as click
		// listener; missing views are skipped.
		if(playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if(playButton != null)
		{
			playButton.setOnClickListener(this);
		}

		if(pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if(pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}

		ImageButton button = (ImageButton) findViewById(R.id.prev);

		if(button != null)
		{
			button.setOnClickListener(this);
		}

		button = (ImageButton) findViewById(R.id.next);

		if(button != null)
		{
			button.setOnClickListener(this);
		}

		View view = findViewById(R.id.indicator_shuffle_box);

		if(view != null)
		{
			view.setOnClickListener(this);
		}

		view = findViewById(R.id.indicator_repeat_box);

		if(view != null)
		{
			view.setOnClickListener(this);
		}

		if(themeIndex == -1)
		{
			themeIndex = ActivityHelper.getThemeId(this);
		}

		final ActionBar actionBar = getSupportActionBar();

		if(actionBar != null)
		{
			ActivityHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
			ActivityHelper.applyTheme(this, actionBar, themeIndex);
		}

		final ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);

		if(backgroundImage != null)
		{
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio95662_background_image);
		}

		// A non-null pendingItem means a track info fetch was running; that flag later sets the
		// playlist load's max age to 0.
		if(savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			lastHtml = savedInstanceState.getString("LastBad7Html");
			
			String msg = "got mLastBad7Html: " + lastHtml;
			
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");

			if(pendingItem != null)
			{
				shouldShowTrackInfoFromSavedState = true;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");

			// Re-applies the saved title, which also restores statusText.
			if(statusText != null)
			{
				setTrackTitle(statusText);
			}

			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		pendingSync = false;

		// When the manager service is idle, an expandable playlist is requested as a LOAD and
		// anything else is built here from the resource arrays and shown. When the manager is busy
		// its broadcast will deliver the playlist, so only the flags are set and, during an
		// expansion, the spinner requested.
		if(!Audio95662_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio95662_track_types, R.array.Audio95662_track_files);

			if(playlistExpandable)
			{
				needRefreshAction = true;
				// Example: with no track info shown or pending the max age is ONE_DAY; with either
				// it is 0.
				loadPlaylist(!showingTrackInfo && !shouldShowTrackInfoFromSavedState ? ONE_DAY : 0L);
			}
			else
			{
				playlist = new PlaylistExpander(this)
					.setFolder("Audio95662/playlist_527367_499528_95662")
					.setResources(
						this,
						R.array.Audio95662_track_files, R.array.Audio95662_track_titles,
						R.array.Audio95662_track_descriptions, R.array.Audio95662_track_types
					)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlayOrder(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
					.build();

				updateList(listView);
			}
		}
		else
		{
			// After a recreation the restored flags are kept; a fresh start recomputes them.
			if(savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio95662_track_types, R.array.Audio95662_track_files);
				needRefreshAction = playlistExpandable;
			}

			if(Audio95662_PlaylistManager.isExpanding(this))
			{
				showProgress();
			}
		}

		// Hardware volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.attach(this, (LinearLayout) findViewById(R.id.contentLayout));
		ActivityHelper2.init(this);

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		if(display != null)
		{
			lastRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		// Only the list view is registered for context menus, so the info is an
		// AdapterContextMenuInfo.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		final int index = info.position + listOffset;

		// An index outside the playlist gives a menu with no header or entries.
		if(playlist != null && playlist.isValidIndex(index))
		{
			final AudioItem item = playlist.getItem(index);

			if(item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				// Item ids carry the list position, not the playlist index; onContextItemSelected
				// adds listOffset back.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry appears only on phones, matching the check in setAsRingtone.
			if(ringtoneAllowed && isPhoneDevice())
			{
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}

			if(notificationAllowed)
			{
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if(alarmAllowed)
			{
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if(shareAllowed)
			{
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id)
	{
		final Dialog dialog;

		switch(id)
		{
		case DIALOG_ABOUT:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;

		case DIALOG_TRACK_INFO:
			// The inflated view is kept for onPrepareDialog, which fills it, and
			// onSaveInstanceState, which reads its scroll.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new Audio95662ClickListener(this))
				.setOnCancelListener(new Audio95662CancelListener(this))
				.create()
			;
			break;

		case DIALOG_GETTING_TRACK_INFO:
			// Only shows progress; onPrepareDialog starts the actual fetch each time the dialog is
			// shown, and cancelling goes to Audio95662LoadCancelListener.
			final ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new Audio95662LoadCancelListener(this));
			dialog = progress;
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if(shareMenuEnabled)
		{
			final MenuItem item = menu.findItem(R.id.share);

			if(item != null)
			{
				// The share intent is built now, so it carries whatever was playing when the menu
				// was created.
				final ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();

				if(actionProvider != null)
				{
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(buildShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only when needRefreshAction is set; a spinner requested earlier
		// is shown now that the item exists.
		if(needRefreshAction)
		{
			refreshItem = menu.findItem(R.id.refresh);

			if(progressPending)
			{
				showProgress();
			}
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		ActivityTracker.onDestroy(this);

		super.onDestroy();

		final AudioService currentService = audioService;

		if(infoTask != null)
		{
			// The running info task is cancelled and the references to it and its item dropped.
			infoTask.cancel(true);
			infoTask = null;
		}

		pendingItem = null;
		audioService = null;

		if(backgroundImage != null)
		{
			// Clearing both drawables detaches the background image from the view.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);

			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id)
	{
		// The list position becomes a playlist index the same way as for context items; negative
		// indexes are ignored.
		final int index = listOffset + position;

		if(index >= 0)
		{
			playTrack(index);
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		boolean handled = false;

		switch(item.getItemId())
		{
			case R.id.stop:
			{
				if(audioService != null)
				{
					final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}

				handled = true;
				break;
			}

			case R.id.refresh:
			{
				saveListState();
				expandPlaylist();
				handled = true;
				break;
			}

			case R.id.share:
			{
				startActivity(buildShareIntent());
				handled = true;
				break;
			}

			// handled stays false here, so the item also goes to ActivityHelper.handleMenuItem and the
			// superclass.
			case R.id.shuffle_mode_on:
			{
				setShuffleMode(PlayOrder.SHUFFLE, null);
				break;
			}

			case R.id.shuffle_mode_off:
			{
				setShuffleMode(PlayOrder.SEQUENTIAL, null);
				break;
			}

			// Repeat items count as handled only with a playlist; otherwise they fall through to
			// ActivityHelper and the superclass.
			case R.id.repeat_mode_off:
			{
				if(playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}

				break;
			}

			case R.id.repeat_mode_single:
			{
				if(playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}

				break;
			}

			case R.id.repeat_mode_all:
			{
				if(playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}

				break;
			}

			case R.id.goto_current_track:
			{
				boolean selected = false;

				if(playlist != null)
				{
					final AudioService service = audioService;
					// isPlayingPlaylist guarantees a service before getCurrentItem; -1 when this
					// playlist is not the service's or the track is not in it.
					final int current = isPlayingPlaylist() ? playlist.indexOf(service.getCurrentItem()) : -1;

					if(current != -1)
					{
						// Scrolls the list to the current track by its list position.
						setSelection(current - listOffset);
						selected = true;
						handled = true;
					}
				}

				if(!selected)
				{
					final Toast toast = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
					toast.show();
					handled = true;
				}

				break;
			}
		}

		// Short-circuits: ActivityHelper sees only unhandled items, and the superclass only those
		// ActivityHelper declines.
		return handled || ActivityHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		ActivityTracker.onPause(this);
		super.onPause();
		// Persists the list scroll and player state on every pause.
		saveListState();

		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		if(id == DIALOG_TRACK_INFO)
		{
			// Each optional section, artist, album, year, shoutcast and description, shows
			// heading, line and text together when its value is non-empty and hides all three
			// otherwise; an empty title shows track_has_no_title.
			if(showingTrackInfo)
			{
				if(trackInfoView != null)
				{
					TextView titleView;

					titleView = (TextView) trackInfoView.findViewById(R.id.title_text);

					if(titleView != null)
					{
						if(trackInfoTitle != null && trackInfoTitle.length() > 0)
						{
							titleView.setText(trackInfoTitle);
						}
						else
						{
							titleView.setText(getString(R.string.track_has_no_title));
						}
					}

					View headingView;
					View lineView;
					TextView textView;

					headingView = trackInfoView.findViewById(R.id.artist_heading);
					lineView = trackInfoView.findViewById(R.id.artist_line);
					textView = (TextView) trackInfoView.findViewById(R.id.artist_text);

					if(trackInfoArtist != null && trackInfoArtist.length() > 0)
					{
						if(headingView != null) headingView.setVisibility(View.VISIBLE);
						if(lineView != null) lineView.setVisibility(View.VISIBLE);
						if(textView != null)
						{
							textView.setText(trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if(headingView != null) headingView.setVisibility(View.GONE);
						if(lineView != null) lineView.setVisibility(View.GONE);
						if(textView != null) textView.setVisibility(View.GONE);
					}

					headingView = trackInfoView.findViewById(R.id.album_heading);
					lineView = trackInfoView.findViewById(R.id.album_line);
					textView = (TextView) trackInfoView.findViewById(R.id.album_text);

					if(trackInfoAlbum != null && trackInfoAlbum.length() > 0)
					{
						if(headingView != null) headingView.setVisibility(View.VISIBLE);
						if(lineView != null) lineView.setVisibility(View.VISIBLE);
						if(textView != null)
						{
							textView.setText(trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if(headingView != null) headingView.setVisibility(View.GONE);
						if(lineView != null) lineView.setVisibility(View.GONE);
						if(textView != null) textView.setVisibility(View.GONE);
					}

					headingView = trackInfoView.findViewById(R.id.year_heading);
					lineView = trackInfoView.findViewById(R.id.year_line);
					textView = (TextView) trackInfoView.findViewById(R.id.year_text);

					if(trackInfoYear != null && trackInfoYear.length() > 0)
					{
						if(headingView != null) headingView.setVisibility(View.VISIBLE);
						if(lineView != null) lineView.setVisibility(View.VISIBLE);
						if(textView != null)
						{
							textView.setText(trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if(headingView != null) headingView.setVisibility(View.GONE);
						if(lineView != null) lineView.setVisibility(View.GONE);
						if(textView != null) textView.setVisibility(View.GONE);
					}

					headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
					lineView = trackInfoView.findViewById(R.id.shoutcast_line);
					textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

					if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
					{
						if(headingView != null) headingView.setVisibility(View.VISIBLE);
						if(lineView != null) lineView.setVisibility(View.VISIBLE);
						if(textView != null)
						{
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if(headingView != null) headingView.setVisibility(View.GONE);
						if(lineView != null) lineView.setVisibility(View.GONE);
						if(textView != null) textView.setVisibility(View.GONE);
					}

					headingView = trackInfoView.findViewById(R.id.description_heading);
					lineView = trackInfoView.findViewById(R.id.description_line);
					textView = (TextView) trackInfoView.findViewById(R.id.description_text);

					if(trackInfoDescription != null && trackInfoDescription.length() > 0)
					{
						if(headingView != null) headingView.setVisibility(View.VISIBLE);
						if(lineView != null) lineView.setVisibility(View.VISIBLE);
						if(textView != null)
						{
							textView.setText(trackInfoDescription);
							textView.setVisibility(View.VISIBLE);

							final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

							if(scrollView != null)
							{
								// Posted to the scroll view's queue so it runs after this method
								// has set the text.
								scrollView.post(new Audio95662ScrollRunnable(this, scrollView));
							}
						}
					}
					else
					{
						if(headingView != null) headingView.setVisibility(View.GONE);
						if(lineView != null) lineView.setVisibility(View.GONE);
						if(textView != null) textView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if(id == DIALOG_GETTING_TRACK_INFO)
		{
			// Chooses how to fetch: live streams go to MetadataFetchTask unless the uri equals
			// lastHtml, which shows empty metadata at once; assets are opened from the playlist
			// folder; other items are read by FileMetadataLoader from their uri.
			final AudioItem item = pendingItem;

			if(item != null)
			{
				final boolean isStream = item.getType().isLiveStream();

				if(isStream)
				{
					if(isNewHtml(item.getUri()))
					{
						pendingItem = item;
						final MetadataFetchCallback callback = new MetadataFetchCallback(this, item);

						final MetadataFetchTask fetchTask = new MetadataFetchTask(callback);
						infoTask = fetchTask;
						fetchTask.execute(item.getUri());
					}
					else
					{
						showItemInfo(item, TrackMetadata.empty());
					}
				}
				else
				{
					pendingItem = item;
					final TrackInfoCallback4 callback = new TrackInfoCallback4(this, item);

					if(item.isAsset())
					{
						final MetadataLoadTask loadTask = new MetadataLoadTask(callback);
						infoTask = loadTask;

						try
						{
							String path = item.getUri();
							final String folder = playlist.getFolder();

							// Example: folder "F" and uri "a.mp3" open "F/a.mp3"; an empty or null
							// folder opens the uri as is.
							if(folder != null && !"".equals(folder))
							{
								path = folder + "/" + path;
							}

							final AssetFileDescriptor descriptor = getAssets().openFd(path);
							loadTask.execute(descriptor);
						}
						catch(final IOException e)
						{
							// A missing asset clears the task and item and posts the error
							// runnable to the UI handler.
							e.printStackTrace();

							infoTask = null;
							pendingItem = null;

							if(uiHandler != null)
							{
								uiHandler.post(new ItemInfoErrorRunnable(this, item));
							}
						}
					}
					else
					{
						final FileMetadataLoader metadataLoader = new FileMetadataLoader(callback);
						infoTask = metadataLoader;
						metadataLoader.execute(item.getUri());
					}
				}
			}
			else
			{
				// With no pending item there is nothing to fetch, and an error runnable is posted
				// instead.
				if(uiHandler != null)
				{
					uiHandler.post(new Audio95662TrackInfoErrorRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu)
	{
		MenuItem item = menu.findItem(R.id.shuffle_mode);

		if(item != null)
		{
			SubMenu submenu = item.getSubMenu();

			if(submenu != null)
			{
				// Checks the submenu entries that match the stored modes; an unknown repeat mode
				// checks "off".
				item = submenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);

				if(item != null)
				{
					item.setChecked(true);
				}
			}
		}

		item = menu.findItem(R.id.repeat_mode);

		if(item != null)
		{
			SubMenu submenu = item.getSubMenu();

			if(submenu != null)
			{
				int id;
				final RepeatMode mode = getRepeatMode();

				switch(mode)
				{
				case OFF:
					id = R.id.repeat_mode_off;
					break;

				case ONE_TRACK:
					id = R.id.repeat_mode_single;
					break;

				case ALL_TRACKS:
					id = R.id.repeat_mode_all;
					break;

				default:
					id = R.id.repeat_mode_off;
					break;
				}

				item = submenu.findItem(id);

				if(item != null)
				{
					item.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		if(playlistExpandable)
		{
			ActivityTracker.onRestart();

			// Only for expandable playlists: an EXPANDED status expands again, SAVED reloads with
			// a one-day max age, any other status does nothing.
			final PlaylistStatus status = Audio95662_PlaylistManager.readStatus(this);

			if(status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if(status == PlaylistStatus.SAVED)
			{
				loadPlaylist(ONE_DAY);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if(listState != null)
		{
			// Applied once; clearing it keeps later resumes from jumping back to an old position.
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

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		// Also kept in the field; the keys below mirror those read in onCreate.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if(pendingItem != null)
		{
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}

		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The scroll offset is read live only while the dialog is showing; otherwise the key is
		// left out and onCreate falls back to 0.
		if(showingTrackInfo)
		{
			if(trackInfoView != null)
			{
				final View scroller = trackInfoView.findViewById(R.id.scrollview);

				if(scroller != null)
				{
					trackInfoScrollY = scroller.getScrollY();

					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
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
	protected void onStart()
	{
		super.onStart();

		ActivityTracker.onStart(this);

		ActivityHelper.refreshActionBar(getSupportActionBar(), themeIndex);

		playerType = PodcastPreferences.getPlayerType(this);

		// Binds SoundboardService once; bindRequested stops a second bind while the first is
		// pending.
		if(!serviceBound)
		{
			if(!bindRequested)
			{
				bindRequested = true;
				final Intent intent = new Intent("com.weldenia.fayrouz2016.audio.action.START", null, this, SoundboardService.class);
				intent.putExtra("com.weldenia.fayrouz2016.extra.PLAYER_TYPE", 0);
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}

		// Each receiver is created and registered only when onStop has cleared it, so one start
		// and stop pair registers it once.
		if(audioServiceReceiver == null)
		{
			final IntentFilter audioFilter = new IntentFilter("com.weldenia.fayrouz2016.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.weldenia.fayrouz2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.weldenia.fayrouz2016.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.weldenia.fayrouz2016.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.weldenia.fayrouz2016.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio95662$AudioServiceReceiver(this);

			if(audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, audioFilter);
			}
		}

		if(ringtoneReceiver == null)
		{
			final IntentFilter ringtoneFilter = new IntentFilter("com.weldenia.fayrouz2016.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.weldenia.fayrouz2016.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio95662$SetRingtoneReceiver(this);

			if(ringtoneReceiver != null)
			{
				registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}

		if(playlistManagerReceiver == null)
		{
			final IntentFilter playlistFilter = new IntentFilter("com.weldenia.fayrouz2016.Audio95662.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.weldenia.fayrouz2016.Audio95662.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.weldenia.fayrouz2016.Audio95662.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.weldenia.fayrouz2016.Audio95662.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.weldenia.fayrouz2016.Audio95662.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio95662$PlaylistManagerReceiver(this);

			if(playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, playlistFilter);
			}
		}

		// Refreshes seek bar and play buttons from the service state when this playlist is
		// playing.
		updateSeekBar();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		if(playlistExpandable)
		{
			// The playlist is saved unless the manager is already saving or expanding it.
			if(!Audio95662_PlaylistManager.isSavingOrExpanding(this))
			{
				savePlaylist();
			}
		}

		if(loadTask != null)
		{
			loadTask.cancel(true);
			loadTask = null;
		}

		// Unbinding also when a bind is only requested releases a connection that is still
		// pending.
		if(serviceBound || bindRequested)
		{
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if(audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if(ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if(playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Dropped so the next start looks the views up again.
		trackTitleView = null;
		seekBar = null;

		// Hides any refresh spinner and stops the progress controller.
		hideProgress();

		if(progressController != null)
		{
			progressController.stop();
		}
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		final AudioService service = audioService;
	}

	/**
	 * Example: title "Song", artist "A" and year "1999" give "Song (A, 1999)". With showUri the
	 * uri is appended after a space. An empty title falls back to the uri with no extras. A
	 * non-empty result is wrapped in listening_to.
	 */
	private String buildTitle(final AudioItem item)
	{
		String title = "";

		if(item != null)
		{
			title = item.getTitle();

			// Without a title the uri is used alone, even if showsUri is set; artist, album and
			// year are ignored.
			if(title == null || title.length() <= 0)
			{
				final String uri = item.getUri();

				if(uri != null && uri.length() > 0)
				{
					title = item.getUri();
				}
				else
				{
					title = "";
				}
			}
			else
			{
				final String artist = item.getArtist();
				final String album = item.getAlbum();
				final String year = item.getYear();

				final boolean hasArtist = artist != null && artist.length() > 0;
				final boolean hasAlbum = album != null && album.length() > 0;
				final boolean hasYear = year != null && year.length() > 0;

				// Only present parts are joined: album "B" alone gives "Song (B)", artist "A" with
				// album "B" gives "Song (A, B)".
				if(hasArtist || hasAlbum || hasYear)
				{
					title += " (";

					if(hasArtist)
					{
						title += artist;

						if(hasAlbum)
						{
							title += ", " + album;
						}

						if(hasYear)
						{
							title += ", " + year;
						}
					}
					else if(hasAlbum)
					{
						title += album;

						if(hasYear)
						{
							title += ", " + year;
						}
					}
					else if(hasYear)
					{
						title += year;
					}

					title += ")";
				}

				if(item.showsUri())
				{
					if(title.length() > 0)
					{
						title += " ";
					}

					title += item.getUri();
				}
			}
		}

		// An empty result stays "" and is not wrapped.
		if(title.length() > 0)
		{
			title = getString(R.string.listening_to, title);
		}

		return title;
	}

	/**
	 * Prefers the service's now-playing text, wrapped in listening_to unless it is the no_track
	 * text, plus the uri when the item shows it; otherwise the screen's current item through
	 * buildTitle. Example: no service track and current index -1 leave "", so the text becomes
	 * listening_to with the app title.
	 */
	private Intent buildShareIntent()
	{
		String title = "";

		if(audioService != null && audioService.hasTrack())
		{
			title = audioService.getNowPlayingText();

			if(title != null && title.length() > 0)
			{
				if(!title.equals(getString(R.string.no_track)))
				{
					title = getString(R.string.listening_to, title);
				}
				else
				{
					title = "";
				}
			}
			else
			{
				title = "";
			}

			final AudioItem item = audioService.getCurrentItem();

			if(item != null && item.showsUri())
			{
				if(title.length() > 0)
				{
					title += " ";
				}

				title += item.getUri();
			}
		}
		else if(playlist != null && (playlist.getCurrentIndex() != -1))
		{
			title = buildTitle(playlist.getCurrentItem());
		}

		if(title.length() == 0)
		{
			title = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeIndex));
		}

		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, title);

		return intent;
	}

	final void expandPlaylist()
	{
		final Intent intent = new Intent("com.weldenia.fayrouz2016.Audio95662.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio95662_PlaylistManager.class);
		// The playlist shell carries only folder and modes; it goes into the manager's static
		// slot, which PlaylistManagerReceiver reads back after PLAYLIST_EXPANDED, while the
		// resource ids travel in the intent.
		final Playlist playlist = new PlaylistExpander(this)
			.setFolder("Audio95662/playlist_527367_499528_95662")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlayOrder(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();

		if(playlist != null)
		{
			Audio95662_PlaylistManager.setCurrentPlaylist(playlist);

			intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILES_RES_ID", R.array.Audio95662_track_files);
			intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio95662_track_titles);
			intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio95662_track_descriptions);
			intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio95662_track_types);
			intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", "Audio95662_playlist.json");
			intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);
			// The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
			showProgress();
		}
		else
		{
			// A null build shows a toast and redraws the list with the existing playlist.
			final Toast toast = Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
			toast.show();

			updateList(getListView());
		}
	}

	private void loadPlaylist(final long maxAge)
	{
		// The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; the max age goes in
		// milliseconds.
		final Intent intent = new Intent("com.weldenia.fayrouz2016.Audio95662.PlaylistManager.action.LOAD", null, this, Audio95662_PlaylistManager.class);
		intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", "Audio95662_playlist.json");
		intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	void updateList(final ListView view)
	{
		if(view != null)
		{
			ListAdapter adapter = getListAdapter();

			// The adapter is created once; later calls swap its playlist, which requires the
			// adapter to be a PlaylistAdapter.
			if(adapter == null)
			{
				adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio95662);
				setListAdapter(adapter);
			}
			else
			{
				final PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapter;

				if(playlistAdapter != null)
				{
					playlistAdapter.setPlaylist(playlist);
				}
			}

			final SharedPreferences preferences = getPreferences(Activity.MODE_PRIVATE);

			if(preferences != null)
			{
				// Restores the scroll saved by saveListState; with nothing saved it selects row 0
				// at offset 0.
				final int index = preferences.getInt("listIndex", 0);
				final int top = preferences.getInt("listTop", 0);

				getListView().setSelectionFromTop(index, top);
			}

			// A pending sync starts track 0 if the service is stopped, or paused on another
			// playlist; the flag is cleared once checked with a bound service. Example: a service
			// paused on this playlist is left alone.
			if(pendingSync && playlist != null && audioService != null)
			{
				final boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());

				if((audioService.isStopped()) || (audioService.isPaused() && !isCurrentPlaylist))
				{
					playTrack(0);
				}

				pendingSync = false;
			}
		}
	}

	// Fills the track info fields; stream metadata adds the server status lines.
	void setTrackInfo(final AudioItem item, final TrackMetadata metadata)
	{
		// Example: item "Radio" with song "Song" gives "Radio", two line separators, then "Song";
		// a non-zero stream status reads as online.
		if(metadata != null && metadata != TrackMetadata.empty())
		{
			final String separator = System.getProperty("line.separator");

			if(metadata.getSongTitle().length() > 0)
			{
				trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			}
			else
			{
				trackInfoTitle = item.getTitle();
			}

			trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStreamStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline)).append(separator)
				.append(getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(separator)
				.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(separator)
				.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(separator)
				.append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
				.toString();
		}
		else
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}

		// Artist, album and year are cleared on every call, so the dialog hides those sections for
		// items filled here.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	// True when the file for the given uri is already in the audio cache.
	boolean isCached(final String uri)
	{
		// Returns false without touching the file system when the cache service is unbound or the
		// uri is empty.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
	}

	// Carries the service's current track and player state over to the given playlist, then hands it to the service.
	void syncWithService(final Playlist target)
	{
		if(audioService != null && target != null)
		{
			final Playlist servicePlaylist = audioService.getPlaylist();

			if(servicePlaylist != null)
			{
				Playlist.beginSync();

				// When the service playlist neither matches the screen's playlist field nor is the
				// same as target, the method returns without handing target over. Otherwise the
				// index comes from the service's playlist if it still points at the service's
				// current item, else target is searched by item and then by uri.
				if(!servicePlaylist.matches(playlist))
				{
					if(!servicePlaylist.isSameAs(target))
					{
						return;
					}

					int index = servicePlaylist.getCurrentIndex();

					if(index == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(index), audioService.getCurrentItem()))
					{
						final AudioItem current = audioService.getCurrentItem();

						if(current != null)
						{
							index = target.indexOf(current);

							if(index == -1)
							{
								index = target.indexOfUri(current.getUri());
							}
						}
						else
						{
							index = -1;
						}
					}

					// An index not valid in target leaves target's own current index.
					if(target.isValidIndex(index))
					{
						target.setCurrentIndex(index);
					}
				}

				// The player state is copied even when the playlists matched and the index was
				// left alone.
				target.setPlayerState(audioService.getState());
			}

			// With no service playlist, target is handed over without index or state changes.
			audioService.setPlaylist(target);
			audioService.refresh();
		}
	}

	boolean isNewHtml(final String html)
	{
		// A null uri never counts as new.
		return (html != null) && !html.equals(lastHtml);
	}

	private boolean isPhoneDevice()
	{
		final TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony service counts as a phone; only PHONE_TYPE_NONE says otherwise.
		return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	final boolean isPlayingPlaylist()
	{
		// True only with both a service and a playlist present and isSameAs matching, so callers
		// can rely on it to imply a non-null service.
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

	void playTrack(final int trackIndex)
	{
		// trackIndex serves both as playlist index and as adapter position.
		if(playlist != null)
		{
			playlist.setCurrentIndex(trackIndex);
		}

		final AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);

		if(item != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.refresh();
			// autoStart is turned off before the play intent, which carries the track index.
			audioService.setAutoStart(false);

			final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.weldenia.fayrouz2016.extra.TRACK_INDEX", trackIndex);
			startService(intent);

			// Nulling the title view makes the next updateSeekBar set the title from the service.
			trackTitleView = null;

			// Without a binding the same play intent is used to bind; with one, the seek bar is
			// refreshed at once.
			if(!serviceBound)
			{
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				updateSeekBar();
			}
		}
	}

	private void saveListState()
	{
		// Saves the first visible row and its top edge in pixels; e.g. row 5 scrolled 20 px above
		// the list gives index 5, top -20, which updateList restores with setSelectionFromTop.
		final int index = getListView().getFirstVisiblePosition();
		final View v = getListView().getChildAt(0);
		final int top = v == null ? 0 : v.getTop();

		final SharedPreferences preferences = getPreferences(Activity.MODE_PRIVATE);

		if(preferences != null)
		{
			final SharedPreferences.Editor editor = preferences.edit();

			if(editor != null)
			{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);

				if(playlist != null)
				{
					// The player state name and current index are saved too when a playlist
					// exists; commit writes synchronously.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	final void savePlaylist()
	{
		final Intent intent = new Intent("com.weldenia.fayrouz2016.Audio95662.PlaylistManager.action.SAVE", null, this, Audio95662_PlaylistManager.class);
		intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", "Audio95662_playlist.json");
		// The playlist goes into the manager's static slot before the SAVE intent, since the
		// intent carries only the file name.
		Audio95662_PlaylistManager.setCurrentPlaylist(playlist);

		startService(intent);
	}

	private void setAsRingtone(final int index, final int type)
	{
		final String state = Environment.getExternalStorageState();

		// Checks in order: external storage mounted, playlist present, valid index, not a live
		// stream, and for TYPE_RINGTONE a phone; each failure shows its own toast. The request
		// then goes to SetRingtoneService with item, folder and type.
		if(Environment.MEDIA_MOUNTED.equals(state))
		{
			if(playlist != null)
			{
				AudioItem item = null;

				if(playlist.isValidIndex(index))
				{
					item = playlist.getItem(index);
				}

				if(item != null)
				{
					if(item.getType().isLiveStream())
					{
						final Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeName(type)), Toast.LENGTH_LONG);
						toast.show();
					}
					else
					{
						if(!isPhoneDevice() && (type == RingtoneManager.TYPE_RINGTONE))
						{
							final Toast toast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
							toast.show();
						}
						else
						{
							final Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.weldenia.fayrouz2016.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.weldenia.fayrouz2016.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.weldenia.fayrouz2016.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				}
				else
				{
					final Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
					toast.show();
				}
			}
			else
			{
				final Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
				toast.show();
			}
		}
		else
		{
			final Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeName(type)), Toast.LENGTH_LONG);
			toast.show();
		}
	}

	private void setRepeatMode(final RepeatMode mode, final String message)
	{
		// The mode goes to service, playlist, indicator and the REPEAT_MODE preference in that
		// order; a null or empty message, as the options menu passes, skips the toast.
		if(audioService != null)
		{
			audioService.setRepeatMode(mode);
		}

		if(playlist != null)
		{
			playlist.setRepeatMode(mode);
		}

		updateRepeatIndicator(mode);

		final SharedPreferences preferences = getSharedPreferences("com.weldenia.fayrouz2016.AudioActivity", MODE_PRIVATE);

		if(preferences != null)
		{
			final SharedPreferences.Editor editor = preferences.edit();

			if(editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if(message != null && message.length() > 0)
		{
			showToast(message);
		}
	}

	private void setShuffleMode(final PlayOrder mode, final String message)
	{
		// Turning shuffle on shuffles the screen playlist at once.
		if(playlist != null)
		{
			playlist.setPlayOrder(mode);

			if(mode == PlayOrder.SHUFFLE)
			{
				playlist.shuffle();
			}
		}

		Playlist audioPlaylist = null;

		if(audioService != null)
		{
			audioPlaylist = audioService.getPlaylist();
		}

		if(audioPlaylist != null)
		{
			audioPlaylist.setPlayOrder(mode);

			// The service playlist is shuffled only when hasSameOrder reports a different order,
			// or when there is no screen playlist.
			boolean needsShuffle = true;

			if(playlist != null)
			{
				needsShuffle = !audioPlaylist.hasSameOrder(playlist);
			}

			if(mode == PlayOrder.SHUFFLE && needsShuffle)
			{
				audioPlaylist.shuffle();
			}
		}

		updateShuffleIndicator(mode);

		final SharedPreferences preferences = getSharedPreferences("com.weldenia.fayrouz2016.AudioActivity", MODE_PRIVATE);

		if(preferences != null)
		{
			final SharedPreferences.Editor editor = preferences.edit();

			if(editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if(message != null && message.length() > 0)
		{
			showToast(message);
		}
	}

	private void setTimeTotal(final String total)
	{
		if(timeTotal == null)
		{
			timeTotal = (TextView) findViewById(R.id.time_total);
		}

		if(timeTotal != null)
		{
			timeTotal.setText(total);
		}
	}

	final void setTrackTitle(final String title)
	{
		// statusText is recorded even when the view is missing, so saved state and the receivers'
		// no_track checks still see the text.
		statusText = title;

		if(trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if(trackTitleView != null)
		{
			trackTitleView.setText(title);
		}
	}

	void showItemInfo(final AudioItem item, final TrackMetadata metadata)
	{
		// Clears the fetch state first, then posts the display to the UI handler rather than
		// running it inline.
		infoTask = null;
		pendingItem = null;

		if(uiHandler != null)
		{
			uiHandler.post(new ShowInfoRunnable(this, item, metadata));
		}
	}

	private void showProgress()
	{
		// Without the refresh item the request is remembered in progressPending and replayed by
		// onCreateOptionsMenu.
		if(refreshItem != null)
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else
		{
			progressPending = true;
		}
	}

	final void hideProgress()
	{
		if(refreshItem != null)
		{
			refreshItem.setActionView(null);
		}

		progressPending = false;
	}

	final void setTimeCurrent(final String current)
	{
		if(timeCurrent == null)
		{
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}

		if(timeCurrent != null)
		{
			timeCurrent.setText(current);
		}
	}

	final void updateSeekBar()
	{
		// Looked up on every call, since onStop nulls the cached bar.
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if(seekBar != null)
		{
			// The bar is enabled only while the service plays this playlist.
			if(audioService != null && isPlayingPlaylist())
			{
				seekBar.setEnabled(true);

				if(audioService.hasTrack())
				{
					seekBar.setMax(audioService.getDuration());

					if(trackTitleView == null)
					{
						setTrackTitle(audioService.getNowPlayingText());
					}

					final int position = audioService.getPosition();

					// A position of -1 shows 0:00, as does a duration of -1 below.
					if(position != -1)
					{
						seekBar.setProgress(position);
						setTimeCurrent(TimeFormatter.format(position));
					}
					else
					{
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}

					final int duration = audioService.getDuration();

					if(duration != -1)
					{
						setTimeTotal(TimeFormatter.format(duration));
					}
					else
					{
						setTimeTotal("0:00");
					}

					if(audioService.isPlaying())
					{
						// While playing, seekUpdater runs one second later.
						seekBar.postDelayed(seekUpdater, 1000L);
					}
				}
				else
				{
					seekBar.setProgress(0);
				}

				// A new change listener is attached on each call.
				seekBar.setOnSeekBarChangeListener(new SeekChangeListener(this));
				updatePlayButtons(audioService.isPlaying());
			}
			else
			{
				seekBar.setEnabled(false);
			}
		}
	}

	private void showToast(final String message)
	{
		if(message != null && message.length() > 0)
		{
			if(toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if(toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

	void updatePlayButtons(final boolean playing)
	{
		// Pause shows only when playing and the service holds this playlist; e.g. playing = true
		// while the service plays another playlist still shows play.
		final boolean showPause = playing && isPlayingPlaylist();

		if(playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if(playButton != null)
		{
			if(showPause)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if(pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if(pauseButton != null)
		{
			if(showPause)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	void updateShuffleIndicator(final PlayOrder mode)
	{
		final ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);

		if(indicator != null)
		{
			switch(mode)
			{
			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;

			case SHUFFLE:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;

			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	void updateRepeatIndicator(final RepeatMode mode)
	{
		final ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);

		if(indicator != null)
		{
			switch(mode)
			{
			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;

			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;

			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;

			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	final PlayOrder getPlaylistMode()
	{
		PlayOrder mode = null;

		final SharedPreferences preferences = getSharedPreferences("com.weldenia.fayrouz2016.AudioActivity", MODE_PRIVATE);

		if(preferences != null)
		{
			// The stored value must be an exact PlayOrder name; valueOf never returns null, so the
			// fallbacks below are reached only when getSharedPreferences returns null.
			mode = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}

		if(mode == null)
		{
			if(playlist != null)
			{
				mode = playlist.getPlayOrder();
			}
			else if(audioService != null)
			{
				mode = audioService.getPlayOrder();
			}
			else
			{
				mode = PlayOrder.SEQUENTIAL;
			}
		}

		return mode;
	}

	final RepeatMode getRepeatMode()
	{
		RepeatMode mode = null;

		final SharedPreferences preferences = getSharedPreferences("com.weldenia.fayrouz2016.AudioActivity", MODE_PRIVATE);

		if(preferences != null)
		{
			// Same scheme as getPlaylistMode, with REPEAT_MODE defaulting to OFF.
			mode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}

		if(mode == null)
		{
			if(playlist != null)
			{
				mode = playlist.getRepeatMode();
			}
			else if(audioService != null)
			{
				mode = audioService.getRepeatMode();
			}
			else
			{
				mode = RepeatMode.OFF;
			}
		}

		return mode;
	}

	private String typeName(final int type)
	{
		String name = null;

		switch(type)
		{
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
			// Only the three RingtoneManager types have names; any other throws.
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return name;
	}

	// Static slots for this screen's helper classes.

	/**
	 * Logging flag of the player connection and the progress runnable; logging is off.
	 */
	static boolean refreshPlaybackState()
	{
		return false;
	}

	/**
	 * Handed to AudioService.setAutoStart by the connections; false, as the screen's own commands
	 * pass.
	 */
	static boolean updateControls()
	{
		return false;
	}

	/**
	 * Starts the time label blinking when the service is found paused.
	 */
	static void pausePlayback(final Audio95662 activity)
	{
		if(activity.progressController != null)
		{
			activity.progressController.start();
		}
	}

	/**
	 * Clears pendingSync and returns false.
	 */
	static boolean restorePlaylistSave(final Audio95662 activity)
	{
		activity.pendingSync = false;
		return false;
	}

	/**
	 * Shows the persisted shuffle and repeat modes once the service is bound.
	 */
	static void updateAfterBind(final Audio95662 activity)
	{
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	/**
	 * Drops the cache service reference, so cache actions go through intents again.
	 */
	static void clearCacheState(final Audio95662 activity)
	{
		activity.audioCacheService = null;
	}

	/**
	 * Clears infoTask and returns null.
	 */
	static TrackInfoTask resetLoadingState(final Audio95662 activity)
	{
		activity.infoTask = null;
		return null;
	}

	/**
	 * Clears pendingItem and returns null.
	 */
	static AudioItem hideTrackInfoView(final Audio95662 activity)
	{
		activity.pendingItem = null;
		return null;
	}

	/**
	 * Zeroes the saved dialog scroll and returns 0.
	 */
	static int resetTrackInfo(final Audio95662 activity)
	{
		activity.trackInfoScrollY = 0;
		return 0;
	}
}
