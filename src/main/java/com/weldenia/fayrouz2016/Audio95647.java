/*
 * Runs a list screen for one playlist of audio items. It plays them through a bound AudioService
 * and offers per-track context actions: ringtone, share, download, cache and track info. onStart
 * binds the playback service and registers three broadcast receivers, and onStop undoes both, so
 * service callbacks and broadcasts reach it only between those calls. The playlist is either built
 * directly from four resource arrays or, when expandable, loaded or expanded by
 * Audio95647_PlaylistManager, whose broadcasts reach PlaylistManagerReceiver and call back into
 * syncServicePlaylist and updateListAdapter. Shuffle and repeat choices are stored in shared
 * preferences and read back by getPlaylistMode and getRepeatMode each time they are needed.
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

public class Audio95647 extends SherlockListActivity implements
		View.OnClickListener {
	private static boolean firstRun = true;
	private static HomeUpPolicy themeHelper = new HomeUpPolicy();
	private static final String PLAYLIST_JSON_FILENAME = "Audio95647_playlist.json";
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms. This is sent as the MAX_AGE_MILLISECS extra of a load
	 * request; onCreate sends 0 instead while track info is pending.
	 */
	private static final long PLAYLIST_MAX_AGE = 24 * 60 * 60 * 1000; // 24 hours
	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheRefreshTask4 currentTask;
	/**
	 * The list shown on screen. Receivers replace it, and isPlayingOwnPlaylist compares it with
	 * the service's list.
	 */
	Playlist playlist;
	PlaylistFile playlistState;
	private ImageView backgroundImage;
	/**
	 * Null until the playback service is connected and cleared again in onDestroy, so callers
	 * check it before use.
	 */
	AudioService audioService;
	private Audio95647$AudioServiceReceiver audioServiceReceiver;
	AudioCacheService audioCacheService;
	private TextView trackTitleView;
	TextView timeCurrentView;
	private TextView timeTotalView;
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private Audio95647$SetRingtoneReceiver setRingtoneReceiver;
	private Audio95647$PlaylistManagerReceiver playlistManagerReceiver;
	private View trackInfoView;
	/**
	 * Added to a list position to get a playlist index in the context menu and click handlers, and
	 * subtracted again when selecting the current track.
	 */
	private int listOffset;
	/**
	 * When true, the playlist comes from Audio95647_PlaylistManager instead of being built in
	 * onCreate. It also gates the save in onStop and the reload in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Read by updateListAdapter, which then auto-plays track 0 and clears the flag once both
	 * playlist and service exist.
	 */
	boolean needsScrollToCurrent;
	private boolean retainingConfig;

	/**
	 * Remembers a request to show refresh progress made before the refresh menu item existed;
	 * onCreateOptionsMenu applies it once the item is found.
	 */
	private boolean progressActionPending;

	/**
	 * Whether the options menu keeps its refresh item. onCreate sets it only for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * The list's scroll state, carried from onRestoreInstanceState to onResume and then cleared.
	 */
	private Parcelable listState;
	boolean showingTrackInfo;
	TrackInfoTask trackInfoTask;
	/**
	 * Texts for the track info dialog. fillTrackInfo fills them, and they are saved and restored
	 * across recreation so onPrepareDialog can redraw the dialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * The item whose info is being fetched. The INFO context action sets it before opening the
	 * progress dialog, and postTrackInfo clears it.
	 */
	AudioItem gettingTrackInfoItem;
	/**
	 * When this equals a live stream's URI, isNewLastBad7Html returns false and the metadata fetch
	 * is skipped. volatile makes writes visible across threads.
	 */
	volatile String lastBad7Html;
	private MenuItem refreshMenuItem;

	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * showToast reuses this one Toast, so a new message replaces the visible text.
	 */
	private Toast toast = null;
	private ServiceConnection serviceConnection;
	private ServiceConnection cacheServiceConnection;
	/**
	 * serviceBound marks a connected service. bindRequested marks a bind already issued, so
	 * onStart and playTrack do not bind twice, and onStop unbinds if either is set.
	 */
	boolean serviceBound = false;
	boolean cacheServiceBound;
	private boolean bindRequested = false;
	/**
	 * The last title passed to setTrackTitle. The receivers compare it with no_track, and it is
	 * saved across recreation.
	 */
	String statusText;
	/**
	 * Feature switches for the context and options menus. All start true, and no method in this
	 * class changes them.
	 */
	private boolean notificationEnabled = true;

	private boolean ringtoneEnabled = true;

	private boolean alarmEnabled = true;

	private boolean shareEnabled = true;

	private boolean shareMenuEnabled = true;

	boolean seekTracking = false;
	/**
	 * Bound to the looper of the thread that constructs the activity. Track info results are
	 * posted through it.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * -1 means not yet resolved. onCreate resolves it once through ActivityHelper.getThemeId.
	 */
	int themeStyle = -1;
	private int rotation = -1;

	/**
	 * Dialog ids for showDialog. onCreateDialog builds each dialog once, and onPrepareDialog fills
	 * it each time it is shown.
	 */
	static final int DIALOG_ABOUT = 0;
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_PROGRESS_GET_FILE = 3;

	/**
	 * Group ids for context menu entries. onContextItemSelected switches on the group and reads
	 * the item id as the list position.
	 */
	private static final int CONTEXT_MENU_GROUP_SET_RINGTONE = 1;
	private static final int CONTEXT_MENU_GROUP_SET_NOTIFICATION = 2;
	private static final int CONTEXT_MENU_GROUP_SET_ALARM = 3;
	private static final int CONTEXT_MENU_GROUP_SHARE = 4;
	private static final int CONTEXT_MENU_GROUP_INFO = 6;
	private static final int CONTEXT_MENU_GROUP_DOWNLOAD = 11;
	private static final int CONTEXT_MENU_GROUP_DOWNLOAD_AND_PLAY = 12;
	private static final int CONTEXT_MENU_GROUP_DELETE_DOWNLOADED = 19;
	private static final int CONTEXT_MENU_GROUP_PLAY_ONLINE = 14;
	private static final int CONTEXT_MENU_GROUP_PLAY_LOCAL = 15;
	private static final int CONTEXT_MENU_GROUP_PAUSE = 16;
	private static final int CONTEXT_MENU_GROUP_STOP = 17;
	private static final int CONTEXT_MENU_GROUP_RESET = 18;
	private static final int CONTEXT_MENU_GROUP_REMOVE_FROM_CACHE = 13;
	ProgressTimer loadingIndicator;
	/**
	 * updateSeekBar posts this on the seek bar with a one-second delay while the service is
	 * playing.
	 */
	Runnable progressUpdater;

	/**
	 * The connections, indicator and updater are created here, before onCreate, so they exist for
	 * every lifecycle method.
	 */
	public Audio95647() {
		serviceConnection = new Audio95647PlaybackServiceConnection(this);
		cacheServiceConnection = new Audio95647CacheServiceConnection(this);
		loadingIndicator = new ProgressTimer(new Audio95647BlinkRunnable(this));
		progressUpdater = new Audio95647ProgressUpdater(this);
	}

	/**
	 * Builds the share text for one item. It starts with the title, adds a parenthesised list of
	 * whichever of artist, album and year are non-empty, and appends the URI for live streams.
	 * With no title it uses the URI alone. For example, title "Song", artist "A", no album and
	 * year "1970" give "Song (A, 1970)". The result is passed through the listening_to format
	 * string.
	 */
	private String getNowPlayingText(AudioItem audioItem) {
		String nowPlaying = "";

		if (audioItem != null) {
			nowPlaying = audioItem.getTitle();

			if ((nowPlaying != null) && (nowPlaying.length() > 0)) {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();

				boolean hasArtist = ((artist != null) && (artist.length() > 0));
				boolean hasAlbum = ((album != null) && (album.length() > 0));
				boolean hasYear = ((year != null) && (year.length() > 0));

				if (hasArtist || hasAlbum || hasYear) {
					nowPlaying += " (";
					if (hasArtist) {
						nowPlaying += artist;
						if (hasAlbum) {
							nowPlaying += ", ";
							nowPlaying += album;
						}
						if (hasYear) {
							nowPlaying += ", ";
							nowPlaying += year;
						}
					} else if (hasAlbum) {
						nowPlaying += album;
						if (hasYear) {
							nowPlaying += ", ";
							nowPlaying += year;
						}
					} else if (hasYear) {
						nowPlaying += year;
					}
					nowPlaying += ")";
				}

				boolean isLiveStream = audioItem.getType().isLiveStream();
				if (isLiveStream) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					String shoutcast = audioItem.getUri();
					nowPlaying += shoutcast;
				}
			} else {
				String uri = audioItem.getUri();
				if (uri != null && uri.length() > 0) {
					nowPlaying = audioItem.getUri();
				} else {
					nowPlaying = "";
				}
			}
		}

		String listening_to_string = getString(R.string.listening_to,
				nowPlaying);
		return listening_to_string;
	}

	/**
	 * Checks, in order, that external storage is mounted, that a playlist exists, that the index
	 * is valid, that the item is not a live stream and, for ringtones only, that the device has
	 * telephony. Each failure shows its own toast. When all pass, SetRingtoneService is started
	 * with the item, the playlist folder and the type.
	 */
	private void setAsRingtone(int trackIndex, int ringtoneType) {
		String externalStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(trackIndex)) {
					audioItem = playlist.getItem(trackIndex);
				}
				if (audioItem != null) {
					boolean isLiveStream = audioItem.getType()
							.isLiveStream();
					if (isLiveStream) {
						// getSetTargetName throws for anything but the three RingtoneManager
						// types, so callers pass only those.
						Toast.makeText(
								Audio95647.this,
								getString(R.string.unable_to_set_live_stream,
										getSetTargetName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else if (!hasTelephony()
							&& (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(Audio95647.this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(Audio95647.this,
								SetRingtoneService.class);
						intent.putExtra("com.weldenia.fayrouz2016.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.weldenia.fayrouz2016.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.weldenia.fayrouz2016.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(Audio95647.this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Audio95647.this,
						R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					Audio95647.this,
					getString(R.string.unable_to_set_no_external_storage,
							getSetTargetName(ringtoneType)), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Asks the playlist manager service to load the stored JSON playlist. PlaylistManagerReceiver
	 * listens for the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED broadcasts.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent(
				"com.weldenia.fayrouz2016.Audio95647.PlaylistManager.action.LOAD", null,
				this, Audio95647_PlaylistManager.class);
		intent.putExtra(
				"com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME",
				PLAYLIST_JSON_FILENAME);
		intent.putExtra(
				"com.weldenia.fayrouz2016.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(intent);
	}

	/**
	 * Creates the adapter on first use; afterwards it only swaps the adapter's playlist. It then
	 * restores the scroll position that saveListState stored, the first row index and its top
	 * offset, both 0 when nothing was stored.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			ListAdapter listAdapter = getListAdapter();
			if (listAdapter == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio95647));
			} else {
				PlaylistAdapter flpla = (PlaylistAdapter) listAdapter;
				if (flpla != null) {
					flpla.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index;
				int top;
				index = prefs.getInt("listIndex", 0);
				top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// When requested, plays track 0 if the service is stopped, or paused on a different
			// playlist. The flag is cleared only when both playlist and service exist, so
			// otherwise the request waits for a later call.
			if (needsScrollToCurrent) {
				if (playlist != null && audioService != null) {
					Playlist other = audioService.getPlaylist();
					boolean isSamePlaylist = playlist.isSameAs(other);
					boolean autoPlay = (audioService.isStopped() || (audioService
							.isPaused() && !isSamePlaylist));
					if (autoPlay) {
						int currentTrack = 0;
						playTrack(currentTrack);
					}
					needsScrollToCurrent = false;
				}
			}
		}
	}

	/**
	 * Metadata other than the shared empty instance, compared by identity, adds the song title
	 * below the item title after a blank line. It also builds the stream block: online or offline,
	 * listeners, peak, max and bitrate, one per line. Artist, album and year are always cleared,
	 * so onPrepareDialog hides those sections.
	 */
	final void fillTrackInfo(AudioItem audioItem, TrackMetadata metadata) {
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = audioItem.getTitle() + lineSeparator
						+ lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = audioItem.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStreamStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(),
							metadata.getUniqueListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							metadata.getPeakListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							metadata.getMaxListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							metadata.getBitrate()))
					.toString();
		} else {
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}

	/**
	 * Clears the task and pending item to mark the fetch finished, then posts the result through
	 * uiHandler. Handler.post may be called from a background callback.
	 */
	void postTrackInfo(AudioItem audioItem, TrackMetadata metadata) {
		trackInfoTask = null;
		gettingTrackInfoItem = null;

		if (uiHandler != null) {
			uiHandler.post(new Audio95647PlaybackStartRunnable(this, audioItem,
					metadata));
		}
	}

	void updateShuffleIndicator(PlayOrder playlistMode) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			// Any order other than SHUFFLE shows the off icon.
			switch (playlistMode) {
				case SEQUENTIAL:
					shuffleIndicator.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleIndicator.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleIndicator.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Applies the order to the activity's list and to the service's list, shuffling for SHUFFLE.
	 * The service's list is shuffled again only when hasSameOrder reports that its order differs
	 * from the freshly shuffled activity list. The mode is stored under PLAYLIST_MODE, and a
	 * non-empty message is shown as a toast.
	 */
	private void setPlaylistMode(PlayOrder playlistMode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist currentPlaylist = null;
		if (audioService != null) {
			currentPlaylist = audioService.getPlaylist();
		}
		if (currentPlaylist != null) {
			currentPlaylist.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE) {
				boolean rebuildPlaylist = true;
				if (playlist != null) {
					boolean isSamePlaylist = currentPlaylist
							.hasSameOrder(playlist);
					if (isSamePlaylist) {
						rebuildPlaylist = false;
					}
				}

				if (rebuildPlaylist) {
					currentPlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(playlistMode);
		// persist shuffle state
		SharedPreferences prefs = getSharedPreferences(
				"com.weldenia.fayrouz2016.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor shuffleEditor = prefs.edit();
			if (shuffleEditor != null) {
				shuffleEditor.putString("PLAYLIST_MODE", playlistMode.name());
				shuffleEditor.commit();
			}
		}
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}

	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			// A mode outside the three known ones shows the off icon.
			switch (repeatMode) {
				case OFF:
					repeatIndicator.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatIndicator.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatIndicator.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Sets the mode on the service and the list when they are present, updates the icon and stores
	 * the mode name under REPEAT_MODE, where getRepeatMode reads it back.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		// persist repeat state
		SharedPreferences prefs = getSharedPreferences(
				"com.weldenia.fayrouz2016.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor repeatEditor = prefs.edit();
			if (repeatEditor != null) {
				repeatEditor.putString("REPEAT_MODE", repeatMode.name());
				repeatEditor.commit();
			}
		}
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}

	/**
	 * Exactly one of play and pause is visible. Pause shows only when isPlaying is true and the
	 * service holds this screen's playlist. Each button is looked up once and then kept.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean showPause = isPlaying && isPlayingOwnPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Reports false without a connected cache service or with an empty URI; otherwise it checks
	 * whether the cache path for the URI exists on disk.
	 */
	final boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	boolean isNewLastBad7Html(String url) {
		// A null URL never counts as new. Any other URL counts as new unless it equals
		// lastBad7Html.
		boolean isNew = (url != null) && (!url.equals(lastBad7Html));
		return isNew;
	}

	/**
	 * Moves the current index, hands the activity's playlist to the service with auto-start off,
	 * and sends the play action with TRACK_INDEX. If the service is not yet bound, it also binds
	 * with the same intent; otherwise it refreshes the seek bar at once. Nothing is sent when the
	 * adapter has no item at that index or the service is missing, but the index still moves.
	 */
	void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		ListAdapter listAdapter = getListAdapter();
		AudioItem audioItem = null;
		audioItem = (AudioItem) listAdapter.getItem(trackIndex);
		if ((audioItem != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoStart(false);
			Intent intent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());
			intent.putExtra("com.weldenia.fayrouz2016.extra.TRACK_INDEX", trackIndex);
			startService(intent);

			// force the title view to be looked up again
			trackTitleView = null;

			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, serviceConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * If the service holds a list that is neither identical to the activity's playlist nor the
	 * same as newPlaylist, the service is left untouched. If it holds the activity's playlist
	 * itself, which callers have already set to newPlaylist, only the player state is copied.
	 * Otherwise newPlaylist's current index is realigned to the item the service is playing,
	 * matched first by item and then by URI. If neither matches, the index is left as it was.
	 */
	final void syncServicePlaylist(Playlist newPlaylist) {
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist serviceCurrentPlaylist = audioService.getPlaylist();
			if (serviceCurrentPlaylist != null) {
				Playlist.beginSync();
				if (!serviceCurrentPlaylist.matches(playlist)) {
					if (!serviceCurrentPlaylist.isSameAs(newPlaylist)) {
						return;
					}
					int currentServiceTrack = serviceCurrentPlaylist
							.getCurrentIndex();
					// The service's own index is used only when it is set and still points at the
					// item being played. Otherwise the playing item is looked up in newPlaylist,
					// first by item and then by URI. For example, if the playing item sits at
					// position 5 of newPlaylist, its index becomes 5.
					if (currentServiceTrack == -1
							|| !AudioItem.isSameTrack(serviceCurrentPlaylist.getItem(currentServiceTrack),
									audioService.getCurrentItem())) {
						AudioItem nowPlayingItem = audioService.getCurrentItem();
						if (nowPlayingItem != null) {
							currentServiceTrack = newPlaylist
									.indexOf(nowPlayingItem);
							if (currentServiceTrack == -1) {
								currentServiceTrack = newPlaylist
										.indexOfUri(nowPlayingItem.getUri());
							}
						} else {
							currentServiceTrack = -1;
						}
					}
					if (newPlaylist.isValidIndex(currentServiceTrack)) {
						newPlaylist.setCurrentIndex(currentServiceTrack);
					}
				}
				// carry the player's state over to the new list
				newPlaylist.setPlayerState(audioService.getState());
			}
			// When the service had no list, newPlaylist is handed over without index alignment or
			// a state copy.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Empty or null messages are ignored.
	 */
	private void showToast(String message) {
		if ((message != null) && (message.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	private void setTimeTotal(String time) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(time);
		}
	}

	/**
	 * Gives the label for a RingtoneManager type. Any other value throws IllegalArgumentException.
	 */
	private String getSetTargetName(int type) {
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

	final void setTimeCurrent(String time) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	/**
	 * Builds a playlist for the folder with the stored shuffle and repeat modes, publishes it
	 * through setCurrentPlaylist and then sends EXPAND with the four track resource arrays, the
	 * JSON filename and a request to save afterwards. PlaylistManagerReceiver picks up the result
	 * through getCurrentPlaylist. If build returns null, a toast is shown and the list is redrawn
	 * with the playlist the activity already holds.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.weldenia.fayrouz2016.Audio95647.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio95647_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		String folder = "Audio95647/playlist_527367_499528_95647";
		Playlist exp = expander.setFolder(folder)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		boolean expansionStarted = ((exp != null));
		if (expansionStarted) {
			Audio95647_PlaylistManager.setCurrentPlaylist(exp);
			intent.putExtra(
					"com.weldenia.fayrouz2016.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio95647_track_files);
			intent.putExtra(
					"com.weldenia.fayrouz2016.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio95647_track_titles);
			intent.putExtra(
					"com.weldenia.fayrouz2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio95647_track_descriptions);
			intent.putExtra(
					"com.weldenia.fayrouz2016.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio95647_track_types);
			intent.putExtra(
					"com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME",
					PLAYLIST_JSON_FILENAME);
			intent.putExtra(
					"com.weldenia.fayrouz2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			// Shows progress now or, if the menu item does not exist yet, flags the request for
			// onCreateOptionsMenu.
			showRefreshProgress();
		} else {
			Toast.makeText(Audio95647.this,
					R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
					.show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * statusText is recorded even when the view is missing, so saved state and the receivers'
	 * no_track checks still see the title.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * The stored preference wins and defaults to OFF. valueOf returns a constant or throws, so the
	 * playlist and service fallbacks run only when getSharedPreferences returns null. A stored
	 * value must be a RepeatMode constant name.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences(
				"com.weldenia.fayrouz2016.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Same scheme as getRepeatMode: the stored PLAYLIST_MODE defaults to SEQUENTIAL, and the
	 * fallbacks run only when getSharedPreferences returns null.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playlistMode = null;
		SharedPreferences prefs = getSharedPreferences(
				"com.weldenia.fayrouz2016.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			playlistMode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE",
					PlayOrder.SEQUENTIAL.name()));
		}
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlayOrder();
			} else if (audioService != null) {
				playlistMode = audioService.getPlayOrder();
			} else {
				playlistMode = PlayOrder.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// ActivityTracker is notified before the default back handling.
		ActivityTracker.onBackPressed(this);

		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			final int id = view.getId();
			// Play first hands the activity's playlist to the service, so it plays this screen's
			// list from its current index, or from 0 with no playlist, even if the service held
			// another list.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(
							audioService.getPlayAction(), null, this,
							audioService.getClass());
					int trackIndex = 0;
					if (playlist != null) {
						trackIndex = playlist.getCurrentIndex();
					}
					intent.putExtra("com.weldenia.fayrouz2016.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.weldenia.fayrouz2016.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(
							audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// While the service plays this list, prev and next are sent to it as rewind and
				// skip. Otherwise only the list's current index moves and the rows are redrawn;
				// playback does not start.
				if (isPlayingOwnPlaylist()) {
					Intent intent = new Intent(
							audioService.getRewindAction(), null, this,
							audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingOwnPlaylist()) {
					Intent intent = new Intent(
							audioService.getSkipAction(), null, this,
							audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// The toggle reads the stored mode, not the playlist, so it matches the icon that
				// updateShuffleIndicator shows.
				PlayOrder pm = getPlaylistMode();
				if (pm == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				final RepeatMode repeatMode = getRepeatMode();
				// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
				// at each step.
				switch (repeatMode) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK,
								getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS,
								getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF,
								getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;

		// Item ids hold list positions, so listOffset is added to get the playlist index. An id of
		// -1 and unknown groups go to the superclass, and every handled group returns true whether
		// or not it acted.
		int index = item.getItemId();
		if (index != -1) {
			index += listOffset;
			final int groupId = item.getGroupId();
			switch (groupId) {
				case CONTEXT_MENU_GROUP_PLAY_ONLINE:
				case CONTEXT_MENU_GROUP_PLAY_LOCAL:
					playTrack(index);
					break;

				case CONTEXT_MENU_GROUP_PAUSE:
					// Pause and stop act only when the chosen row is the current track of the
					// playlist the service holds. Auto-start is turned off before the intent is
					// sent.
					if (audioService != null && playlist != null) {
						boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());
						boolean isSameTrack = isSamePlaylist
								&& playlist.isCurrentIndex(index);
						if (isSameTrack) {
							audioService.refresh();
							audioService.setAutoStart(false);
							Intent intent = new Intent(
									audioService.getPauseAction(), null,
									this, audioService.getClass());
							startService(intent);
						}
					}
					break;

				case CONTEXT_MENU_GROUP_STOP:
					if (audioService != null && playlist != null) {
						boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());
						boolean isSameTrack = isSamePlaylist
								&& playlist.isCurrentIndex(index);
						if (isSameTrack) {
							audioService.refresh();
							audioService.setAutoStart(false);
							Intent intent = new Intent(
									audioService.getStopAction(), null,
									this, audioService.getClass());
							startService(intent);
						}
					}
					break;

				case CONTEXT_MENU_GROUP_RESET:
					// When the row is the service's current track, reset seeks to 0 and also
					// stores progress 0 in the cache service. For another row, only the cache
					// progress is reset, and only when the cache service is connected. The rows
					// are redrawn if anything changed.
					if (audioService != null && playlist != null) {
						boolean changed = false;
						boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());
						boolean isSameTrack = isSamePlaylist
								&& playlist.isCurrentIndex(index);
						int offset = 0;
						if (isSameTrack) {
							audioService.refresh();
							audioService.setAutoStart(false);
							audioService.seekTo(offset);
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(index), offset);
							}
							changed = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(index), offset);
							changed = true;
						}
						if (changed) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;

				case CONTEXT_MENU_GROUP_DELETE_DOWNLOADED:
					if (playlist != null) {
						AudioItem deleteItem = playlist.getItem(index);
						if (deleteItem != null) {
							// With the cache service connected the delete is a direct call;
							// otherwise it is sent as a DELETE intent, which starts the cache
							// service.
							if (audioCacheService != null) {
								audioCacheService.deleteItem(deleteItem
										.getUri());
							} else {
								Intent intent = new Intent(
										"com.weldenia.fayrouz2016.AudioCache.action.DELETE",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra(
										"com.weldenia.fayrouz2016.extra.FROM_URI",
										deleteItem.getUri());
								startService(intent);
							}
						}
					}
					break;

				case CONTEXT_MENU_GROUP_REMOVE_FROM_CACHE:
					if ((playlist != null) && (audioCacheService != null)) {
						AudioItem removeItem = playlist.getItem(index);
						if (removeItem != null) {
							audioCacheService.cancelDownload(removeItem.getUri());
						}
					}
					break;

				case CONTEXT_MENU_GROUP_DOWNLOAD:
					if (playlist != null) {
						AudioItem downloadItem = playlist.getItem(index);
						// Only cacheable items that are not live streams are downloaded, either by
						// a direct call to the connected cache service or by a DOWNLOAD intent
						// with the URI and an AUTOPLAY flag.
						if ((downloadItem != null)
								&& (downloadItem.isCacheable())
								&& (!downloadItem.getType().isLiveStream())) {
							if (audioCacheService != null) {
								audioCacheService.download(
										downloadItem.getUri(), false, true);
							} else {
								Intent intent = new Intent(
										"com.weldenia.fayrouz2016.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra(
										"com.weldenia.fayrouz2016.extra.FROM_URI",
										downloadItem.getUri());
								intent.putExtra(
										"com.weldenia.fayrouz2016.extra.AUTOPLAY",
										true);
								startService(intent);
							}
						}
					}
					break;

				case CONTEXT_MENU_GROUP_DOWNLOAD_AND_PLAY:
					if (playlist != null) {
						AudioItem dl_audioItem = playlist.getItem(index);
						if ((dl_audioItem != null)
								&& (dl_audioItem.isCacheable())
								&& (!dl_audioItem.getType()
								.isLiveStream())) {
							if (audioCacheService != null) {
								audioCacheService.download(
										dl_audioItem.getUri(), false, false);
							} else {
								Intent intent = new Intent(
										"com.weldenia.fayrouz2016.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra(
										"com.weldenia.fayrouz2016.extra.FROM_URI",
										dl_audioItem.getUri());
								intent.putExtra(
										"com.weldenia.fayrouz2016.extra.AUTOPLAY",
										false);
								startService(intent);
							}
						}
					}
					break;

				case CONTEXT_MENU_GROUP_SET_RINGTONE:
					// Each flag is checked here again, not only when the menu is built.
					if (ringtoneEnabled) {
						setAsRingtone(index,
								RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case CONTEXT_MENU_GROUP_SET_NOTIFICATION:
					if (notificationEnabled) {
						setAsRingtone(index,
								RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case CONTEXT_MENU_GROUP_SET_ALARM:
					if (alarmEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				case CONTEXT_MENU_GROUP_SHARE:
					if (shareEnabled) {
						Intent intent = null;

						if (playlist != null) {
							AudioItem shareItem = playlist.getItem(index);
							if (shareItem != null) {
								// An empty text falls back to listening_to with the app title. A
								// missing item or playlist shows a toast, and no share activity is
								// started.
								String nowPlaying = getNowPlayingText(shareItem);
								if (nowPlaying.length() == 0) {
									String app_name = ActivityHelper.getAppTitle(this,
											themeStyle);
									nowPlaying = getString(R.string.listening_to, app_name);
								}

								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
							} else {
								Toast.makeText(this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}

						if (intent != null) {
							startActivity(intent);
						}
					}
					break;

				case CONTEXT_MENU_GROUP_INFO:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							// Track info is fetched asynchronously: the item is stored, the
							// progress dialog is shown, and onPrepareDialog for that dialog starts
							// the fetch.
							audioItem.getType().isLiveStream();
							gettingTrackInfoItem = audioItem;
							showDialog(DIALOG_PROGRESS_GET_FILE);
						}
					}
					break;

				default:
					return super.onContextItemSelected(item);
			}
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// Obtain the ViewStub and inflate it
		final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the id that the inflated layout's root already has instead of replacing
			// it.
			stub.setInflatedId(View.NO_ID);
			final View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				final TextView trackTitleView = (TextView) inflated
						.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					// A colour that fails to parse leaves the default text colour.
					try {
						trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// do nothing
					}
				}
			}
		}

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

		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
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

		if (themeStyle == -1) {
			themeStyle = ActivityHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityHelper.setupActionBar(actionBar, false,
							themeHelper.shouldUseHomeAsUp(this, "classic"));

			ActivityHelper.applyTheme(this, actionBar, themeStyle);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(),
					R.drawable.audio95647_background_image);
		}

		boolean hasTrackInfo = false;

		// Restores the track info, the title and the refresh flags that onSaveInstanceState saved
		// under the same keys.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBad7Html = savedInstanceState.getString("LastBad7Html");
			String msg = "got mLastBad7Html: " + lastBad7Html;

			gettingTrackInfoItem = savedInstanceState
					.getParcelable("GettingTrackInfo");
			// A saved in-progress item counts as pending track info, which makes the load below
			// ask for a fresh playlist.
			hasTrackInfo = (gettingTrackInfoItem != null);
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState
					.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");

			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressActionPending = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		needsScrollToCurrent = false;

		// When the manager is idle, an expandable playlist is requested from it, while any other
		// playlist is built from the four resource arrays and shown at once. When the manager is
		// busy, no request is made: a fresh start only sets the refresh flag, and progress is
		// shown if an expansion is running, leaving delivery to PlaylistManagerReceiver.
		if (!Audio95647_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio95647_track_types,
					R.array.Audio95647_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				boolean justGettingTrackInfo = showingTrackInfo
						|| hasTrackInfo;
				// Max age is 0 while track info is pending and PLAYLIST_MAX_AGE (86,400,000 ms)
				// otherwise.
				long maxAge = (justGettingTrackInfo ? 0
							: PLAYLIST_MAX_AGE);
				loadPlaylist(maxAge);
			} else {
				playlist = new PlaylistExpander(this)
						.setFolder("Audio95647/playlist_527367_499528_95647")
						.setResources(this, R.array.Audio95647_track_files,
								R.array.Audio95647_track_titles,
								R.array.Audio95647_track_descriptions,
								R.array.Audio95647_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				updateListAdapter(listView);
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist
						.isExpandable(this, R.array.Audio95647_track_types,
								R.array.Audio95647_track_files);
				needRefreshAction = playlistExpandable;
			}

			boolean exp = Audio95647_PlaylistManager.isExpanding(this);
			if (exp) {
				showRefreshProgress();
			}
		}

		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		ActivityTracker.attach(this, contentLayout);
		ActivityHelper2.init(this);

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
									ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Rows outside the playlist get only the superclass's entries. Every entry added uses the
		// list position as its item id, and onContextItemSelected offsets it again.
		final int trackIndex = info.position + listOffset;

		if ((playlist == null) || (!playlist.isValidIndex(trackIndex))) {
			return;
		}

		AudioItem audioItem = playlist.getItem(trackIndex);
		if (audioItem != null) {
			menu.setHeaderTitle(audioItem.getTitle());
			menu.add(CONTEXT_MENU_GROUP_INFO, info.position, 0,
					R.string.audio_context_menu_track_info);
		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		// The ringtone entry also needs telephony; notification and alarm entries do not.
		boolean canSetRingtone = ringtoneEnabled && hasTelephony();
		if (canSetRingtone) {
			menu.add(CONTEXT_MENU_GROUP_SET_RINGTONE, info.position, 0,
					R.string.audio_context_menu_ringtone);
		}
		if (notificationEnabled) {
			menu.add(CONTEXT_MENU_GROUP_SET_NOTIFICATION, info.position, 0,
					R.string.audio_context_menu_notification_sound);
		}
		if (alarmEnabled) {
			menu.add(CONTEXT_MENU_GROUP_SET_ALARM, info.position, 0,
					R.string.audio_context_menu_alarm_sound);
		}
		if (shareEnabled) {
			menu.add(CONTEXT_MENU_GROUP_SHARE, info.position, 0,
					R.string.audio_context_menu_share);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// The framework builds each dialog once per id; its content is filled in onPrepareDialog.
		switch (id) {
			case DIALOG_ABOUT:
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;
			case DIALOG_TRACK_INFO:
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info,
						null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				dialog = builder
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok,
								new Audio95647DialogClickListener(this))
						.setOnCancelListener(
								new Audio95647DismissListener(this))
						.create();
				break;
			case DIALOG_PROGRESS_GET_FILE:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog
						.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog
						.setOnCancelListener(new CancelDialogListener(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result;
		MenuInflater mi = getSupportMenuInflater();
		mi.inflate(R.menu.audio_list_options_menu, menu);
		// The share provider gets an intent built now, so it describes the track playing when the
		// menu was created.
		if (shareMenuEnabled) {
			final MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					Intent nowPlayingIntent = createShareIntent();
					shareProvider.setShareIntent(nowPlayingIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		mi.inflate(R.menu.default_options_menu, menu);
		// The refresh item stays only when needRefreshAction is set. A pending progress request is
		// applied once the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressActionPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		result = super.onCreateOptionsMenu(menu);
		return result;
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);

		super.onDestroy();
		AudioService svc = audioService;
		// A running track info task is cancelled with interruption allowed; the service reference
		// and background drawables are dropped.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		gettingTrackInfoItem = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative indices are ignored.
		int trackIndex = position + listOffset;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		// Unhandled items go to ActivityHelper and then the superclass. So do the shuffle items,
		// which leave result false, and the repeat items when there is no playlist.
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
				result = true;
				break;

			case R.id.refresh:
				// Saves the scroll position before expansion replaces the list, so
				// updateListAdapter can restore it.
				saveListState();
				expandPlaylist();
				result = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				result = true;
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlayOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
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
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService svc = audioService;
					// The playing row of this screen's playlist is selected instead of the toast.
					if (isPlayingOwnPlaylist() && svc.hasTrack()) {
						// listOffset is subtracted to turn the playlist index back into a list
						// position.
						getListView().setSelection(playlist.indexOf(svc.getCurrentItem()) - listOffset);
						result = true;
						break;
					}
				}
					Toast.makeText(
							this,
							R.string.no_current_track,
							Toast.LENGTH_LONG).show();
				result = true;
				break;
		}

		if (!result) {
			result = (ActivityHelper.handleMenuItem(this, item) || super
					.onOptionsItemSelected(item));
		}

		return result;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);

		super.onPause();
		// Scroll position and player state are saved on every pause, ready for updateListAdapter
		// on the next load.
		saveListState();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// For the track info dialog, each optional section (artist, album, year, stream status,
		// description) shows its heading, divider and text together only when its text is
		// non-empty; an empty title shows track_has_no_title. For the progress dialog, the fetch
		// for gettingTrackInfoItem starts here.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleTextView = (TextView) trackInfoView
							.findViewById(R.id.title_text);
					if (titleTextView != null) {
						if (trackInfoTitle != null
								&& trackInfoTitle.length() > 0) {
							titleTextView.setText(trackInfoTitle);
						} else {
							String no_track_title = getString(R.string.track_has_no_title);
							titleTextView.setText(no_track_title);
						}
					}

					View artistHeading = trackInfoView
							.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView
							.findViewById(R.id.artist_line);
					TextView artistTextView = (TextView) trackInfoView
							.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistTextView != null) {
							artistTextView.setText(trackInfoArtist);
							artistTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (artistTextView != null) {
							artistTextView.setVisibility(View.GONE);
						}
					}

					View albumHeading = trackInfoView
							.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumTextView = (TextView) trackInfoView
							.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (albumTextView != null) {
							albumTextView.setText(trackInfoAlbum);
							albumTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (albumTextView != null) {
							albumTextView.setVisibility(View.GONE);
						}
					}

					View yearHeading = trackInfoView
							.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearTextView = (TextView) trackInfoView
							.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (yearTextView != null) {
							yearTextView.setText(trackInfoYear);
							yearTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (yearTextView != null) {
							yearTextView.setVisibility(View.GONE);
						}
					}

					View shoutcastHeading = trackInfoView
							.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView
							.findViewById(R.id.shoutcast_line);
					TextView shoutcastTextView = (TextView) trackInfoView
							.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null
							&& trackInfoShoutcast.length() > 0) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (shoutcastTextView != null) {
							shoutcastTextView.setText(trackInfoShoutcast);
							shoutcastTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if (shoutcastTextView != null) {
							shoutcastTextView.setVisibility(View.GONE);
						}
					}

					View descriptionHeading = trackInfoView
							.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView
							.findViewById(R.id.description_line);
					TextView descriptionTextView = (TextView) trackInfoView
							.findViewById(R.id.description_text);
					if (trackInfoDescription != null
							&& trackInfoDescription.length() > 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionTextView != null) {
							descriptionTextView.setText(trackInfoDescription);
							descriptionTextView.setVisibility(View.VISIBLE);

							ScrollView scrollView = (ScrollView) trackInfoView
									.findViewById(R.id.scrollview);
							if (scrollView != null) {
								scrollView
										.post(new Audio95647ScrollRunnable(
												this, scrollView));
							}
						}
					} else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (descriptionTextView != null) {
							descriptionTextView.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == DIALOG_PROGRESS_GET_FILE) {
			AudioItem audioItem = gettingTrackInfoItem;
			if (audioItem != null) {
				boolean isLiveStream = audioItem.getType().isLiveStream();
				if (isLiveStream) {
					String url = audioItem.getUri();
					boolean isNewError = isNewLastBad7Html(url);
					// A URI equal to lastBad7Html skips the network fetch and posts empty metadata
					// at once.
					if (isNewError) {
						gettingTrackInfoItem = audioItem;
						Audio95647ErrorListener errListener = new Audio95647ErrorListener(
								this, audioItem);
						MetadataFetchTask fetchTask = new MetadataFetchTask(errListener);
						trackInfoTask = fetchTask;
						fetchTask.execute(audioItem.getUri());
					} else {
						// just say the stream is no good
						TrackMetadata noMetadata = TrackMetadata.empty();
						postTrackInfo(audioItem, noMetadata);
					}
				} else {
					gettingTrackInfoItem = audioItem;
					Audio95647TrackInfoCallback tl = new Audio95647TrackInfoCallback(
							this, audioItem);
					if (audioItem.isAsset()) {
						MetadataLoadTask loader = new MetadataLoadTask(
								tl);
						trackInfoTask = loader;
						try {
							String filename = audioItem.getUri();
							String folder = playlist.getFolder();
							// A non-empty folder is prefixed: folder "f" and URI "a.mp3" open the
							// asset "f/a.mp3".
							if (folder != null && !"".equals(folder)) {
								filename = folder + "/" + filename;
							}
							AssetFileDescriptor fd = getAssets().openFd(
									filename);
							loader.execute(fd);
						} catch (IOException e) {
							// An asset that cannot be opened clears the pending task and item,
							// then posts a fallback runnable for that item.
							e.printStackTrace();
							trackInfoTask = null;
							gettingTrackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new Audio95647TrackLoadRunnable(
										this, audioItem));
							}
						}
					} else {
						// Items that are neither live streams nor assets are loaded from their URI
						// as a file path.
						FileMetadataLoader loader = new FileMetadataLoader(
								tl);
						trackInfoTask = loader;
						String filename = audioItem.getUri();
						loader.execute(filename);
					}
				}
			} else {
				// With no pending item, an error runnable is posted.
				if (uiHandler != null) {
					uiHandler.post(new Audio95647TrackInfoErrorRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each time the menu is shown, the submenu entries that match the stored shuffle and
		// repeat modes are checked.
		MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeItem != null) {
			SubMenu pmMenu = shuffleModeItem.getSubMenu();
			if (pmMenu != null) {
				int selectedId;
				PlayOrder pm = getPlaylistMode();
				if (pm == PlayOrder.SEQUENTIAL) {
					selectedId = R.id.shuffle_mode_off;
				} else {
					selectedId = R.id.shuffle_mode_on;
				}
				MenuItem selectedItem = pmMenu.findItem(selectedId);
				if (selectedItem != null) {
					selectedItem.setChecked(true);
				}
			}
		}
		MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeItem != null) {
			SubMenu repeatMenu = repeatModeItem.getSubMenu();
			if (repeatMenu != null) {
				int repeatModeId;
				final RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
					case OFF:
						repeatModeId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						repeatModeId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						repeatModeId = R.id.repeat_mode_all;
						break;
					default:
						repeatModeId = R.id.repeat_mode_off;
						break;
				}
				MenuItem selectedItem = repeatMenu.findItem(repeatModeId);
				if (selectedItem != null) {
					selectedItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// For an expandable playlist, the request follows the manager's last status: EXPANDED
		// expands again from resources, SAVED reloads the JSON file with the 24-hour max age, and
		// any other status requests nothing.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus playlistStatus = Audio95647_PlaylistManager
					.readStatus(this);

			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(PLAYLIST_MAX_AGE);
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
		// Applied here, after onCreate may already have set the adapter, and then dropped so it is
		// used once.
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

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Saves everything onCreate reads back under the same keys, plus the list state for
		// onRestoreInstanceState.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);

		if (gettingTrackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo",
					gettingTrackInfoItem);
		}
		savedInstanceState.putString("LastBad7Html", lastBad7Html);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is saved only while the dialog is showing; otherwise onCreate
		// reads the default of 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription",
				trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady",
				progressActionPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable",
				playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);
		ActionBar actionBar = getSupportActionBar();
		ActivityHelper.refreshActionBar(actionBar, themeStyle);
		playerType = PodcastPreferences.getPlayerType(this);

		// Binds to the playback service unless a bind is connected or already requested, and
		// registers each receiver once; onStop reverses all of it.
		if (!serviceBound) {
			if (!bindRequested) {
				bindRequested = true;
				Intent intent = new Intent(
						"com.weldenia.fayrouz2016.audio.action.START",
						null, Audio95647.this, SoundboardService.class);
				intent.putExtra("com.weldenia.fayrouz2016.extra.PLAYER_TYPE", 0);
				bindService(intent, serviceConnection, BIND_AUTO_CREATE);
			}
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.weldenia.fayrouz2016.broadcast.STATE_CHANGED");
			filter.addAction("com.weldenia.fayrouz2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.weldenia.fayrouz2016.broadcast.POSITION_CHANGED");
			filter.addAction("com.weldenia.fayrouz2016.broadcast.TRACK_CHANGED");
			filter.addAction("com.weldenia.fayrouz2016.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio95647$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.weldenia.fayrouz2016.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.weldenia.fayrouz2016.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio95647$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.weldenia.fayrouz2016.Audio95647.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.weldenia.fayrouz2016.Audio95647.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.weldenia.fayrouz2016.Audio95647.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.weldenia.fayrouz2016.Audio95647.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.weldenia.fayrouz2016.Audio95647.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio95647$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Brings the controls up to date if the service is already connected.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves an expandable playlist unless the manager is already saving or expanding.
		if (playlistExpandable
				&& (!Audio95647_PlaylistManager.isSavingOrExpanding(this))) {
			savePlaylist();
		}
		if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
		}
		// Unbinds if a bind was connected or only requested, and resets both flags so the next
		// onStart binds again.
		if (serviceBound || bindRequested) {
			unbindService(serviceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		// Unregistering here means no broadcast reaches the activity while it is stopped.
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

		// The cached views are cleared so they are looked up again after a restart.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();

		if (loadingIndicator != null) {
			loadingIndicator.stop();
		}
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService svc = audioService;
	}

	/**
	 * Stores the first visible position and that row's top pixel offset (0 when no row is laid
	 * out), which updateListAdapter passes to setSelectionFromTop. It also records the playlist's
	 * player state name and current index.
	 */
	private void saveListState() {
		int i = getListView().getFirstVisiblePosition();
		View v;
		int j;
		v = getListView().getChildAt(0);
		j = (v == null) ? 0 : (v.getTop());
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", i);
				editor.putInt("listTop", j);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	final boolean isPlayingOwnPlaylist() {
		boolean result = false;
		// True only when the service and the playlist both exist and isSameAs matches the playlist
		// with the service's list.
		result = (audioService != null && playlist != null && playlist
				.isSameAs(audioService.getPlaylist()));
		return result;
	}

	private boolean hasTelephony() {
		final TelephonyManager tm = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
		// A missing TelephonyManager counts as having telephony; otherwise any phone type except
		// PHONE_TYPE_NONE does.
		final boolean hasTelephony = (tm == null)
				|| (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		return hasTelephony;
	}

	/**
	 * Prefers the service's now-playing text when the service has a track, skipping text that is
	 * empty or equals no_track, and appends the stream URI for live streams. Without a service
	 * track, it describes the playlist's current item. An empty result falls back to listening_to
	 * with the app title.
	 */
	private Intent createShareIntent() {
		String nowPlaying = "";
		if ((audioService != null) && (audioService.hasTrack())) {
			String full_name = audioService.getNowPlayingText();
			if ((full_name != null) && (full_name.length() > 0)
					&& (!full_name.equals(getString(R.string.no_track)))) {
				nowPlaying = getString(R.string.listening_to, full_name);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null) {
				boolean isLiveStream = audioItem.getType().isLiveStream();
				if (isLiveStream) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					String shoutcast = audioItem.getUri();
					nowPlaying += shoutcast;
				}
			}
		} else {
			if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
				nowPlaying = getNowPlayingText(playlist.getCurrentItem());
			}
		}

		if (nowPlaying.length() == 0) {
			String app_name = ActivityHelper.getAppTitle(this, themeStyle);
			nowPlaying = getString(R.string.listening_to, app_name);
		}

		Intent nowPlayingIntent = new Intent(Intent.ACTION_SEND);
		nowPlayingIntent.setType("text/plain");
		nowPlayingIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return nowPlayingIntent;
	}

	private void showRefreshProgress() {
		// Without the refresh item, the request is kept in progressActionPending and replayed by
		// onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			progressActionPending = false;
		} else {
			progressActionPending = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressActionPending = false;
	}

	final void updateSeekBar() {
		// The bar is looked up on every call and is enabled only while the service holds this
		// screen's playlist. With a track, max is the service's duration and progress its
		// position; -1 means unknown and shows "0:00". While playing, progressUpdater is posted
		// one second later. The listener and the play and pause buttons are refreshed whenever the
		// bar is enabled.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if ((audioService != null) && isPlayingOwnPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int seekPosition = audioService.getPosition();
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setTimeCurrent(TimeFormatter.format(seekPosition));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					int totalTime = audioService.getDuration();
					if (totalTime != (-1)) {
						setTimeTotal(TimeFormatter.format(totalTime));
					} else {
						setTimeTotal("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new Audio95647SeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Saves the current playlist to its JSON file.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.weldenia.fayrouz2016.Audio95647.PlaylistManager.action.SAVE", null, this,
				Audio95647_PlaylistManager.class);
		intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", PLAYLIST_JSON_FILENAME);
		// The playlist is published to the manager before SAVE is sent, because the intent carries
		// only the filename.
		Audio95647_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	// Reached from the helper classes: the service connections, the progress updater and the
	// track info callbacks.

	/**
	 * A fixed flag: the connections give it to the service as its auto-start value, as playTrack
	 * does.
	 */
	static boolean getPlaybackState() {
		return false;
	}

	/**
	 * A fixed flag; the seek bar refresh in updateSeekBar does the work.
	 */
	static boolean refreshPlaybackUi() {
		return true;
	}

	/**
	 * With the reference gone, isCached reports false, and the delete and download actions fall
	 * back to intents.
	 */
	static void releaseCacheService(Audio95647 activity) {
		activity.audioCacheService = null;
	}

	// Shows the stored shuffle and repeat modes once the service is connected.
	static void finishConnect(Audio95647 activity) {
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	static void clearTrackInfo(Audio95647 activity) {
		activity.trackInfoTask = null;
	}

	static void resetTrackInfoFields(Audio95647 activity) {
		activity.gettingTrackInfoItem = null;
	}

	// A new track info dialog starts at the top of its text.
	static void refreshTrackViews(Audio95647 activity) {
		activity.trackInfoScrollY = 0;
	}
}
