/*
 * Player screen for a fixed playlist defined by resource arrays: a track list with play, pause,
 * skip, shuffle and repeat controls, a seek bar, and per-track context actions.
 * Audio94121_PlaylistManager loads the playlist from a saved file or expands it from the arrays
 * and reports back through the playlist receiver. Playback commands go to the audio service as
 * startService intents, while the bound service object is read for state. onStart binds and
 * registers the three receivers and onStop undoes both, so the controls follow the service only
 * while visible. Shuffle and repeat modes live in shared preferences and are reread on each use.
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

public class Audio94121 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Returned by getServiceCommandTool; it is shared by all instances and is not assigned
	 * anywhere in this class.
	 */
	private static boolean sDefaultFlag = true;
	/**
	 * Asked once in onCreate whether the action bar's home button acts as up.
	 */
	private static HomeUpPolicy sActionBarStyler = new HomeUpPolicy();

	/**
	 * Scroll offset of the track info description; onSaveInstanceState takes it from the live
	 * scroll view and onCreate restores it.
	 */
	int trackInfoScrollY;
	/**
	 * Texts of the track info dialog (id 2); a null or empty entry hides its section in
	 * onPrepareDialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched. It is saved with the instance state, and a non-null value
	 * on recreation makes onCreate load the playlist with a max age of 0.
	 */
	AudioItem trackInfoItem;

	/**
	 * Package-visible for the receivers; onStop clears it and it is looked up again when needed.
	 */
	SeekBar seekBar;
	private View trackInfoView;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private MenuItem refreshMenuItem;
	private ImageView backgroundImage;

	/**
	 * Whether the options menu keeps the refresh item; it is only set for expandable playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * True when the resource arrays describe a playlist that the manager must expand; it decides
	 * between loading the saved file and building the list directly.
	 */
	private boolean playlistExpandable;

	/**
	 * The screen's playlist; it is compared with the service's by isSameAs to tell whether the
	 * service is playing this list.
	 */
	Playlist playlist;
	PlaylistFile playlistHolder;
	/**
	 * When set, the next updateListView starts track 0 if the service is stopped or paused on
	 * another list, then clears the flag.
	 */
	boolean startPlaybackPending;
	/**
	 * A spinner was asked for before the refresh menu item existed; onCreateOptionsMenu shows it
	 * once the item appears.
	 */
	private boolean progressActionPending;
	
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * -1 until onCreate resolves it; it is passed to the action bar and app title helpers.
	 */
	int themeResId = -1;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean configRetained;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * List scroll state from onRestoreInstanceState, applied once in onResume and then cleared.
	 */
	private Parcelable listState;
	
	/**
	 * One toast is reused, so quick mode toggles replace the visible text instead of queuing new
	 * toasts.
	 */
	private Toast toast = null;
	/**
	 * Last text given to setTrackTitle, kept even when the title view is missing; the receivers
	 * compare it with the no-track string, and it is saved across recreation.
	 */
	String statusText;
	
	boolean cacheServiceBound;

	/**
	 * Null while unbound and after onDestroy, so every use checks it first.
	 */
	AudioService audioService;
	boolean serviceBound = false;
	/**
	 * Covers the gap between bindService and the connection callback, so onStart and playTrack do
	 * not bind twice; onStop unbinds when either flag is set.
	 */
	private boolean bindRequested = false;
    private Audio94121$AudioServiceReceiver audioServiceReceiver;
	private Audio94121$SetRingtoneReceiver setRingtoneReceiver;
	private Audio94121$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Switches for the context menu and share action; all start true and nothing in this class
	 * changes them.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;
	private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;

	/**
	 * Bound cache service or null; downloads and deletes fall back to intents when it is null, and
	 * isCached returns false.
	 */
	AudioCacheService audioCacheService;

	/**
	 * True while the track info dialog is up; it is saved, and a true value on recreation loads
	 * the playlist with a max age of 0.
	 */
	boolean showingTrackInfo;
	TrackInfoTask trackInfoTask;
	/**
	 * Holds a URI that isNewHtml rejects; volatile, so a write from any thread becomes visible to
	 * the main thread.
	 */
	volatile String lastBad7Html;
	
	boolean resumeFlag = false;

	/**
	 * Created on the thread that builds the activity, so runnables posted to it run on the main
	 * thread.
	 */
	private final Handler mainHandler = new Handler();

	/**
	 * Added to a list position to get the playlist index in clicks, context menus and
	 * go-to-current.
	 */
	private int listOffset;
	private int displayRotation = -1;

	private ServiceConnection audioConnection = new AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection(this);

	/**
	 * Drives the time label while paused: Paused broadcasts start it, other states and onStop stop
	 * it.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable(this));
	/**
	 * Posted to the seek bar one second after updatePlaybackUi finds the service playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable(this);
	private CacheSyncTask cacheSyncTask;

	/**
	 * Builds the display text for an item: the title, then any of artist, album and year in
	 * parentheses, then the URI when the item shows it. An item without a title falls back to its
	 * URI. Example: title "Song", artist "A", no album, year "1970" gives "Song (A, 1970)". The
	 * result goes through the listening_to format string, so a null item yields that string with
	 * an empty name.
	 */
	private String getTrackDisplayTitle(AudioItem item) {
		String t = "";
		if (item != null) {
			t = item.getTitle();
			if (t != null && t.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				
				// Only the parts that are present are joined, with ", " between them and none in
				// front: album "B" and year "1970" alone give "Song (B, 1970)".
				if (hasArtist || hasAlbum || hasYear) {
					t += " (";

					if (hasArtist) {
						t += artist;
						if (hasAlbum) {
							t += ", " + album;
							}
						if (hasYear) {
							t += ", " + year;
							}
						
					} else if (hasAlbum) {
						t += album;
						if (hasYear) {
							t += ", " + year;
							}

					} else if (hasYear) {
						t += year;
						}

					t += ")";
					}
				// The space is added only when text precedes the URI.
				if (item.showsUri()) {
					if (t.length() > 0) {
						t+= " ";
						}
					t += item.getUri();
					}

			} else {
				String f = item.getUri();
				if (f != null && f.length() > 0) {
					t = item.getUri();
				} else {
					t = "";
					}
				}
			}
		return getString(R.string.listening_to, t);
		}

	/**
	 * Checks run in order: mounted external storage, a playlist, a valid index with an item, not a
	 * live stream, and a phone radio for the ringtone type; the first failure shows a toast. When
	 * all pass, SetRingtoneService receives the item, its folder and the type, and reports back
	 * through SetRingtoneReceiver.
	 */
	private void setItemAsRingtone(int index,
			int type) {

		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(type)), Toast.LENGTH_LONG)
					.show();
		}

		else if (playlist != null) {
			AudioItem item = null;
			if (playlist.isValidIndex(index)) {
				item = playlist.getItem(index);
				}

			if (item != null) {
				// Live streams are refused for every ringtone type.
				if (item.getType().isLiveStream()) {
					Toast.makeText(this,
							getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
							Toast.LENGTH_LONG).show();
				} else if (!hasPhoneService()	&& type == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.weldenia.fayrouz2016.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.weldenia.fayrouz2016.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					intent.putExtra("com.weldenia.fayrouz2016.SetRingtoneService.RINGTONE_TYPE", type);

					startService(intent);
					}
			} else {
				Toast.makeText(this,
						R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
				}
		} else {
			Toast.makeText(this, R.string.error_no_playlist,
					Toast.LENGTH_LONG).show();
			}
	}

    /**
     * Asks the playlist manager to read the saved JSON file, passing maxAge through; callers pass
     * 0 or one day in milliseconds. The answer comes back as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAge) {
    	Intent intent = new Intent("com.weldenia.fayrouz2016.Audio94121.PlaylistManager.action.LOAD", null, this, Audio94121_PlaylistManager.class);
		// set up the playlist parameters
	  	intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", "Audio94121_playlist.json");
	  	intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
	  	startService(intent);
	  	}

	/**
	 * Shows the current playlist, restores the saved scroll position and honours a pending start.
	 * The first call creates the adapter; later calls only hand the new playlist to the existing
	 * one. Nothing happens for a null list view.
	 */
	void updateListView(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio94121));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);	
					}
				}

			// listIndex and listTop are written by saveListPosition; with nothing stored the list
			// opens at the top.
			SharedPreferences settings = getPreferences(0);
			if (settings != null) {
				int index = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
				}
			if (startPlaybackPending && playlist != null
					&& audioService != null) {
				boolean sameList = playlist.isSameAs(audioService.getPlaylist());
				// Playback starts only where it interrupts nothing: a stopped service, or one
				// paused on a different list. A service paused on this same list stays paused.
				if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
					playTrack(0);
					}
				startPlaybackPending = false;
			}
		}
		}

	/**
	 * Fills the dialog texts for a live stream; item must be non-null. With a song title, the
	 * title reads station title, blank line, song title; the stats block lists online state,
	 * current and unique listeners, peak, max and bitrate on separate lines. Null or empty
	 * metadata leaves the plain title and no stats. Artist, album and year are cleared so their
	 * sections hide.
	 */
	void setStreamTrackInfo(AudioItem item, TrackMetadata md) {
		if (md != null && md != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (md.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + md.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
				}
			trackInfoShoutcast = new StringBuilder()
				.append(md.getStreamStatus() != 0
						? getString(R.string.metadata_status_online)
						: getString(R.string.metadata_status_offline))
				.append(lineSeparator)
				.append(getString(R.string.metadata_current_listeners,
						md.getCurrentListeners(), md.getUniqueListeners()))
				.append(lineSeparator)
				.append(getString(R.string.metadata_peak_listeners, md.getPeakListeners()))
				.append(lineSeparator)
				.append(getString(R.string.metadata_max_listeners, md.getMaxListeners()))
				.append(lineSeparator)
				.append(getString(R.string.metadata_bitrate, md.getBitrate()))
				.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
			}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
		}

	/**
	 * Ends the current lookup and posts the result to the main thread for AudioPrepareRunnable.
	 * Clearing trackInfoItem first means the item is no longer saved with the instance state.
	 */
	void postTrackInfo(AudioItem item, TrackMetadata md) {
		trackInfoTask = null;
		trackInfoItem = null;
		if (mainHandler != null) {
			mainHandler.post(new AudioPrepareRunnable(this, item, md));
			}
		}
	
	void updatePlaylistModeIcon(PlayOrder mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			// An unknown mode shows the shuffle-off icon, as SEQUENTIAL does.
			switch (mode) {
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
	
	/**
	 * Applies the order to both the screen's playlist and the service's, because the service may
	 * hold a different playlist object. It then updates the icon, stores the mode and shows the
	 * message if there is one.
	 */
	private void setPlaylistMode(PlayOrder newMode, String mess) {
		if (playlist != null) {
			playlist.setPlayOrder(newMode);
			// Each switch to SHUFFLE reshuffles.
			if (newMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
				}
			}
		
		Playlist p = null;
		if (audioService != null) {
			p = audioService.getPlaylist();
			}
		if (p != null) {
			p.setPlayOrder(newMode);
			if (newMode == PlayOrder.SHUFFLE) {
				// When hasSameOrder reports true, the shuffle above already reordered p. p is
				// shuffled separately only when it keeps an order of its own or the activity has
				// no playlist.
				if (playlist == null || !p.hasSameOrder(playlist)) {
					p.shuffle();
					}
				}
			}

		updatePlaylistModeIcon(newMode);

		// Stored under PLAYLIST_MODE for getPlaylistMode; commit writes synchronously, so the next
		// read sees the new value.
		SharedPreferences settings =
			getSharedPreferences("com.weldenia.fayrouz2016.AudioActivity",
					MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", newMode.name());
				editor.commit();
				}
			}

		if (mess != null && mess.length() > 0) {
			showToast(mess);
			}
		}

	void updateRepeatModeIcon(RepeatMode repeatMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (repeatMode) {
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
	
	/**
	 * Same pattern as setPlaylistMode: service, screen playlist, icon, the REPEAT_MODE preference,
	 * then an optional toast; a null or empty message shows nothing.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String mess) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
			}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
			}

		updateRepeatModeIcon(repeatMode);

		SharedPreferences settings =
			getSharedPreferences("com.weldenia.fayrouz2016.AudioActivity",
					MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
				}
			}
		
		if (mess != null && mess.length() > 0) {
			showToast(mess);
			}
		}
	
	/**
	 * Exactly one of play and pause is visible when both views exist: pause shows only when
	 * playing is true and the service holds this screen's list. Example: playing is true but the
	 * service plays another list, so the play button stays visible.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean activePlaylist = playing && isPlayingCurrentPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
			}
		if (playButton != null) {
			if (activePlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
				}
			}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
			}
		if (pauseButton != null) {
			if (activePlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
				}
			}
		}

	// true if the cache service has a downloaded file for this URI
	boolean isCached(String uri) {
		// Returns false without touching the disk when the cache service is unbound or the URI is
		// null or empty.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
		}
	
	/**
	 * False for null or for a value equal to lastBad7Html; the loading dialog then posts empty
	 * metadata instead of fetching.
	 */
	boolean isNewHtml(String html) {
		return html != null && !html.equals(lastBad7Html);
		}
	
	/**
	 * Starts the track at index: it moves the playlist cursor, hands the playlist to the service
	 * and sends the play action with the index. The list adapter must already be set, because the
	 * item is read from it. Clearing trackTitleView makes updatePlaybackUi take the title from the
	 * service again. When the service is unbound, the same intent is used to bind it.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item =
			(AudioItem) getListAdapter().getItem(index);

		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoStart(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.weldenia.fayrouz2016.extra.TRACK_INDEX", index);
			startService(intent);
			trackTitleView = null;
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
				}
			}
		}

	// hands the playlist to the service, keeping the service's current track and state
	void syncServicePlaylist(Playlist p) {
		// Does nothing while unbound or for a null playlist.
		if (audioService != null && p != null) {
			Playlist active = audioService.getPlaylist();
			if (active != null) {
				Playlist.beginSync();
				// When the service's list matches the screen's playlist field, its cursor is left
				// alone and only the state is copied. Otherwise a service list that is not the
				// same as p is left untouched, and the service keeps it.
				if (!active.matches((Object) playlist)) {
					if (!active.isSameAs(p)) {
						return;
						}
					// The service's index is trusted only while it still points at the service's
					// current item; otherwise that item is searched in p by equality, then by URI.
					// Example: the active index 3 names another track and the playing one sits at
					// 5 in p, so p's cursor moves to 5. If it is not found, the index is -1 and p
					// keeps its cursor.
					int index = active.getCurrentIndex();
					if (index == -1 || !AudioItem.isSameTrack(active.getItem(index), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = p.indexOf(current);
							if (index == -1) {
								index = p.indexOfUri(current.getUri());
								}
						} else {
							index = -1;
							}
						}
					if (p.isValidIndex(index)) {
						p.setCurrentIndex(index);
						}
					}
				// p takes the service's player state, whether or not its cursor moved.
				p.setPlayerState(audioService.getState());
				}
			audioService.setPlaylist(p);
			audioService.refresh();
			}
		}

	private void showToast(String mess) {
		if (mess != null && mess.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
			if (toast != null) {
				toast.setText(mess);
				toast.show();
                }
			}
		}
	
	  /**
	   * Maps the three RingtoneManager types to their labels and throws for any other value; the
	   * context menu only passes these three.
	   */
	  private String getRingtoneTypeName(int type) {
		  	String rc;
		  	
		  	switch (type) {
		  	case RingtoneManager.TYPE_RINGTONE:
		  		rc = getString(R.string.ringtone);
		  		break;
		  	case RingtoneManager.TYPE_NOTIFICATION:
		  		rc = getString(R.string.notification_sound);
		  		break;
		  	case RingtoneManager.TYPE_ALARM:
		  		rc = getString(R.string.alarm_sound);
		  		break;
		  	default:
		  		throw new IllegalArgumentException("Invalid type: " + type);
		  	}
		  	
		  	return rc;
	  		}
	  
	  private void setTotalTimeText(String text) {
		    if (totalTimeView == null) {
		    	totalTimeView = (TextView) findViewById(R.id.time_total);
		    	}
			if (totalTimeView != null) {
				totalTimeView.setText(text);
				}
		  	}
	  
	  /**
	   * Package-visible for the receivers; the view is looked up once, and the text is dropped
	   * while the view is missing.
	   */
	  final void setCurrentTimeText(String text) {
		    if (currentTimeView == null) {
		    	currentTimeView = (TextView) findViewById(R.id.time_current);
		    	}
			if (currentTimeView != null) {
				currentTimeView.setText(text);
				}
		  	}
	  
	  /**
	   * Starts expanding the playlist from the resource arrays. The builder's playlist is
	   * registered with the manager through setCurrentPlaylist before the intent is sent, and the
	   * request carries the array IDs, the file name and the save flag. The spinner runs until
	   * PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it. If the builder returns null, the
	   * list is redrawn with whatever playlist the screen already holds.
	   */
	  final void expandPlaylist() {	
		  Intent intent = new Intent("com.weldenia.fayrouz2016.Audio94121.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio94121_PlaylistManager.class);

		  Playlist expander = new PlaylistExpander(this)
		  	.setFolder("Audio94121/playlist_527367_499528_94121")
		  	.setLoadMode(PlaylistLoadMode.AUTOMATIC)
		  	.setPlayOrder(getPlaylistMode())
		  	.setRepeatMode(getRepeatMode())
		  	.setOwner(getClass().getName())
		  	.build();

		  if (expander != null) {
			  Audio94121_PlaylistManager.setCurrentPlaylist(expander);
			  // set up the playlist parameters
			  intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILES_RES_ID", R.array.Audio94121_track_files);
			  intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio94121_track_titles);
			  intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio94121_track_descriptions);
                intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio94121_track_types);
			  intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", "Audio94121_playlist.json");
			  intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			  startService(intent);
			  showProgressAction();
		  } else {
			  Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			  updateListView(getListView());
			  }
		  }

	  /**
	   * statusText is set even while the title view is missing, so the text survives recreation
	   * and the receivers can compare it.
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

	  /**
	   * Reads the stored mode name, with OFF when nothing is stored. valueOf does not return null,
	   * so the fallback below runs only when no preferences object comes back; an unknown stored
	   * name throws IllegalArgumentException.
	   */
	  final RepeatMode getRepeatMode() {
			RepeatMode mode = null;
			SharedPreferences settings =
				getSharedPreferences("com.weldenia.fayrouz2016.AudioActivity", MODE_PRIVATE);
			if (settings != null) {
				mode =
					RepeatMode.valueOf(
							settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				}
			if (mode == null) {
				if (playlist != null) {
					mode = playlist.getRepeatMode();
				} else if (audioService != null) {
					mode = audioService.getRepeatMode();
				} else {
					mode = RepeatMode.OFF;
					}
				}
			return mode;
			}
		
	  /**
	   * Same as getRepeatMode, with SEQUENTIAL as the default.
	   */
	  final PlayOrder getPlaylistMode() {
			PlayOrder mode = null;
			SharedPreferences settings =
				getSharedPreferences("com.weldenia.fayrouz2016.AudioActivity", MODE_PRIVATE);
			if (settings != null) {
				mode =
					PlayOrder.valueOf(
							settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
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
	 * Records the first visible row and its pixel offset for updateListView, plus the player state
	 * and current index; an empty list gives offset 0. getPreferences is private to this activity,
	 * apart from the shared file that holds the modes.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		
		SharedPreferences settings = getPreferences(0);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
				editor.commit();
				}
			}
		}
	
	/**
	 * The receivers call this to decide whether a broadcast concerns this screen.
	 */
	final boolean isPlayingCurrentPlaylist() {
		return audioService != null && playlist != null
				&& playlist.isSameAs(audioService.getPlaylist());
		}

	/**
	 * A device without a TelephonyManager counts as having a phone, so the ringtone action stays
	 * available there.
	 */
	private boolean hasPhoneService() {
		TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return manager == null
				|| manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Text is chosen in order: the service's now-playing text unless it is the no-track string,
	 * with the item's URI appended when the item shows one; otherwise the screen's current item
	 * through getTrackDisplayTitle; otherwise the app title.
	 */
	private Intent createShareIntent() {
		String text = "";

		if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, title);
				}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (text.length() > 0) {
					text += " ";
					}
				text += item.getUri();
				}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = getTrackDisplayTitle(playlist.getCurrentItem());
			}

		if (text.length() == 0) {
			text = getString(R.string.listening_to, ActivityHelper.getAppTitle(Audio94121.this, themeResId));
			}

		// create the send intent
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		//  set the type
		shareIntent.setType("text/plain");
		//  build the body of the message to be shared
		String shareMessage = text;
		//  add the message
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
		
		return shareIntent;
	}

	/**
	 * Shows the spinner in the refresh item, or marks it pending until onCreateOptionsMenu
	 * captures the item.
	 */
	private void showProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressActionPending = false;
		} else {
			progressActionPending = true;
			}
		}

	/**
	 * Also clears a pending spinner, so a result that arrives before the menu exists leaves no
	 * spinner behind.
	 */
	final void hideProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
			}
		progressActionPending = false;
	  	}

	/**
	 * Brings the seek bar, times, title and buttons in line with the service. The seek bar is
	 * looked up on every call, because onStop clears it. It is disabled unless the service plays
	 * this screen's list, and a position or duration of -1 shows 0:00. A new SeekBarListener is
	 * attached each time.
	 */
	final void updatePlaybackUi() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService == null || !isPlayingCurrentPlaylist()) {
				seekBar.setEnabled(false);
			} else {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());

					// A null title view means playTrack or onStop cleared it, so the service's
					// text fills the title again.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
						}
					
					int n = audioService.getPosition();
					if (n != -1) {
						seekBar.setProgress(n);
						setCurrentTimeText(TimeFormatter.format(n));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
						}
					
					n = audioService.getDuration();
					if (n != -1) {
						setTotalTimeText(TimeFormatter.format(n));
					} else {
						setTotalTimeText("0:00");
						}
                    // A single tick is posted one second ahead, only while the service reports
                    // playing.
                    if (audioService.isPlaying()) {
                        // playing seekbar update timer
                        seekBar.postDelayed(progressUpdater, 1000);
                        }
				} else {
					seekBar.setProgress(0);
					}
				seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
	
				updatePlayPauseButtons(audioService.isPlaying());
				}
			}
		}
	
	/**
	 * The screen's playlist is registered with the manager before the SAVE intent goes out, naming
	 * the same file that loadPlaylist reads.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.weldenia.fayrouz2016.Audio94121.PlaylistManager.action.SAVE", null, this, Audio94121_PlaylistManager.class);
	  	// set up the filename
	  	intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", "Audio94121_playlist.json");
	  	Audio94121_PlaylistManager.setCurrentPlaylist(playlist);
	  	startService(intent);
		}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(Audio94121.this);
		super.onBackPressed();
		}
	
	/**
	 * Play, pause and stop go to the service as intents. Prev and next command the service when it
	 * plays this list; otherwise they only move the screen's cursor and redraw. Shuffle toggles
	 * between the two orders, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			
			int id = v.getId();
			if (id == R.id.play) {
				// Play first hands the screen's list to the service; the index is the list's
				// cursor, or 0 without a playlist.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.weldenia.fayrouz2016.extra.TRACK_INDEX",
							playlist == null ? 0 : playlist.getCurrentIndex());
					intent.putExtra("com.weldenia.fayrouz2016.extra.PLAYER_TYPE", 0);
					startService(intent);
					}
					
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}

			} else if (id == R.id.prev) {
				// With the service elsewhere or unbound, prev and next only move the cursor shown
				// in the list, and nothing plays.
				if (isPlayingCurrentPlaylist()) {
					startService(new Intent(audioService.getRewindAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
						}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					
			} else if (id == R.id.next) {
				if (isPlayingCurrentPlaylist()) {
					startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
						}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					
			} else if (id == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
					}

			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				switch (mode) {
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
	
	/**
	 * Menu item ids carry the row position and group ids the action, so index is the pressed row's
	 * playlist index. Groups 1 to 4 and 6 come from onCreateContextMenu; groups 11 to 19 are
	 * handled the same way. An item id of -1 or an unknown group goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int menuItemIndex = item.getItemId();
		boolean handled = true;

		if (menuItemIndex != -1) {
			int index = listOffset + menuItemIndex;
			int type;

			switch (item.getGroupId()) {
			// Each ringtone type is checked against its switch here as well as when the menu is
			// built.
			case 1: // ringtone
				if (ringtoneEnabled) {
					type = RingtoneManager.TYPE_RINGTONE;
					setItemAsRingtone(index, type);
					}
				break;
			case 2: // notification sound
				if (notificationSoundEnabled) {
					type = RingtoneManager.TYPE_NOTIFICATION;
					setItemAsRingtone(index, type);
					}
				break;
			case 3: // alarm sound
				if (alarmSoundEnabled) {
					type = RingtoneManager.TYPE_ALARM;
					setItemAsRingtone(index, type);
					}
				break;
			case 4: // share
				if (shareEnabled) {
					Intent intent = null;
					
					// Share builds its own send intent from the row's item rather than from the
					// current track.
					if (playlist != null) {
						AudioItem audioItem =
							playlist.getItem(index);
						if (audioItem != null) {
							String title = getTrackDisplayTitle(audioItem);
							if (title.length() == 0) {
								title = getString(R.string.listening_to, ActivityHelper.getAppTitle(Audio94121.this, themeResId));
								}

							// set up the intent
							intent = new Intent(android.content.Intent.ACTION_SEND);
							//  set the type
							intent.setType("text/plain");
							//  build the body of the message to be shared
							String shareMessage = title;
							//  add the message
							intent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
						} else {
							Toast.makeText(
									Audio94121.this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
							}
					} else {
						Toast.makeText(
								Audio94121.this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
						}
						
					if (intent != null) {
						startActivity(intent);
						}
					}
				break;
				
			case 6: // track info
				if (playlist != null) {
					AudioItem audioItem =
						playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getType().isLiveStream();
						trackInfoItem = audioItem;
						// The loading dialog's onPrepareDialog starts the lookup for
						// trackInfoItem.
						showDialog(3);
						}

					}
				break;
				
			case 11: // download -> request to play when done
			    if (playlist != null) {
			        AudioItem audioItem = playlist.getItem(index);
			        // Downloads are offered only for cacheable items that are not live streams;
			        // with the cache service bound the call is direct, otherwise an intent carries
			        // the same URI.
			        if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, true);
						} else {
					        Intent intent =
					        	new Intent("com.weldenia.fayrouz2016.AudioCache.action.DOWNLOAD",
					        			null, getApplicationContext(), AudioCacheService.class);
					        intent.putExtra("com.weldenia.fayrouz2016.extra.FROM_URI", audioItem.getUri());
					        intent.putExtra("com.weldenia.fayrouz2016.extra.AUTOPLAY", true);
							startService(intent);
							}
						}
			    	}
			    break;

			// Differs from case 11 only in the last download argument and in AUTOPLAY being false.
			case 12: // download
			    if (playlist != null) {
			        AudioItem audioItem = playlist.getItem(index);
			        if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, false);
						} else {
					        Intent intent =
					        	new Intent("com.weldenia.fayrouz2016.AudioCache.action.DOWNLOAD",
					        			null, getApplicationContext(), AudioCacheService.class);
					        intent.putExtra("com.weldenia.fayrouz2016.extra.FROM_URI", audioItem.getUri());
					        intent.putExtra("com.weldenia.fayrouz2016.extra.AUTOPLAY", false);
							startService(intent);
							}
						}
			    	}
			    break;

			case 13: // cancel downloading
			    // Cancelling needs the bound cache service; there is no intent fallback.
			    if (playlist != null && audioCacheService != null) {
			        AudioItem audioItem = playlist.getItem(index);
			        if (audioItem != null) {
			        	audioCacheService.cancelDownload(audioItem.getUri());
			        	}
			    	}
			    break;

			case 14: // play
				playTrack(index);
				break;

			case 15: // resume
				playTrack(index);
				break;
				
			case 16: // pause
				// Pause and stop act only when the row is the current track of the list the
				// service plays; otherwise the selection does nothing.
				if (audioService != null && playlist != null
								&& playlist.isSameAs(audioService.getPlaylist())
								&& playlist.isCurrentIndex(index)) {
					audioService.refresh();
					audioService.setAutoStart(false);
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
					}
				break;

			case 17: // stop
				if (audioService != null && playlist != null
						&& playlist.isSameAs(audioService.getPlaylist())
						&& playlist.isCurrentIndex(index)) {
					audioService.refresh();
					audioService.setAutoStart(false);
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
					}
				break;

			case 18: // reset position
				if (audioService != null && playlist != null) {
					boolean changed = false;
					// For the playing row the service seeks to 0 and the cache's stored progress
					// is zeroed. For any other row only the cache progress is reset, which needs
					// the cache service. The rows are redrawn only if something changed.
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoStart(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(index), 0);
							}
						changed = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(index), 0);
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
				
			case 19: // delete
			    // Deletion goes to the cache service directly, or through a DELETE intent while it
			    // is unbound.
			    if (playlist != null) {
			        AudioItem audioItem = playlist.getItem(index);
			        if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());
						} else {
					        Intent intent =
					        	new Intent("com.weldenia.fayrouz2016.AudioCache.action.DELETE",
					        			null, getApplicationContext(), AudioCacheService.class);
					        intent.putExtra("com.weldenia.fayrouz2016.extra.FROM_URI", audioItem.getUri());
							startService(intent);
							}
			    	}
			    }
			    break;
				
			default:
				handled = super.onContextItemSelected(item);
				break;
				}
		} else {
			handled = super.onContextItemSelected(item);
			}
		

		return handled;
	}

	/**
	 * Builds the screen: it inflates the controls, wires the buttons to onClick, sets up the
	 * action bar, restores dialog and spinner state, then obtains the playlist. An expandable
	 * playlist is loaded from the saved file; otherwise it is built from the resource arrays and
	 * shown at once. When the manager is already loading or expanding, no new request is made and
	 * only the spinner is restored.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.music_controls);
			musicControls.setInflatedId(View.NO_ID);
	
			View controllerView = musicControls.inflate();
			if (controllerView == null) {
				musicControls.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) controllerView.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// A colour string the parser rejects leaves the default text colour.
						trackTitle.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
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
		ImageButton forwardButton = (ImageButton) findViewById(R.id.next);
		if (forwardButton != null) {
			forwardButton.setOnClickListener(this);
			}

		View indicatorShuffleButton =
			findViewById(R.id.indicator_shuffle_box);
		if (indicatorShuffleButton != null) {
			indicatorShuffleButton.setOnClickListener(this);
			}
		View indicatorRepeatButton =
			findViewById(R.id.indicator_repeat_box);
		if (indicatorRepeatButton != null) {
			indicatorRepeatButton.setOnClickListener(this);
			}
		
		if (themeResId == -1) {
			themeResId = ActivityHelper.getThemeId(this);
			}

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActivityHelper.setupActionBar(ab, false, sActionBarStyler.shouldUseHomeAsUp(this, "classic"));
			ActivityHelper.applyTheme(this, ab, themeResId);
			}
		
		ListView lv = getListView();
		registerForContextMenu(lv);
			
		backgroundImage =
			(ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio94121_background_image);
			}
		
		boolean infoRequested = false;
		// Restored before the playlist step below, because showingTrackInfo and trackInfoItem
		// choose the load's max age.
		if (savedInstanceState != null) {
			showingTrackInfo =
				savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBad7Html = savedInstanceState.getString("LastBad7Html");
			String mess = "got mLastBad7Html: " + lastBad7Html;
			trackInfoItem =
						savedInstanceState.getParcelable("GettingTrackInfo");

			if (trackInfoItem != null) {
				infoRequested = true;
				}
			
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
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
				}

			progressActionPending =
				savedInstanceState
						.getBoolean("StartProgressWhenActionReady");
			needRefreshAction =
				savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable =
				savedInstanceState.getBoolean("PlaylistIsExpandable");
			}

		// A recreated screen does not start playback by itself.
		startPlaybackPending = false;

		if (!Audio94121_PlaylistManager.isLoadingOrExpanding(Audio94121.this)) {
			playlistExpandable =
				Playlist.isExpandable(this, R.array.Audio94121_track_types, R.array.Audio94121_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				// one day, unless track info is being shown
				long maxAge =
							(showingTrackInfo || infoRequested) ? 0L : 86400000L;
				loadPlaylist(maxAge);
			} else {
				// A non-expandable list is built synchronously, so it is shown without waiting for
				// a broadcast.
				playlist = new PlaylistExpander(this)
					.setFolder("Audio94121/playlist_527367_499528_94121")
			  		.setResources(this, R.array.Audio94121_track_files,
			  				R.array.Audio94121_track_titles,
			  				R.array.Audio94121_track_descriptions,
			  				R.array.Audio94121_track_types)
			  		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			  		.setPlayOrder(getPlaylistMode())
			  		.setRepeatMode(getRepeatMode())
			  		.setOwner(getClass().getName())
			  		.build();
				updateListView(lv);
				}
		} else {
			// For a fresh start the expandable flag is computed here; a recreated screen keeps the
			// saved value.
			if (savedInstanceState == null) {
				playlistExpandable =
					Playlist.isExpandable(Audio94121.this, R.array.Audio94121_track_types, R.array.Audio94121_track_files);
				needRefreshAction = playlistExpandable;
				}
			if (Audio94121_PlaylistManager.isExpanding(Audio94121.this)) {
				showProgressAction();
				}
			}
		
		// Hand off volume control to audio stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.attach(this, 
				(LinearLayout) findViewById(R.id.contentLayout));
		ActivityHelper2.init(this);
		
		// Save current screen orientation
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
		.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
			}
	}
	
	/**
	 * Adds actions for a row only when its index is valid, using the row position as item id for
	 * onContextItemSelected. Track info needs an item, and the ringtone action needs a phone
	 * radio; an invalid index leaves the menu empty.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = 
			(AdapterView.AdapterContextMenuInfo) menuInfo;
		
		int index = info.position + listOffset;
		
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				
			if (ringtoneEnabled && hasPhoneService()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
			if (notificationSoundEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
				}
			if (alarmSoundEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
				}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
				}
			}
	}
	
	/**
	 * Dialog ids: 0 about, 2 track info, 3 loading. The track info view is kept in a field so
	 * onPrepareDialog and onSaveInstanceState can reach it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {
		case 0: // about
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
			
		case 2: // track info
	        LayoutInflater factory = LayoutInflater.from(this);
	        trackInfoView = factory.inflate(R.layout.audio_track_info, null);

	        dialog =
	        	new AlertDialog.Builder(this)
	        		.setTitle(R.string.track_info_dialog_title)
	                .setView(trackInfoView)
	                .setPositiveButton(android.R.string.ok, new DialogClickListener(this))
	                .setOnCancelListener(new DialogCancelListener(this))
	                .create();
			break;
			
		case 3: // loading track info
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new LoadCancelListener(this));
			break;
			
		default:
			dialog = super.onCreateDialog(id);
			break;
			}
		
		return dialog;
	}

	/**
	 * The share provider gets its text when the menu is created, so it names the track playing at
	 * that moment. The refresh item is kept only for expandable playlists, and a pending spinner
	 * is shown as soon as the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
        
        if (shareActionEnabled) {
        	MenuItem item = menu.findItem(R.id.share);
        	if (item != null) {
        		ShareActionProvider provider =
        				(ShareActionProvider) item.getActionProvider();
        		if (provider != null) {
        			provider.setShareHistoryFileName("share_history.xml");
        			provider.setShareIntent(createShareIntent());
        			}
        		}
        } else {
        	menu.removeItem(R.id.share);
            }
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressActionPending) {
				showProgressAction();
				}

		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
			}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running lookup, drops the service reference and releases the background drawable.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(Audio94121.this);

		super.onDestroy();

		AudioService svc = audioService;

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

	/**
	 * A tap plays the row's track; negative indices are skipped.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = listOffset + position;
		
		if (index >= 0) {
			playTrack(index);
			}
		
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * The shuffle items leave handled false, so after changing the mode they also go to
	 * ActivityHelper and the superclass. Repeat items count as handled only when there is a
	 * playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		int itemId = item.getItemId();
		
		switch(itemId) {	
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			handled = true;
			break;

		// The scroll position is saved first so that updateListView can restore it once the
		// expanded list arrives.
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;

		case R.id.share:
			startActivity(createShareIntent());
		    handled = true;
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
				AudioService svc = this.audioService;
				// The current track is looked up in the screen's list; the break inside the if
				// leaves the switch before the toast.
				int current = isPlayingCurrentPlaylist() ? playlist.indexOf(svc.getCurrentItem()) : -1;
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

		// not handled above: let the helper or the superclass handle it
		if (!handled) {
			handled = ActivityHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
			}

		return handled;
	}

	/**
	 * Saves the list position so updateListView can restore it later.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(Audio94121.this);
		super.onPause();

		saveListPosition();
		
		configRetained = false;
	}

	/**
	 * For the track info dialog, each of artist, album, year, stream stats and description is
	 * shown with its heading and divider when non-empty and hidden otherwise. For the loading
	 * dialog it starts the lookup that fits the item.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == 2) {
			// set dialog title, etc.
			if (showingTrackInfo && trackInfoView != null) {
				TextView tt =
					(TextView) trackInfoView.findViewById(R.id.title_text);
				if (tt != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						tt.setText(trackInfoTitle);
					} else {
						tt.setText(getString(R.string.track_has_no_title));
						}
					}
				View artistHeading =
					trackInfoView.findViewById(R.id.artist_heading);
				View artistLine =
					trackInfoView.findViewById(R.id.artist_line);
				TextView artistText =
					(TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
						}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
						}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
						}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
						}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
						}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
						}
					}
				View albumHeading =
					trackInfoView.findViewById(R.id.album_heading);
				View albumLine =
					trackInfoView.findViewById(R.id.album_line);
				TextView albumText =
					(TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
						}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
						}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
						}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
						}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
						}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
						}
					}
				View yearHeading =
					trackInfoView.findViewById(R.id.year_heading);
				View yearLine =
					trackInfoView.findViewById(R.id.year_line);
				TextView yearText =
					(TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
						}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
						}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
						}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
						}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
						}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
						}
					}
				View scHeading =
					trackInfoView.findViewById(R.id.shoutcast_heading);
				View scLine =
					trackInfoView.findViewById(R.id.shoutcast_line);
				TextView scText =
					(TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (scHeading != null) {
						scHeading.setVisibility(View.VISIBLE);
						}
					if (scLine != null) {
						scLine.setVisibility(View.VISIBLE);
						}
					if (scText != null) {
						scText.setText(trackInfoShoutcast);
						scText.setVisibility(View.VISIBLE);
						}
				} else {
					if (scHeading != null) {
						scHeading.setVisibility(View.GONE);
						}
					if (scLine != null) {
						scLine.setVisibility(View.GONE);
						}
					if (scText != null) {
						scText.setVisibility(View.GONE);
						}
					}
				View descHeading =
					trackInfoView.findViewById(R.id.description_heading);
				View descLine =
					trackInfoView.findViewById(R.id.description_line);
				TextView descText =
					(TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descHeading != null) {
						descHeading.setVisibility(View.VISIBLE);
						}
					if (descLine != null) {
						descLine.setVisibility(View.VISIBLE);
						}
					if (descText != null) {
						descText.setText(trackInfoDescription);
						descText.setVisibility(View.VISIBLE);
						ScrollView scrollView =
							(ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll runs after the description has been laid out.
							scrollView.post(new ScrollPositionRunnable(this, scrollView));
							}
						}
				} else {
					if (descHeading != null) {
						descHeading.setVisibility(View.GONE);
						}
					if (descLine != null) {
						descLine.setVisibility(View.GONE);
						}
					if (descText != null) {
						descText.setVisibility(View.GONE);
						}
					}
				}
			} else if (id == 3) {
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					String url = item.getUri();
					// Live streams fetch metadata from the URI unless it equals lastBad7Html, in
					// which case empty metadata is posted instead.
					if (isNewHtml(url)) {
						// start task to load the stream's metadata
						trackInfoItem = item;
						AudioItemListener listener =
							new AudioItemListener(this, item);
						MetadataFetchTask task =
							new MetadataFetchTask(listener);
						trackInfoTask = task;
						task.execute(item.getUri());
					} else {
						postTrackInfo(item, TrackMetadata.empty());
						}
				} else {
					trackInfoItem = item;
					TrackInfoCallback callback =
						new TrackInfoCallback(this, item);
					// Asset tracks are opened from the app's assets, under the playlist folder
					// when one is set; if opening fails, the lookup ends and TrackInfoUpdater is
					// posted with the item.
					if (item.isAsset()) {
						MetadataLoadTask task =
							new MetadataLoadTask(callback);
						trackInfoTask = task;
						try {
							String filename = item.getUri();
							String folder = playlist.getFolder();
							if (folder != null && !"".equals(folder)) {
								filename = folder + "/" + filename;
								}
							task.execute(getAssets().openFd(filename));
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (mainHandler != null) {
								mainHandler.post(new TrackInfoUpdater(this, item));
								}
							}
					} else {
						// Other tracks are read from their URI.
						FileMetadataLoader task =
							new FileMetadataLoader(callback);
						trackInfoTask = task;
						task.execute(item.getUri());
						}
					}
			} else {
				// With no item, an error toast is posted and no task starts.
				if (mainHandler != null) {
					mainHandler.post(new TrackInfoErrorToast(this));
					}
				}
			}
	}

	/**
	 * Checks the shuffle and repeat submenu entries that match the stored modes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		MenuItem childItem = null;
		
		if (item != null) {
			SubMenu sub = item.getSubMenu();
			if (sub != null) {
				childItem = sub.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off :
					R.id.shuffle_mode_on);
				if (childItem != null) {
					childItem.setChecked(true);
					}
				}
			}
		
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu sub = item.getSubMenu();
			if (sub != null) {
				RepeatMode mode = getRepeatMode();
				int id = 0;
				switch (mode) {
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
				childItem = sub.findItem(id);
				if (childItem != null) {
					childItem.setChecked(true);
					}
				}
			}
		
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists are refreshed. The manager's last status chooses a re-expansion or
	 * a reload of a saved file up to one day old; any other status changes nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status =
				Audio94121_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAge = 86400000L;
				loadPlaylist(maxAge);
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

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
			}
		
		ActivityTracker.onResume(Audio94121.this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		configRetained = true;

		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves everything onCreate reads back. The description scroll offset is read from the live
	 * view only while the dialog shows; otherwise no offset is written.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);

		if (trackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
			}
			
		savedInstanceState.putString("LastBad7Html", lastBad7Html);
		
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady",
				progressActionPending);
		savedInstanceState
				.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState
				.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState
				.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service once per visible period and registers the receivers. Each receiver
	 * is created only when null, so repeated calls do not register twice. With the service still
	 * unbound, updatePlaybackUi disables the seek bar.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(Audio94121.this);

		ActivityHelper.refreshActionBar(getSupportActionBar(), themeResId);
	
		playerType = PodcastPreferences.getPlayerType(this);
		
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			// The bind intent names the start action with player type 0, the same type the play
			// button sends.
			Intent intent = new Intent("com.weldenia.fayrouz2016.audio.action.START", null, this, SoundboardService.class);
			intent.putExtra("com.weldenia.fayrouz2016.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.weldenia.fayrouz2016.broadcast.STATE_CHANGED");
            filter.addAction("com.weldenia.fayrouz2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.weldenia.fayrouz2016.broadcast.POSITION_CHANGED");
            filter.addAction("com.weldenia.fayrouz2016.broadcast.TRACK_CHANGED");
            filter.addAction("com.weldenia.fayrouz2016.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio94121$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
                }
        	}

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.weldenia.fayrouz2016.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.weldenia.fayrouz2016.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio94121$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
                }
        	}
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.weldenia.fayrouz2016.Audio94121.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.weldenia.fayrouz2016.Audio94121.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.weldenia.fayrouz2016.Audio94121.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.weldenia.fayrouz2016.Audio94121.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.weldenia.fayrouz2016.Audio94121.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio94121$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
                }
        	}
        
        updatePlaybackUi();
	}

	/**
	 * Undoes onStart. The playlist is saved unless the manager is already saving or expanding.
	 * Unbinding also happens when the connection never arrived, because bindRequested counts.
	 * Views are cleared so they are looked up again after a restart, and the spinner and timer are
	 * stopped.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Audio94121_PlaylistManager.isSavingOrExpanding(Audio94121.this)) {
			savePlaylist();
			}
		
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
			}

		if (serviceBound || bindRequested) {
			unbindService(audioConnection);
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
		
		trackTitleView = null;
		seekBar = null;
		hideProgressAction();
		
		if (progressTimer != null) {
			progressTimer.stop();
		}
		ActivityTracker.onStop(Audio94121.this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService svc = this.audioService;
	}

	// Names this screen in log lines; the player connection and the progress updater ask for it.
	String getLogTag() {
		return "Audio94121";
		}

	// The value the player connection hands to AudioService.setAutoStart.
	boolean getServiceCommandTool() {
		return sDefaultFlag;
		}

	// The service was paused when it connected: the time label blinks, as on a Paused broadcast.
	void checkAndRestorePausedState() {
		if (progressTimer != null) {
			progressTimer.start();
			}
		}

	// Shows the stored shuffle and repeat modes on their indicators.
	void updateModeIcons() {
		updatePlaylistModeIcon(getPlaylistMode());
		updateRepeatModeIcon(getRepeatMode());
		}

	// The cache connection was lost. Its binding stays, so Android creates the service again and
	// the connection takes the new one; until then the lost one is dropped.
	void createCacheService() {
		audioCacheService = null;
		}

	// The track info helpers: the lookup task has ended.
	static void stopTrackInfoTask(Audio94121 activity) {
		activity.trackInfoTask = null;
		}

	// The track info helpers: no item is waiting for its info any more.
	static void clearTrackInfoFields(Audio94121 activity) {
		activity.trackInfoItem = null;
		}

	// The track info helpers: a newly filled dialog opens scrolled to the top.
	static void prepareTrackInfoView(Audio94121 activity) {
		activity.trackInfoScrollY = 0;
		}
}
