/*
 * Shows a playlist of audio tracks with play, pause, skip, shuffle and repeat controls, and drives
 * playback through a bound AudioService. onStart binds the service and registers three receivers,
 * and onStop undoes both, so playback and playlist-manager broadcasts reach the screen only
 * between those calls. The list is either built from string-array resources in onCreate or
 * supplied by the playlist manager service, whose results arrive as broadcasts that replace the
 * shared playlist field. Shuffle and repeat modes are kept in a named preferences file, while
 * scroll position and current track go to the activity's own preferences.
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

public class Audio94133 extends SherlockListActivity implements
		View.OnClickListener {

	// Dialogs
	public static final int DIALOG_ABOUT = 0;
	/**
	 * With DIALOG_ABOUT above, these ids pick the dialog built in onCreateDialog; showing the
	 * getting-info dialog also starts the metadata lookup in onPrepareDialog.
	 */
	public static final int DIALOG_TRACK_INFO = 2;
	public static final int DIALOG_GETTING_TRACK_INFO = 3;

	// Preference keys
	private static final String KEY_SHUFFLE_MODE = "PLAYLIST_MODE";
	/**
	 * The shuffle key and this key live in PREFS_FILE and hold enum names read back with valueOf.
	 * Renaming a PlayOrder or RepeatMode constant makes getPlaylistMode or getRepeatMode throw
	 * on a stored old name.
	 */
	private static final String KEY_REPEAT_MODE = "REPEAT_MODE";
	/**
	 * Scroll keys in the activity's own preferences from getPreferences, not in PREFS_FILE;
	 * savePlaybackPosition writes them and updateListAdapter reads them back with 0 as default.
	 */
	private static final String KEY_POSITION = "listIndex";
	private static final String KEY_TOP = "listTop";
	/**
	 * Written by savePlaybackPosition from the playlist's player state name and current index, and
	 * only when a playlist exists.
	 */
	private static final String KEY_PLAYER_STATE = "playerState";
	private static final String KEY_CURRENT_TRACK = "currentTrack";
	private static final String PREFS_FILE = "com.weldenia.fayrouz2016.AudioActivity";

	// Context menu groups
	private static final int RINGTONE_GROUP = 1;
	/**
	 * With RINGTONE_GROUP above, these are menu group ids: items carry the row position as their
	 * item id, and onContextItemSelected switches on the group to choose the action.
	 */
	private static final int NOTIFICATION_SOUND_GROUP = 2;
	private static final int ALARM_SOUND_GROUP = 3;
	private static final int SHARE_GROUP = 4;
	private static final int TRACK_INFO_GROUP = 6;
	private static final int DOWNLOAD_GROUP = 11;
	private static final int DOWNLOAD_ONLY_GROUP = 12;
	private static final int CANCEL_DOWNLOAD_GROUP = 13;
	private static final int PLAY_LIVE_GROUP = 14;
	private static final int PLAY_CACHED_GROUP = 15;
	private static final int PAUSE_VISIBLE_GROUP = 16;
	private static final int STOP_VISIBLE_GROUP = 17;
	private static final int RESET_PROGRESS_VISIBLE_GROUP = 18;
	private static final int DELETE_GROUP = 19;

	/**
	 * The one file name the playlist manager loads from and saves to; every load, save and expand
	 * request carries it.
	 */
	private static final String PLAYLIST_FILENAME = "Audio94133_playlist.json";

	private static HomeUpPolicy themeHelper = new HomeUpPolicy();

	/**
	 * Returned by getCurrentTrackIndex; being private, it can only change inside this class, and
	 * the shown methods leave it true.
	 */
	private static boolean sEnabled = true;
	/**
	 * Stays -1 until onCreate resolves the theme through ActivityHelper; the value is reused for
	 * the app title in share text and for refreshing the action bar in onStart.
	 */
	int themeId = -1;
	private View trackInfoView;
	private Audio94133$AudioServiceReceiver audioServiceReceiver;
	private Audio94133$SetRingtoneReceiver setRingtoneReceiver;
	private Audio94133$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheRefreshTask2 loadTask;
	/**
	 * Reread from PodcastPreferences on each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	PlaylistFile pendingPlaylistTask;
	private TextView trackTitleView;
	/**
	 * Mirror of the title text, kept by setTrackTitle and saved across recreation; the receivers
	 * compare it with the no-track string to decide whether to blank the title.
	 */
	String statusText;
	TextView timeCurrentView;
	private TextView timeTotalView;
	/**
	 * Looked up again by refreshSeekBar and the Stopped handler, because onStop sets it to null.
	 */
	SeekBar seekBar;
	/**
	 * Scroll offset of the track info dialog, saved in onSaveInstanceState, restored in onCreate
	 * and reset to 0 by refreshTrackInfo.
	 */
	int trackInfoScrollY;
	/**
	 * Blinks the time label while playback is paused: a Paused broadcast starts it, every other
	 * state stops it, and onStop stops it too.
	 */
	ProgressTimer updatePoller = new ProgressTimer(new BlinkRunnable3(this));
	/**
	 * Posted on the seek bar one second ahead by refreshSeekBar, and only while the service is
	 * playing.
	 */
	Runnable positionUpdater = new ProgressUpdateRunnable3(this);
	boolean isConnecting;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Set from the context menu before showDialog and cleared when the lookup ends; if it is still
	 * set in saved state, onCreate treats the fetch as interrupted.
	 */
	AudioItem pendingTrackInfoItem;
	TrackInfoTask infoTask;
	/**
	 * Compared by isDifferentFromLast to decide whether a live stream needs a new metadata fetch;
	 * saved and restored with the instance state.
	 */
	volatile String lastMetadataHtml;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * True when the track resources need expanding through the playlist manager; it drives
	 * reloading in onRestart and saving in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, the next updateListAdapter with a bound service may start the first track;
	 * onCreate clears it and nothing here sets it.
	 */
	boolean needsListRefresh;
	private boolean retainingConfig;
	/**
	 * Taken from the saved bundle in onRestoreInstanceState and held until onResume applies it to
	 * the list view and drops it.
	 */
	private Parcelable listState;
	/**
	 * Non-null only while the options menu contains the refresh item; showExpandingProgress swaps
	 * its action view for an indeterminate spinner.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a spinner request made before the refresh item existed, so that
	 * onCreateOptionsMenu can replay it; it is also saved across recreation.
	 */
	private boolean showProgressOnRefresh;
	/**
	 * Whether the options menu keeps the refresh item; it is set for expandable playlists.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	private ImageView backgroundImage;
	/**
	 * Never assigned in this class, so it keeps Java's default 0 and a list row position equals
	 * its playlist index.
	 */
	private int listOffset;
	/**
	 * The list shown on screen. The playlist manager receiver can replace it, and isSameAs against
	 * the service's list tells whether this screen is the one playing.
	 */
	Playlist playlist;

	/**
	 * Reused by showToast so that a new message replaces the text of the toast already showing
	 * instead of queueing a second one.
	 */
	private Toast toast = null;

	boolean restored = false;

	/**
	 * Hands a track to SetRingtoneService as a ringtone, notification or alarm sound. Every failed
	 * check ends in a toast: external storage must be mounted, the index must be valid, live
	 * streams are refused, and the ringtone type also needs a phone radio. The service's answer
	 * comes back as a broadcast to the ringtone receiver.
	 */
	private void setTrackAs(int index, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null ;
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(this, 
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();					
					}
					else if ((!hasCellularRadio()) && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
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
		else {
			Toast.makeText(this, 
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist file, giving it the maximum age in
	 * milliseconds it may accept. onCreate passes 0 while track info was showing or being fetched,
	 * and a day otherwise. The outcome reaches the playlist manager receiver, which expands the
	 * list on PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeInMillis) {
		Intent intent = new Intent("com.weldenia.fayrouz2016.Audio94133.PlaylistManager.action.LOAD", null, this,
				Audio94133_PlaylistManager.class);
		intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMillis);
		startService(intent);
	}

	/**
	 * Binds the current playlist to the list: the PlaylistAdapter is created once and later only
	 * gets the new playlist, then the saved scroll position is restored. A null listView makes it
	 * do nothing. With needsListRefresh set and a bound service it may start track 0 and then
	 * clears the flag; without a service the flag stays set for a later call.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
	        if (getListAdapter() == null) {
	            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio94133));
	        }
	        else {
	        	PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
	        	if (adapter != null) {
	        		adapter.setPlaylist(playlist);
	        	}
	        }
	        // These are the activity's private preferences, separate from PREFS_FILE; with nothing
	        // stored, the list restores to index 0 at offset 0.
	        SharedPreferences settings = getPreferences(MODE_PRIVATE);
	        if (settings != null) {
	        	// Restore previous scroll position
	        	int listIndex = settings.getInt(KEY_POSITION, 0);
	        	int listTop = settings.getInt(KEY_TOP, 0);
	        	getListView().setSelectionFromTop(listIndex, listTop);
	        }
	        
	        if (needsListRefresh && (playlist != null) && (audioService != null)) {
				// Start from the first track if the service is active, or paused
				// on a list that doesn't share this list's tracks
				boolean isPlayingThisList = playlist.isSameAs(audioService.getPlaylist());   
				// Concretely, a stopped service starts from track 0, a paused one only when its
				// list is not this one, and a playing one is left alone.
				if (audioService.isStopped() || (audioService.isPaused() && !isPlayingThisList)) {
					playTrackAt(0);
				}
				needsListRefresh = false;
	        }
		}
	}

	/**
	 * item must not be null. TrackMetadata.empty() is compared by reference, so only that exact
	 * instance counts as "no stream info".
	 */
	void setTrackInfo(AudioItem item, TrackMetadata info) {
		// Example: a song title "Live Set" gives the item title, two line separators, then "Live
		// Set"; an empty song title leaves the item title alone.
		if ((info != null) && (info != TrackMetadata.empty())) {
			String newline = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
			}
			else {
				trackInfoTitle = item.getTitle();
			}
			// A stream status of 0 reads as offline and any other value as online; the listener,
			// peak, maximum and bitrate lines follow, joined by the same separator.
			trackInfoShoutcast = new StringBuilder()
					.append((info.getStreamStatus() != 0)
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners())))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners())))
					.append(newline)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
					.toString();
		}
		else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are blanked on both branches, so onPrepareDialog hides those rows
		// for any track info built here.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Runs when a metadata lookup ends. Clearing the task and pending item first means saved state
	 * no longer records a fetch in progress; the result is then handed to the main thread through
	 * PlaybackStartRunnable2.
	 */
	void postTrackInfo(AudioItem item, TrackMetadata info) {
    	infoTask = null;
    	pendingTrackInfoItem = null;
    	if (uiHandler != null) {
    		uiHandler.post(new PlaybackStartRunnable2(this, item, info));
    	}
	}

	/**
	 * Any order other than SHUFFLE shows the off icon, because default shares the SEQUENTIAL case.
	 */
	void updateShuffleIndicator(PlayOrder mode) {
    	ImageView shuffleIcon = (ImageView)findViewById(R.id.indicator_shuffle);
    	if (shuffleIcon != null) {
	    	switch (mode) {
	    	default:
	    	case SEQUENTIAL:
		    	shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
	    		break;
	    	case SHUFFLE:
		    	shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
	    		break;
	    	}
    	}
	}

	/**
	 * Applies the order to the displayed list and the service's list, then stores it under the
	 * shuffle key in PREFS_FILE, so getPlaylistMode returns it from then on. A null or empty
	 * message skips the toast, as with the options menu items.
	 */
	private void setPlaylistMode(PlayOrder mode, String notificationMessage) {
    	// Set the playlist mode in both the playlist that we're displaying, and the
		// playlist that the audio service is playing
		if (playlist != null) {
			playlist.setPlayOrder(mode);
	    	if (mode == PlayOrder.SHUFFLE) {
	    		playlist.shuffle();
	    	}
		}
		Playlist servicePlaylist = (audioService != null)? audioService.getPlaylist() : null ;
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(mode);
			// Shuffle the service's playlist unless it has the same tracks as the displayed one
	    	if (mode == PlayOrder.SHUFFLE) {
	    		// hasSameOrder is checked after the displayed list was shuffled above; a service
	    		// list with that same order skips its own shuffle, and with no displayed list the
	    		// service list is shuffled.
	    		if ((playlist != null)? (!servicePlaylist.hasSameOrder(playlist)) : true) {
	    			servicePlaylist.shuffle();
	    		}
	    	}
		}

		// Remember playlist mode in case service restarts
    	updateShuffleIndicator(mode);
    	SharedPreferences settings = getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
    	if (settings != null) {
	    	SharedPreferences.Editor editor = settings.edit();
	    	if (editor != null) {
	    		editor.putString(KEY_SHUFFLE_MODE, mode.name());
	    		// commit writes synchronously, so the next getPlaylistMode, such as the one in the
	    		// onClick toggle, already sees the new mode.
	    		editor.commit();
	    	}
    	}

    	if ((notificationMessage != null) && (notificationMessage.length() > 0)) {
    		showToast(notificationMessage);
    	}
	}
	
	/**
	 * Unknown modes fall through default to the off icon.
	 */
	void updateRepeatIndicator(RepeatMode mode) {
    	ImageView repeatIcon = (ImageView)findViewById(R.id.indicator_repeat);
    	if (repeatIcon != null) {
	    	switch (mode) {
	    	default:
	    	case OFF:
	    		repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
	    		break;
	    	case ONE_TRACK:
		    	repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
	    		break;
	    	case ALL_TRACKS:
	    		repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
	    		break;
	    	}
    	}
	}

	/**
	 * Sets the mode on the service and the displayed list, then stores it in PREFS_FILE. onClick
	 * cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF by reading the stored value through
	 * getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode mode, String notificationMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
    	updateRepeatIndicator(mode);
		
		// Remember repeat mode in case service restarts
    	SharedPreferences settings = getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
    	if (settings != null) {
	    	SharedPreferences.Editor editor = settings.edit();
	    	if (editor != null) {
	    		editor.putString(KEY_REPEAT_MODE, mode.name());
	    		editor.commit();
	    	}
    	}

    	if ((notificationMessage != null) && (notificationMessage.length() > 0)) {
    		showToast(notificationMessage);
    	}
	}

	/**
	 * One of play and pause is made visible and the other gone. Pause shows only when playing and
	 * the service's list is this one, so playback of another list shows the play button here. Both
	 * buttons are looked up lazily, and a missing one is skipped.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean isPlayingThisList = isPlaying && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setVisibility(isPlayingThisList? View.GONE : View.VISIBLE);
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(isPlayingThisList? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * True only when the cache service is bound, the uri is non-empty and a file exists at the
	 * cache path; while unbound, every track reports as not cached.
	 */
	boolean isCached(String uri) {
		return (cacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * Hands newPlaylist to the service, carrying over the service's player state. If the service's
	 * list does not match the displayed one but is the same as newPlaylist, the current index is
	 * moved to the track the service is on. If it is the same as neither, the method returns and
	 * the service keeps its old list. A service with no list simply receives newPlaylist.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				Playlist.beginSync();
				if (!currentPlaylist.matches(playlist)) {
					if (!currentPlaylist.isSameAs(newPlaylist)) {
						return;
					}
					// Try to restore the position that playback was at before
					int index = currentPlaylist.getCurrentIndex();
					// The service list's index is trusted only if its item is the track the
					// service reports. Otherwise the playing item is searched for in newPlaylist,
					// first by item and then by uri. Example: service index 3 but the item now
					// sits at 5, so index becomes 5.
					if ((index == -1) || !AudioItem.isSameTrack(currentPlaylist.getItem(index),
							audioService.getCurrentItem())) {
						// Look for the currently playing item first and then for its URI
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					// A failed search yields -1, which leaves newPlaylist's own current index in
					// place.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Only reached when the service already had a list; a service with no list takes
				// newPlaylist without a copied state.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Routes the control buttons. Play, pause and stop go to the service as start intents built
	 * from its action strings, so they do nothing while no service is held. Prev and next go to
	 * the service only when it plays this list; otherwise they just move this list's current index
	 * and redraw the rows.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The displayed list replaces the service's list before the play intent, so
					// play starts this screen's list at its current index, or at 0 when there is
					// no list.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(
							audioService.getPlayAction(),
							null,
							this,
							audioService.getClass()
					);
					intent.putExtra("com.weldenia.fayrouz2016.extra.TRACK_INDEX",
							(playlist != null)? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.weldenia.fayrouz2016.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.prev) {
				// When the service plays another list, prev and next change only the highlighted
				// row here and leave playback alone.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getRewindAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// The toggle reads the stored mode rather than the playlist object, so the icon,
				// the toast and the next toggle all follow PREFS_FILE.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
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
	 * Item ids are row positions, turned into playlist indices with listOffset, and the group id
	 * picks the action. Unknown groups go to super, and an item id of -1 never reaches the switch.
	 * The ringtone, notification, alarm and share groups check their enable flags a second time.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		int itemId = menuItem.getItemId();
		boolean handled;
		if (itemId != -1) {
			int index = listOffset + itemId;
			switch (menuItem.getGroupId()) {
			case RINGTONE_GROUP:
				if (ringtoneMenuEnabled) {
					setTrackAs(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case NOTIFICATION_SOUND_GROUP:
				if (notificationMenuEnabled) {
					setTrackAs(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case ALARM_SOUND_GROUP:
				if (alarmMenuEnabled) {
					setTrackAs(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case SHARE_GROUP:
				if (shareMenuEnabled) {
					Intent intent;
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null) {
							// Example: title "Song", artist "A" and year "1999" give "Song (A,
							// 1999)" inside the listening-to string.
							String title = formatTrackTitle(selectedItem);
							String text = (title.length() == 0)
									? getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeId))
									: title;
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							intent = null;
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						intent = null;
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case TRACK_INFO_GROUP:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						selectedItem.getType().isLiveStream();
						// Only the pending item is recorded here; onPrepareDialog for
						// DIALOG_GETTING_TRACK_INFO reads it and starts the lookup.
						pendingTrackInfoItem = selectedItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			case DOWNLOAD_GROUP:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					// Only cacheable, non-live items download. With the cache service bound the
					// call goes direct; otherwise a start intent carries the uri and the autoplay
					// flag, which is true here and false for download-only.
					if ((selectedItem != null) && selectedItem.isCacheable()
							&& !selectedItem.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(selectedItem.getUri(), false, true);
						}
						else {
							Intent intent = new Intent("com.weldenia.fayrouz2016.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.weldenia.fayrouz2016.extra.FROM_URI", selectedItem.getUri());
							intent.putExtra("com.weldenia.fayrouz2016.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case DOWNLOAD_ONLY_GROUP:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if ((selectedItem != null) && selectedItem.isCacheable()
							&& !selectedItem.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(selectedItem.getUri(), false, false);
						}
						else {
							Intent intent = new Intent("com.weldenia.fayrouz2016.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.weldenia.fayrouz2016.extra.FROM_URI", selectedItem.getUri());
							intent.putExtra("com.weldenia.fayrouz2016.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case CANCEL_DOWNLOAD_GROUP:
				// Cancelling needs a bound cache service; unlike download and delete, there is no
				// intent fallback.
				if ((playlist != null) && (cacheService != null)) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						cacheService.cancelDownload(selectedItem.getUri());
					}
				}
				break;
			case PLAY_LIVE_GROUP:
				// Both play groups take the same path through playTrackAt.
				playTrackAt(index);
				break;
			case PLAY_CACHED_GROUP:
				playTrackAt(index);
				break;
			case PAUSE_VISIBLE_GROUP:
				// Pause and stop act only on the row at this list's current index while the
				// service plays this list; autostart is turned off before the intent is sent.
				if ((audioService != null) && (playlist != null)
						&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.refresh();
					audioService.setAutoStart(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case STOP_VISIBLE_GROUP:
				if ((audioService != null) && (playlist != null)
						&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.refresh();
					audioService.setAutoStart(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case RESET_PROGRESS_VISIBLE_GROUP:
				if ((audioService != null) && (playlist != null)) {
					boolean changed;
					// For the track now playing, the service seeks to 0 and the cached progress
					// for its uri is reset. For other rows only the cached progress is reset,
					// which needs the cache service. Rows redraw only when one of these happened.
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoStart(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(index), 0);
						}
						changed = true;
					}
					else if (cacheService != null) {
						cacheService.setProgress(playlist.getUri(index), 0);
						changed = true;
					}
					else {
						changed = false;
					}
					if (changed) {
						BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case DELETE_GROUP:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						if (cacheService != null) {
							cacheService.deleteItem(selectedItem.getUri());
						}
						else {
							Intent intent = new Intent("com.weldenia.fayrouz2016.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.weldenia.fayrouz2016.extra.FROM_URI", selectedItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				// Returning here skips handled = true, so super's answer is what the caller gets.
				return super.onContextItemSelected(menuItem);
			}
			handled = true;
		}
		else {
			handled = super.onContextItemSelected(menuItem);
		}
		return handled;
	}

	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the screen in order: inflate the controls stub, wire the click listeners, apply
        // the theme, restore the saved fields, then either build the playlist from resources or
        // ask the playlist manager for it. The manager is contacted only when it is not already
        // loading or expanding; otherwise the activity waits for its broadcast.
        super.onCreate(savedInstanceState);
 
        // Create streaming audio UI
        setContentView(R.layout.audio_list);
        ViewStub audioControlsView = (ViewStub) findViewById(R.id.music_controls);
        if (audioControlsView != null) {
        	audioControlsView.setLayoutResource(R.layout.music_controls);
        	// NO_ID lets the inflated controls keep the ids from their own layout, which the
        	// lookups below depend on.
        	audioControlsView.setInflatedId(View.NO_ID);
        	View hostView = (View) audioControlsView.inflate();
        	if (hostView == null) {
        		audioControlsView.setVisibility(View.GONE);
        	}
        	else {
		        TextView trackTitleView = (TextView)hostView.findViewById(R.id.track_title);
		        if (trackTitleView != null) {
		        	try {
		        		// A color the parser rejects leaves the title color unchanged.
		        		trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
		        	}
		        	catch (IllegalArgumentException e) {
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
        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
        	button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
        	button.setOnClickListener(this);
        }
    	View repeatBox = findViewById(R.id.indicator_shuffle_box);
    	if (repeatBox != null) {
    		repeatBox.setOnClickListener(this);
    	}
    	repeatBox = findViewById(R.id.indicator_repeat_box);
    	if (repeatBox != null) {
    		repeatBox.setOnClickListener(this);
    	}
        
        // Apply theme
        if (themeId ==  -1) {
        	themeId = ActivityHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	ActivityHelper.setupActionBar(
        		actionBar, // actionBar
        		false, // overlay
        		themeHelper.shouldUseHomeAsUp(this, "classic") // actionBarStyle
        	);
            ActivityHelper.applyTheme(this, actionBar, themeId);
        }

        // Register context menu for list items
        ListView listView = getListView();
        // Long-pressing a row calls onCreateContextMenu with that row's position.
        registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
        	ImageLoader.loadImage(
        		backgroundImage, // imageView
        		getResources(), // resources
        		R.drawable.audio94133_background_image // imageResourceId
        	);
        }

        // Restore saved state
        boolean justRotated = false;
        if (savedInstanceState != null) {
	        showingTrackInfo = savedInstanceState.getBoolean(STATE_TRACK_INFO_VISIBLE);
	        lastMetadataHtml = savedInstanceState.getString(STATE_LAST_METADATA_HTML);
	        String message = "got mLastBad7Html: " + lastMetadataHtml;
	        pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable(STATE_GETTING_TRACK_INFO);
	        // A lookup that was pending, or a track info dialog that was showing, marks this start
	        // as a recreation; loadPlaylist below then gets a maximum age of 0 instead of a day.
	        justRotated = (pendingTrackInfoItem != null) ? true : showingTrackInfo;
	        trackInfoTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
	        trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
	        trackInfoArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
	        trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
	        trackInfoShoutcast = savedInstanceState.getString(STATE_TRACK_INFO_SHOUTCAST);
	        trackInfoDescription = savedInstanceState.getString(STATE_TRACK_INFO_DESCRIPTION);
	        trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);
	        statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
	        if (statusText != null) {
	        	setTrackTitle(statusText);
	        }
	        showProgressOnRefresh = savedInstanceState.getBoolean(STATE_REFRESHING_ACTION_BAR);
	        needRefreshAction = savedInstanceState.getBoolean(STATE_NEED_REFRESH_ACTION);
	        playlistExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_EXPANDABLE);
        }
        
        needsListRefresh = false;
        // Example: a fresh start on an expandable list sets needRefreshAction and requests a load
        // that accepts a saved file up to 86,400,000 ms old, while a non-expandable list is built
        // straight from the four string arrays and shown.
        if (!Audio94133_PlaylistManager.isLoadingOrExpanding(this)) {

        	// Determine whether playlist is expandable
        	playlistExpandable = Playlist.isExpandable(this, 
        		R.array.Audio94133_track_types,
        		R.array.Audio94133_track_files
			);
	
	        if (playlistExpandable) {
	        	needRefreshAction = true;
    	        loadPlaylist(
    	        	// Accept a cached playlist up to a day old unless track info
    	        	// was being shown or fetched
    	        	(!showingTrackInfo && !justRotated)? (24 * 60 * 60 * 1000) : 0
    	        );
	        }
	        else {
		        // The resource-built list takes the stored shuffle and repeat modes, so it matches
		        // the indicators without waiting for the service.
		        playlist = new PlaylistExpander(this)
		        	.setFolder("Audio94133/playlist_527367_499528_94133")
		        	.setResources(this,
		        		R.array.Audio94133_track_files,
		        		R.array.Audio94133_track_titles,
		        		R.array.Audio94133_track_descriptions,
		        		R.array.Audio94133_track_types
	        		)
		        	.setLoadMode(PlaylistLoadMode.AUTOMATIC)
		        	.setPlayOrder(getPlaylistMode())
		        	.setRepeatMode(getRepeatMode())
		        	.setOwner(this.getClass().getName())
		        	.build();
	            updateListAdapter(listView);
	        }
        }
        else {
        	// While the manager is busy, a recreated activity keeps playlistExpandable and
        	// needRefreshAction from saved state; only a fresh start recomputes them.
        	if (savedInstanceState == null) {
        		// Determine whether playlist is expandable
	        	playlistExpandable = Playlist.isExpandable(this, 
	        		R.array.Audio94133_track_types,
	        		R.array.Audio94133_track_files
				);
				needRefreshAction = playlistExpandable;
        	}
        	// The PlaylistManager is busy; it tells us through a broadcast when it's done
        	if (Audio94133_PlaylistManager.isExpanding(this)) {
        		// Only an expansion shows the spinner; a load in progress shows nothing until its
        		// broadcast arrives.
        		showExpandingProgress();
        	}
        }

        // Set up for volume controlling stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Handle misc
        ActivityTracker.attach(
        	this, // activity
        	(LinearLayout)findViewById(R.id.contentLayout) // layout
        );
        ActivityHelper2.init(this);
        
        // Save display rotation
        Display defaultDisplay = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
        	displayRotation = defaultDisplay.getRotation();
        }
    }


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Adds items only for a valid index, each with the row position as its id so that
		// onContextItemSelected can recover the index. This method offers track info, ringtone,
		// notification, alarm and share; the download, cache and playback groups are not added
		// here.
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = adapterMenuInfo.position + listOffset;
		if ((playlist != null) && (playlist.isValidIndex(index))){
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only for a non-null item; otherwise the header falls back
				// to the generic menu title.
				menu.add(TRACK_INFO_GROUP, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone item also needs a phone radio, matching the check in setTrackAs.
			if (ringtoneMenuEnabled && hasCellularRadio()) {
				menu.add(RINGTONE_GROUP, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationMenuEnabled) {
				menu.add(NOTIFICATION_SOUND_GROUP, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmMenuEnabled) {
				menu.add(ALARM_SOUND_GROUP, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareMenuEnabled) {
				menu.add(SHARE_GROUP, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
    }

	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs are created once per id and then reused, so the track info view is kept
		// in trackInfoView for onPrepareDialog and onSaveInstanceState to reach.
		Dialog dialog;
		switch(id) {
			case DIALOG_ABOUT:
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;
			
			case DIALOG_TRACK_INFO:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DismissOnClickListener(this))
					.setOnCancelListener(new DismissOnCancelListener(this))
					.create();
				break;
				
			case DIALOG_GETTING_TRACK_INFO:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CacheCancelListener(this));
				break;
				
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the list menu and then the default menu. The share provider gets its intent
		// now, so it shares what was playing when the menu was created. The refresh item is kept
		// only when needRefreshAction is set.
		MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        
    	if (shareInOptionsEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
    	}
    	else {
        	menu.removeItem(R.id.share);
    	}

    	inflater.inflate(R.menu.default_options_menu, menu);

    	if (needRefreshAction) {
	    	refreshMenuItem = menu.findItem(R.id.refresh);
	    	if (showProgressOnRefresh) {
	    		// showProgressOnRefresh is set when showExpandingProgress ran before this item
	    		// existed; calling it again now swaps in the spinner and clears the flag.
	    		showExpandingProgress();
	    	}
    	}
    	else {
    		refreshMenuItem = null;
    		menu.removeItem(R.id.refresh);
    	}

        return super.onCreateOptionsMenu(menu);
	}

	@Override
    protected void onDestroy() {
    	// Cancels a running track info lookup and drops the service and background image
    	// references; unbinding and receiver removal already happened in onStop.
    	ActivityTracker.onDestroy(this);
    	super.onDestroy();

        AudioService service = audioService;

    	if (infoTask != null) {
    		infoTask.cancel(true);
    		infoTask = null;
    	}
    	pendingTrackInfoItem = null;
   	
		audioService = null;
		
        if (backgroundImage != null) {
        	backgroundImage.setImageDrawable(null);
        	backgroundImage.setBackgroundDrawable(null);
        	backgroundImage = null;
        }
	}

	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id) {
		// Row positions map to playlist indices through listOffset; a negative result plays
		// nothing.
		int index = position + listOffset;
		if (index >= 0) {
			playTrackAt(index);
		}
		
		super.onListItemClick(listView, v, position, id);
   	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Shuffle items leave handled false, so after setting the mode they also go to
        // ActivityHelper.handleMenuItem and possibly super. Repeat items count as handled only
        // when a playlist exists.
        boolean handled = false;
        switch (menuItem.getItemId()) {
        case R.id.stop:
        	if (audioService != null) {
        		startService(
        			new Intent(
        				audioService.getStopAction(),
        				null,
        				this,
        				audioService.getClass()
       				)
       			);
        	}
    		handled = true;
            break;
        case R.id.refresh:
        	// The scroll position is saved before expanding so that updateListAdapter can return
        	// the rebuilt list to it.
        	savePlaybackPosition();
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
        		AudioService service = audioService;
        		// Example: a service on this list playing the item at index 7 scrolls the list to
        		// row 7, while a service on another list gives -1 and falls through to the
        		// no-current-track toast.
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
        // Items not handled here go to ActivityHelper.handleMenuItem, then to super.
        return handled? true : ActivityHelper.handleMenuItem(this, menuItem) ? true : super.onOptionsItemSelected(menuItem);
    }

	@Override
    protected void onPause() {
    	// Saving here means the next updateListAdapter, even in a new instance, restores the
    	// scroll position; the other state is kept through onSaveInstanceState.
    	ActivityTracker.onPause(this);
    	super.onPause();
    	savePlaybackPosition();
		retainingConfig = false;
    }

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs each time a managed dialog is shown. For the track info dialog it fills each row
		// from the trackInfo fields and hides the heading, divider and text of any empty field.
		// For the getting-info dialog it starts the lookup for pendingTrackInfoItem, and the
		// task's callback later posts the result.
		super.onPrepareDialog(id, dialog);
		
		if (id == DIALOG_TRACK_INFO) {
	    	// Set dialog fields
	    	if (showingTrackInfo) {
	    		if (trackInfoView != null) {
			    	TextView text = (TextView)trackInfoView.findViewById(R.id.title_text);
			    	if (text != null) {
			    		if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
			    			text.setText(trackInfoTitle);
			    		}
			    		else {
			    			// An empty title shows the no-title string instead of hiding the row,
			    			// unlike the fields below.
			    			text.setText(getString(R.string.track_has_no_title));
			    		}
			    	}

			    	View heading = trackInfoView.findViewById(R.id.artist_heading);
			    	View line = trackInfoView.findViewById(R.id.artist_line);
			    	TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);			    	
			    	if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
			    		if (heading != null) {
			    			heading.setVisibility(View.VISIBLE);
			    		}
			    		if (line != null) {
			    			line.setVisibility(View.VISIBLE);
			    		}
				    	if (artistText != null) {
				    		artistText.setText(trackInfoArtist);
				    		artistText.setVisibility(View.VISIBLE);
				    	}
			    	}
			    	else {
			    		if (heading != null) {
			    			heading.setVisibility(View.GONE);
			    		}
			    		if (line != null) {
			    			line.setVisibility(View.GONE);
			    		}
				    	if (artistText != null) {
				    		artistText.setVisibility(View.GONE);
				    	}
			    	}

			    	heading = trackInfoView.findViewById(R.id.album_heading);
			    	line = trackInfoView.findViewById(R.id.album_line);
			    	TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);			    	
			    	if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
			    		if (heading != null) {
			    			heading.setVisibility(View.VISIBLE);
			    		}
			    		if (line != null) {
			    			line.setVisibility(View.VISIBLE);
			    		}
				    	if (albumText != null) {
				    		albumText.setText(trackInfoAlbum);
				    		albumText.setVisibility(View.VISIBLE);
				    	}
			    	}
			    	else {
			    		if (heading != null) {
			    			heading.setVisibility(View.GONE);
			    		}
			    		if (line != null) {
			    			line.setVisibility(View.GONE);
			    		}
				    	if (albumText != null) {
				    		albumText.setVisibility(View.GONE);
				    	}
			    	}

			    	heading = trackInfoView.findViewById(R.id.year_heading);
			    	line = trackInfoView.findViewById(R.id.year_line);
			    	TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);			    	
			    	if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
			    		if (heading != null) {
			    			heading.setVisibility(View.VISIBLE);
			    		}
			    		if (line != null) {
			    			line.setVisibility(View.VISIBLE);
			    		}
				    	if (yearText != null) {
				    		yearText.setText(trackInfoYear);
				    		yearText.setVisibility(View.VISIBLE);
				    	}
			    	}
			    	else {
			    		if (heading != null) {
			    			heading.setVisibility(View.GONE);
			    		}
			    		if (line != null) {
			    			line.setVisibility(View.GONE);
			    		}
				    	if (yearText != null) {
				    		yearText.setVisibility(View.GONE);
				    	}
			    	}
			    	
			    	heading = trackInfoView.findViewById(R.id.shoutcast_heading);
			    	line = trackInfoView.findViewById(R.id.shoutcast_line);
			    	TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);			    	
			    	if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
			    		if (heading != null) {
			    			heading.setVisibility(View.VISIBLE);
			    		}
			    		if (line != null) {
			    			line.setVisibility(View.VISIBLE);
			    		}
				    	if (shoutcastText != null) {
				    		shoutcastText.setText(trackInfoShoutcast);
				    		shoutcastText.setVisibility(View.VISIBLE);
				    	}
			    	}
			    	else {
			    		if (heading != null) {
			    			heading.setVisibility(View.GONE);
			    		}
			    		if (line != null) {
			    			line.setVisibility(View.GONE);
			    		}
				    	if (shoutcastText != null) {
				    		shoutcastText.setVisibility(View.GONE);
				    	}
			    	}

			    	
			    	heading = trackInfoView.findViewById(R.id.description_heading);
			    	line = trackInfoView.findViewById(R.id.description_line);
			    	text = (TextView)trackInfoView.findViewById(R.id.description_text);			    	
			    	if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
			    		if (heading != null) {
			    			heading.setVisibility(View.VISIBLE);
			    		}
			    		if (line != null) {
			    			line.setVisibility(View.VISIBLE);
			    		}
				    	if (text != null) {
				    		text.setText(trackInfoDescription);
				    		text.setVisibility(View.VISIBLE);
				    		
				    		// Update scroll position
				    		final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
				    		if (scrollView != null) {
			            		// Posted to the scroll view so that it runs after the newly set
			            		// text has been laid out.
			            		scrollView.post(new ScrollToPositionRunnable(this, scrollView));
				    		}
				    	}
			    	}
			    	else {
			    		if (heading != null) {
			    			heading.setVisibility(View.GONE);
			    		}
			    		if (line != null) {
			    			line.setVisibility(View.GONE);
			    		}
				    	if (text != null) {
				    		text.setVisibility(View.GONE);
				    	}
			    	}
			    	
	    		}
	    	}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO) {
	    	// Fetch metadata for the selected track
	    	AudioItem item = pendingTrackInfoItem;
	    	if (item != null) {
	    		if (item.getType().isLiveStream()) {
	    			// A live stream gets a MetadataFetchTask only when its uri differs from
	    			// lastMetadataHtml; a repeated request posts the empty metadata instance,
	    			// which setTrackInfo treats as no stream info.
	    			if (isDifferentFromLast(item.getUri())) {
	    				pendingTrackInfoItem = item;
	    				TrackResolveCallback callback = new TrackResolveCallback(this, item);
	    				MetadataFetchTask task = new MetadataFetchTask(callback);
	    				infoTask = task;
	    				task.execute(item.getUri());
		    		}
		    		else {
		    			// Same as the last metadata request, so post the track without stream info
		    			postTrackInfo(item, TrackMetadata.empty());
		    		}
	    		}
	    		else {
	    			pendingTrackInfoItem = item;
    				TrackInfoLoadCallback callback = new TrackInfoLoadCallback(this, item);
	    			// Asset tracks are opened from the app's assets under the playlist folder when
	    			// one is set, for example folder "F" and uri "a.mp3" give "F/a.mp3"; other
	    			// tracks go to FileMetadataLoader with their uri.
	    			if (item.isAsset()) {
	    				MetadataLoadTask task = new MetadataLoadTask(callback);
	    				infoTask = task;
	    				try {
		    				String fullFilename = item.getUri();
		    				String folder = playlist.getFolder();
		    				if ((folder != null) && (!"".equals(folder))) {
		    					fullFilename = folder + "/" + fullFilename;
		    				}
		    				task.execute(getAssets().openFd(fullFilename));
	    				}
	    				catch (IOException e) {
	    					e.printStackTrace();
	    					infoTask = null;
	    					pendingTrackInfoItem = null;
	    			    	if (uiHandler != null) {
	    			    		uiHandler.post(new TrackInfoRunnable(this, item));
	    			    	}
	    				}
	    			}
	    			else {
	    				FileMetadataLoader task = new FileMetadataLoader(callback);
	    				infoTask = task;
	    				task.execute(item.getUri());
	    			}
	    		}
	    	}
	    	else {
		    	// With no pending item, for example after the activity was rebuilt without one,
		    	// the error runnable is posted.
		    	if (uiHandler != null) {
		    		uiHandler.post(new TrackInfoErrorRunnable2(this));
		    	}
	    	}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Activate shuffle mode item based on current audio service state
    	MenuItem item = menu.findItem(R.id.shuffle_mode);
    	if (item != null) {
    		SubMenu submenu = item.getSubMenu();
    		if (submenu != null) {
    			item = submenu.findItem(
					(getPlaylistMode() == PlayOrder.SEQUENTIAL)? (R.id.shuffle_mode_off) : (R.id.shuffle_mode_on)
    			);
    			if (item != null) {
    				item.setChecked(true);
    			}
    		}
    	}

    	// Activate repeat mode item based on current audio service state
    	item = menu.findItem(R.id.repeat_mode);
    	if (item != null) {
    		SubMenu submenu = item.getSubMenu();
    		if (submenu != null) {
    			int repeatModeId;
    	    	RepeatMode mode = getRepeatMode();
    	    	switch(mode) {
    	    	default:
    	    	case OFF:
    	    		repeatModeId = R.id.repeat_mode_off;
    	    		break;
    	    	case ONE_TRACK:
    	    		repeatModeId = R.id.repeat_mode_single;
    	    		break;
    	    	case ALL_TRACKS:
    	    		repeatModeId = R.id.repeat_mode_all;
    	    		break;
    	    	}
    			item = submenu.findItem(repeatModeId);
    			if (item != null) {
    				item.setChecked(true);
    			}
    			
    		}
    	}
    	
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
    protected void onRestart() {
    	// For expandable lists, reads the manager's stored status: an expanded list is expanded
    	// again, a saved one is reloaded if under a day old, and any other status leaves the list
    	// as it is.
    	super.onRestart();
    	
    	if (playlistExpandable) {
        	ActivityTracker.onRestart();

        	PlaylistStatus status = Audio94133_PlaylistManager.readStatus(this);
        	if (status == PlaylistStatus.EXPANDED) {
        		expandPlaylist();
        	}
        	else if (status == PlaylistStatus.SAVED) {
        		loadPlaylist(24 * 60 * 60 * 1000);
        	}
    	}
    }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Applied in onResume rather than here, after onCreate has had the chance to set the
		// adapter.
		listState = savedInstanceState.getParcelable(STATE_LIST);
	}

	@Override
    protected void onResume() {
		super.onResume();

		// Used once, so a later resume without a new restore keeps the list where the user left
		// it.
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
	public void onSaveInstanceState(Bundle outState) {
		// Saves everything onCreate reads back: list scroll, track info fields, whether a lookup
		// or the dialog was active, the spinner flags and the status title. The dialog's scroll
		// offset is read from the live view only while it shows; otherwise that key is not written
		// and onCreate reads 0.
		super.onSaveInstanceState(outState);
		   
		// Save scroll state
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(STATE_LIST, listState);
		
		// Save track info dialog state
		if (pendingTrackInfoItem != null) {
			// Present only while a lookup runs; onCreate treats its presence as a recreation in
			// progress.
			outState.putParcelable(STATE_GETTING_TRACK_INFO, pendingTrackInfoItem);
		}
		outState.putString(STATE_LAST_METADATA_HTML, lastMetadataHtml);
		outState.putBoolean(STATE_TRACK_INFO_VISIBLE, showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null)) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// Query and remember scroll offset
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		outState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		
		// Save progress icon state
		outState.putBoolean(STATE_REFRESHING_ACTION_BAR, showProgressOnRefresh);
		outState.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(STATE_PLAYLIST_EXPANDABLE, playlistExpandable);
		
		// Save status label
		outState.putString(STATE_STATUS_TEXT, statusText);
	}

	@Override
    protected void onStart() {
		// Binds the audio service once per start, guarded by serviceBound and bindRequested, and
		// registers each of the three receivers only when its field is null. refreshSeekBar runs
		// last; with no connected service it just disables the bar.
		super.onStart();

		ActivityTracker.onStart(this);
		ActivityHelper.refreshActionBar(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getPlayerType(this);
		
		if (!serviceBound	&& (!bindRequested)) {
            bindRequested = true;
    		Intent intent = new Intent(
   					"com.weldenia.fayrouz2016.audio.action.START",
   					null,
   					this,
   					SoundboardService.class
   					);
    		intent.putExtra("com.weldenia.fayrouz2016.extra.PLAYER_TYPE", 0);
            // bindService does not deliver this intent as a start command; BIND_AUTO_CREATE
            // creates the service for the binding.
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			// Create a receiver to handle changes in playback state
	        IntentFilter intentFilter = new IntentFilter("com.weldenia.fayrouz2016.broadcast.STATE_CHANGED");
	        intentFilter.addAction("com.weldenia.fayrouz2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        intentFilter.addAction("com.weldenia.fayrouz2016.broadcast.POSITION_CHANGED");
	        intentFilter.addAction("com.weldenia.fayrouz2016.broadcast.TRACK_CHANGED");
	        intentFilter.addAction("com.weldenia.fayrouz2016.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new Audio94133$AudioServiceReceiver(this);
	        if (audioServiceReceiver != null) {
	        	registerReceiver(audioServiceReceiver, intentFilter);
	        }
		}

		if (setRingtoneReceiver == null) {
			// Create a receiver to handle status of setting ringtones
	        IntentFilter intentFilter = new IntentFilter("com.weldenia.fayrouz2016.SetRingtoneService.RINGTONE_SET");
	        intentFilter.addAction("com.weldenia.fayrouz2016.SetRingtoneService.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        setRingtoneReceiver = new Audio94133$SetRingtoneReceiver(this);
	        if (setRingtoneReceiver != null) {
	        	registerReceiver(setRingtoneReceiver, intentFilter);
	        }
		}

		if (playlistManagerReceiver == null) {
			// Create a receiver to handle status of playlist loading or expanding
	        IntentFilter intentFilter = new IntentFilter("com.weldenia.fayrouz2016.Audio94133.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        intentFilter.addAction("com.weldenia.fayrouz2016.Audio94133.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        intentFilter.addAction("com.weldenia.fayrouz2016.Audio94133.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        intentFilter.addAction("com.weldenia.fayrouz2016.Audio94133.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        intentFilter.addAction("com.weldenia.fayrouz2016.Audio94133.PlaylistManager.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistManagerReceiver = new Audio94133$PlaylistManagerReceiver(this);
	        if (playlistManagerReceiver != null) {
	        	registerReceiver(playlistManagerReceiver, intentFilter);
	        }
		}

        // onStop nulls seekBar, so this call finds the bar again on every start.
        refreshSeekBar();
    }

	@Override
    protected void onStop() {
    	// Undoes onStart. An expandable list is saved unless the manager is already saving or
    	// expanding, loadTask is cancelled, the service is unbound, the receivers are removed and
    	// the blink stops. The spinner is hidden as well.
    	super.onStop();
    	
    	if (playlistExpandable) {
	    	if (!Audio94133_PlaylistManager.isSavingOrExpanding(this)) {
	    		savePlaylist();
	    	}
    	}
    	
    	if (loadTask != null) {
    		loadTask.cancel(true);
    		loadTask = null;
    	}
    	
    	// bindRequested alone is enough to unbind, because bindService was already called even if
    	// the connection never completed.
    	if (serviceBound || bindRequested) {
    		unbindService(audioServiceConnection);
    		serviceBound = false;
    		bindRequested = false;
    	}
    	
        if (audioServiceReceiver != null) {
        	unregisterReceiver(audioServiceReceiver);
        	audioServiceReceiver = null;
        }
        
        if (updatePoller != null) {
        	updatePoller.stop();
        }
        
        if (setRingtoneReceiver != null) {
        	unregisterReceiver(setRingtoneReceiver);
        	setRingtoneReceiver = null;
        }
        
        if (playlistManagerReceiver != null) {
        	unregisterReceiver(playlistManagerReceiver);
        	playlistManagerReceiver = null;
        }
        
        // Dropped so the next start looks up the title view and seek bar again; the time labels
        // keep their cached views.
        trackTitleView = null;
        seekBar = null;
        
        hideExpandingProgress();
        
        ActivityTracker.onStop(this);
    }
	
    @Override
    protected void onUserLeaveHint() {
   		AudioService service = audioService;
    }

	/**
	 * Builds share text: the title, then artist, album and year in parentheses joined by commas,
	 * then the uri if the item shows it. Example: title "T", album "B" and year "2001" give "T (B,
	 * 2001)". With no title, the uri alone is used, and the result is always wrapped in the
	 * listening-to string, even when empty.
	 */
	private String formatTrackTitle(AudioItem item) {
		String title;
		if (item != null) {
	        title = item.getTitle();
	        if ((title != null) && (title.length() > 0)) {
	        	String artist = item.getArtist();
	        	String album = item.getAlbum();
	        	String year = item.getYear();
	            boolean hasArtist = (artist != null) && (artist.length() > 0);
	            boolean hasAlbum = (album != null) && (album.length() > 0);
	            boolean hasYear = (year != null) && (year.length() > 0);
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
	        else {
	        	String uri = item.getUri();
	        	title = ((uri != null) && (uri.length() > 0))? item.getUri(): "" ;
	        }
		}
        else {
        	title = "";
        }
		return getString(R.string.listening_to, title);
	}

	/**
	 * Records the index as the list's current track, then, with a service held, gives it this list
	 * and starts the play action for that index. trackTitleView is cleared so the next
	 * setTrackTitle looks the view up again.
	 */
	void playTrackAt(int index) {
    	if (playlist != null) {
    		// Remember the track that the user just selected
        	playlist.setCurrentIndex(index);
    	}
		// getListAdapter is dereferenced directly, so the adapter must already be set; a null item
		// at the index sends nothing to the service.
		AudioItem item2 = (AudioItem)getListAdapter().getItem(index);
		if (item2 != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
		        audioService.setAutoStart(false);
	    		Intent intent = new Intent(
    					audioService.getPlayAction(),
    					null,
    					this,
    					audioService.getClass()
   				);
	    		intent.putExtra("com.weldenia.fayrouz2016.extra.TRACK_INDEX", index);
	    		startService(intent);
	            trackTitleView = null;
				// After onStop the service reference remains but the binding is gone, so the play
				// intent is reused to bind again; otherwise the seek bar is refreshed right away.
				if (!serviceBound) {
				    bindRequested = true;
					bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
				}
				else {
					refreshSeekBar();
				}
			}
		}
    }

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
    		timeTotalView = (TextView)findViewById(R.id.time_total);
    	}
    	if (timeTotalView != null) {
    		timeTotalView.setText(time);
    	}
	}

    /**
     * Maps the three RingtoneManager types to display names; any other type throws, so setTrackAs
     * must only receive these three.
     */
    private String getRingtoneTypeName(int ringtoneType) {
    	String typeName;
    	switch(ringtoneType) {
    	case RingtoneManager.TYPE_RINGTONE:
    		typeName = getString(R.string.ringtone);
    		break;
    	case RingtoneManager.TYPE_ALARM:
    		typeName = getString(R.string.alarm_sound);
    		break;
    	case RingtoneManager.TYPE_NOTIFICATION:
    		typeName = getString(R.string.notification_sound);
    		break;
    	default:
    		throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    	}
    	return typeName;
    }

	/**
	 * Finds the label lazily; onStop does not clear this view, unlike the title view and seek bar.
	 */
	final void setTimeCurrent(String time) {
    	if (timeCurrentView == null) {
    		timeCurrentView = (TextView)findViewById(R.id.time_current);
    	}
    	if (timeCurrentView != null) {
    		timeCurrentView.setText(time);
    	}
	}

	/**
	 * Puts a playlist with folder, load mode and modes into the manager's static slot, then asks
	 * the manager to fill it from the four track arrays and save it to the playlist file. The
	 * spinner shows until PLAYLIST_EXPANDED or an expanding error arrives, and the receiver reads
	 * the result back from the same slot.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.weldenia.fayrouz2016.Audio94133.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio94133_PlaylistManager.class);
		Playlist expanderPlaylist = new PlaylistExpander(this)
				.setFolder("Audio94133/playlist_527367_499528_94133")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(this.getClass().getName())
				.build();
		if (expanderPlaylist != null) {
			Audio94133_PlaylistManager.setCurrentPlaylist(expanderPlaylist);
			intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILES_RES_ID", R.array.Audio94133_track_files);
			intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio94133_track_titles);
			intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio94133_track_descriptions);
			intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio94133_track_types);
			intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showExpandingProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * statusText is set even when the view cannot be found, so the title survives recreation and
	 * the receivers' comparisons still see it.
	 */
	final void setTrackTitle(String title) {
    	statusText = title;
    	if (trackTitleView == null) {
    		trackTitleView = (TextView)findViewById(R.id.track_title);
    	}
    	if (trackTitleView != null) {
    		trackTitleView.setText(title);
    	}
	}

	/**
	 * Reads the stored mode from PREFS_FILE with OFF as default. valueOf never returns null, so
	 * the playlist and service fallbacks below are reached only if the preferences object is null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences settings = getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
		if (settings != null) {
			repeatMode = RepeatMode.valueOf(settings.getString(KEY_REPEAT_MODE, RepeatMode.OFF.name()));
		}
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
	 * Same pattern as getRepeatMode, with SEQUENTIAL as the default.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder mode = null;
		SharedPreferences settings = getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
		if (settings != null) {
			mode = PlayOrder.valueOf(settings.getString(KEY_SHUFFLE_MODE, PlayOrder.SEQUENTIAL.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlayOrder();
			}
			else if (audioService != null) {
				mode = audioService.getPlayOrder();
			}
			else {
				mode = PlayOrder.SEQUENTIAL;
			}
		}
		return mode;
	}

	private void savePlaybackPosition() {
    	// Remember current scroll position and track
	    int listIndex = getListView().getFirstVisiblePosition();
        View topView =  getListView().getChildAt(0);
        // Example: first visible row 12 scrolled 30 px up stores index 12 and top -30, which
        // setSelectionFromTop in updateListAdapter reapplies; an empty list stores top 0.
        int listTop = (topView == null) ? 0 : topView.getTop();
    	SharedPreferences settings = getPreferences(MODE_PRIVATE);
    	if (settings != null) {
	    	SharedPreferences.Editor editor = settings.edit();
	    	if (editor != null) {
	    		editor.putInt(KEY_POSITION, listIndex);
	    		editor.putInt(KEY_TOP, listTop);
	    		if (playlist != null) {
		    		editor.putString(KEY_PLAYER_STATE, playlist.getPlayerState().name());
			    	editor.putInt(KEY_CURRENT_TRACK, playlist.getCurrentIndex());
	    		}
	    		editor.commit();
	    	}
    	}
	}

	/**
	 * False while unbound or without a list; the playback receiver ignores broadcasts while it is
	 * false.
	 */
	final boolean isPlayingPlaylist() {
		return (audioService != null) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist());   
	}

	/**
	 * A missing telephony service counts as having a radio; only PHONE_TYPE_NONE returns false.
	 */
	private boolean hasCellularRadio() {
		TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		return (manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Prefers the service's now-playing text when it has a track, skipping the no-track
	 * placeholder, and appends the uri if the item shows it. Otherwise it formats this list's
	 * current item, and with no title at all it uses the app title.
	 */
	private Intent createShareIntent() {
		String title = "";
		if ((audioService != null) && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
	        if ((trackTitle != null) && (trackTitle.length() > 0) && !trackTitle.equals(getString(R.string.no_track))) {
	        	title = getString(R.string.listening_to, trackTitle);
	        }
	        AudioItem item = audioService.getCurrentItem();
	        if ((item != null) && item.showsUri()) {
	            if (title.length() > 0) {
	            	title += " ";
	            }
	            title += item.getUri();
	        }
		}
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) { 
			title = formatTrackTitle(playlist.getCurrentItem());
		}
		if (title.length() == 0) {
        	title = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, title);
		return intent;
	}

	/**
	 * Without the refresh item yet, the request is remembered in showProgressOnRefresh for
	 * onCreateOptionsMenu to replay.
	 */
	private void showExpandingProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		showProgressOnRefresh = false;
		}
		else {
    		showProgressOnRefresh = true;
		}
	}

	final void hideExpandingProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		showProgressOnRefresh = false;
	}

	/**
	 * Reattaches the seek bar to the service: it is enabled only while the service plays this
	 * list, its max is the duration, and its progress and labels follow the position, with -1
	 * values shown as 0:00. A new change listener is installed on each call.
	 */
	final void refreshSeekBar() {
        seekBar =(SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
	        if ((audioService != null) && isPlayingPlaylist()) {
	        	seekBar.setEnabled(true);
	            if (audioService.hasTrack()) {
	                seekBar.setMax(audioService.getDuration());
	                // The title is filled from the service only when the view reference was
	                // dropped, as after onStop or playTrackAt.
	                if (trackTitleView == null) {
	            		setTrackTitle(audioService.getNowPlayingText());
	                }
	                int position = audioService.getPosition();
	                if (position != -1) {
	                	seekBar.setProgress(position);
	            		setTimeCurrent(TimeFormatter.format(position));
	                }
	                else {
	                	seekBar.setProgress(0);
	            		setTimeCurrent("0:00");
	                }
	                int duration = audioService.getDuration();
	                if (duration != -1) {
	                	setTimeTotal(TimeFormatter.format(duration));
	                }
	                else {
	                	setTimeTotal("0:00");
	                }
	                // The position updater is posted only while playing; a paused track keeps its
	                // static position, and the blink poller marks it instead.
	                if (audioService.isPlaying()) {
	                	seekBar.postDelayed(positionUpdater, 1000);
	                }
	            }
	            else {
	            	seekBar.setProgress(0);
	            }

	            // React to user dragging the SeekBar thumb
	            SeekBarChangeHandler handler = new SeekBarChangeHandler(this);
	            seekBar.setOnSeekBarChangeListener(handler);
	            
		        updatePlayPauseButtons(audioService.isPlaying());
	        }
	        else {
	        	seekBar.setEnabled(false);
	        }
        }
	}

	/**
	 * The playlist travels through the manager's static slot, not the intent, and the manager
	 * writes it to the playlist file.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.weldenia.fayrouz2016.Audio94133.PlaylistManager.action.SAVE", null, this,
				Audio94133_PlaylistManager.class);
		intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audio94133_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

    // Instance states
    final static String STATE_LIST = "listState";
    /**
     * With STATE_LIST above, these are bundle keys written in onSaveInstanceState; onCreate reads
     * these, while STATE_LIST is read in onRestoreInstanceState.
     */
    final static String STATE_TRACK_INFO_VISIBLE = "ShowingTrackInfo";
    final static String STATE_LAST_METADATA_HTML = "LastBad7Html";
    final static String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
    final static String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
    final static String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    final static String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
    final static String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
    final static String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    final static String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    final static String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    final static String STATE_STATUS_TEXT = "StatusText";
    final static String STATE_REFRESHING_ACTION_BAR = "StartProgressWhenActionReady";
    final static String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
    final static String STATE_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";

	// Display rotation
	private int displayRotation = -1;

	/**
	 * Passed to bindService in onStart and playTrackAt, and to unbindService in onStop.
	 */
	private ServiceConnection audioServiceConnection = new PlaybackServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection3(this);

	/**
	 * Together with bindRequested, keeps onStart from binding twice and tells onStop whether to
	 * unbind.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;

	// All of these menus are enabled
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean shareInOptionsEnabled = true;

	AudioService audioService;

	/**
	 * Created during construction on the main thread, so runnables posted by the lookup callbacks
	 * run there.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * Null while the cache connection is down; callers then fall back to start intents or skip the
	 * action.
	 */
	AudioCacheService cacheService;
    
    /**
     * A null uri counts as not different, so no fetch starts for it.
     */
    boolean isDifferentFromLast(String htmlMetadata) {
    	return (htmlMetadata != null)? (!htmlMetadata.equals(lastMetadataHtml)) : false ;
    }

	/**
	 * Flipped by each run of the time label's blink: visible on the next run when true.
	 */
	boolean loadingPending;

	// Called by the player connection and the progress updater; the screen keeps nothing for it.
	static void refreshUi() {
	}

	// The value the player connection hands to AudioService.setAutoStart.
	static boolean getCurrentTrackIndex() {
		return sEnabled;
	}

	// The service was paused when it connected: the time label blinks, as on a Paused broadcast.
	static void restorePausedState(Audio94133 activity) {
		if (activity.updatePoller != null) {
			activity.updatePoller.start();
		}
	}

	// Shows the stored shuffle and repeat modes on their indicators.
	static void updateControls(Audio94133 activity) {
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	// The cache connection was lost; the service it held is dropped.
	static void clearCacheState(Audio94133 activity) {
		activity.cacheService = null;
	}

	// The track info helpers: the lookup task has ended.
	static void clearTrackInfoFields(Audio94133 activity) {
		activity.infoTask = null;
	}

	// The track info helpers: no item is waiting for its info any more.
	static void clearTrackInfoViews(Audio94133 activity) {
		activity.pendingTrackInfoItem = null;
	}

	// The track info helpers: a newly filled dialog opens scrolled to the top.
	static void refreshTrackInfo(Audio94133 activity) {
		activity.trackInfoScrollY = 0;
	}
}
