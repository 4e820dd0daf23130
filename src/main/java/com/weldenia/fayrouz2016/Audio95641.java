/*
 * Shows a playlist of tracks in a list, drives an AudioService it binds to in onStart, and offers
 * transport controls, shuffle and repeat, setting a track as ringtone, notification or alarm
 * sound, sharing, caching and a track-info dialog. The playlist comes either straight from
 * resource arrays or from Audio95641_PlaylistManager. That started service loads, expands and
 * saves the list and answers with broadcasts handled by Audio95641$PlaylistManagerReceiver, which
 * calls back through the static helpers at the end of the class. Playback broadcasts reach
 * Audio95641$AudioServiceReceiver. Shuffle and repeat choices live in shared preferences and are
 * re-read on every use. The list scroll position is saved on pause and restored whenever the list
 * is rebuilt.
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

/**
 * Acts as the click listener for the transport buttons and mode indicators wired in onCreate, so
 * all of those clicks arrive in onClick.
 */
public class Audio95641 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * True when the manager builds the playlist from resource arrays (Playlist.isExpandable). It
	 * turns on asynchronous loading, saving in onStop and re-expansion in onRestart, and it is
	 * kept in the bundle.
	 */
	private boolean playlistExpandable;
	/**
	 * Whether the options menu keeps its refresh item; set when the playlist is expandable and
	 * restored from the bundle.
	 */
	private boolean needRefreshAction;
	/**
	 * Set when the refresh spinner is requested before the options menu exists;
	 * onCreateOptionsMenu shows the spinner once refreshMenuItem is found.
	 */
	private boolean progressPending;
	/**
	 * When set, updateList starts track 0 after building the list if the service is stopped, or
	 * paused on another list; onCreate resets it to false.
	 */
	boolean playlistRefreshPending;
	private boolean retainingConfig;
	/**
	 * The list this screen shows. The manager receiver may swap it for a loaded or expanded copy,
	 * and it is compared with the service's list by isSameAs.
	 */
	Playlist playlist;
	/**
	 * Last text given to setTrackTitle, kept in the bundle and compared against no_track before
	 * the title is cleared.
	 */
	String statusText;
	PlaylistFile playlistLoader;
	/**
	 * Added to list rows to get playlist indexes and subtracted when selecting rows. It is never
	 * assigned, so it stays 0 and rows equal indexes.
	 */
	private int listOffset;

	AudioService audioService;
	boolean cacheServiceBound;
	private Audio95641$AudioServiceReceiver audioServiceReceiver;
	AudioCacheService audioCacheService;
	/**
	 * -1 until onCreate fills it with ActivityHelper's theme id; it is also used for the app title
	 * in share text and for refreshActionBar.
	 */
	int playerType = -1;
	private PlayerType streamType = PlayerType.STREAM;

	private View trackInfoView;
	/**
	 * Item whose information the progress dialog is fetching; saved in the bundle as
	 * GettingTrackInfo and cleared when the fetch finishes or fails.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running metadata fetch, kept so onDestroy can cancel it.
	 */
	TrackInfoTask trackInfoTask;
    /**
     * Compared with a live stream's URI by hasNewMetadata to decide whether stream info must be
     * fetched again; saved in the bundle under LastBad7Html.
     */
    volatile String lastMetadataHtml;
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	private CacheSyncTask2 pendingTask;

	private Toast toast = null;
	boolean serviceBound = false;
	/**
	 * Set as soon as bindService is called, before the connection reports. Together with
	 * serviceBound it stops onStart from binding a second time and tells onStop to unbind.
	 */
	private boolean bindRequested = false;
	private static boolean keepScreenFlag = true;

	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	boolean blinkVisible = false;
	/**
	 * Created with the activity, so runnables posted to it run on the main thread.
	 */
	private final Handler uiHandler = new Handler();
	private int displayRotation = -1;

	private ServiceConnection audioServiceConnection = new PlaybackServiceConnection22(this);
	private ServiceConnection cacheServiceConnection = new Audio95641CacheServiceConnection(this);
	private Audio95641$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * List scroll state from the bundle, applied once in onResume and then cleared.
	 */
	private Parcelable savedListState;
	private TextView trackTitleView;
	private TextView totalTimeView;
	TextView currentTimeView;
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private Audio95641$SetRingtoneReceiver setRingtoneReceiver;
	private ImageView backgroundImage;

	/**
	 * Null until onCreateOptionsMenu finds the refresh item, and null when that item is removed;
	 * the spinner methods check it.
	 */
	private MenuItem refreshMenuItem;

    private static HomeUpPolicy actionBarHelper = new HomeUpPolicy();

	/**
	 * Builds share text for an item: the title, then album, artist and description in parentheses
	 * joined by commas with empty ones skipped, then the URI when the item shows it. For title
	 * Song, no album, artist Ann and description Live, this gives Song (Ann, Live). With no title,
	 * the URI alone is used, or an empty string. The result is always wrapped in the listening_to
	 * string.
	 */
	private String buildDisplayTitle(AudioItem item) {
		String title;

		if (item != null) {
			title = item.getTitle();
			if (title != null && title.length() > 0) {
				String albumTitle = item.getAlbum();
				String artist = item.getArtist();
				String description = item.getDescription();
				boolean haveAlbumTitle = albumTitle != null && albumTitle.length() > 0;
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveDescription = description != null && description.length() > 0;
				if (haveAlbumTitle || haveArtist || haveDescription) {
					title += " (";
					if (haveAlbumTitle) {
						title += albumTitle;
						if (haveArtist) {
							title += ", " + artist;
						}
						if (haveDescription) {
							title += ", " + description;
						}
					} else {
						if (haveArtist) {
							title += artist;
							if (haveDescription) {
								title += ", " + description;
							}
						} else {
							if (haveDescription) {
								title += description;
							}
						}
					}
					title += ")";
				}
				if (item.showsUri()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.getUri();
				}
			} else {
				title = item.getUri();
				if (title == null || title.length() <= 0) {
					title = "";
				} else {
					title = item.getUri();
				}
			}
		} else {
			title = "";
		}

		return getString(R.string.listening_to, title);
	}

	/**
	 * Asks SetRingtoneService to make the track at a playlist index the sound named by type.
	 * Checks run in order: external storage mounted, playlist present, index valid, not a live
	 * stream, and a phone for ringtones. Each failed check shows its own long toast instead. type
	 * must be one of the three RingtoneManager constants, since the error toasts call
	 * getSoundTypeName, which throws on any other value.
	 */
	private void setAsSound(int position, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Playlist playlist;

			playlist = this.playlist;
			if (playlist != null) {
				AudioItem item;

				if (playlist.isValidIndex(position)) {
				    item = playlist.getItem(position);
				} else {
					item = null;
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(
							Audio95641.this,
							getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
							Toast.LENGTH_LONG
						).show();
					} else {
						if (!hasPhone() && (type == RingtoneManager.TYPE_RINGTONE)) {
							Toast.makeText(
								Audio95641.this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG
							).show();
						} else {
							Intent setRingtoneIntent = new Intent(Audio95641.this, SetRingtoneService.class)
							.putExtra("com.weldenia.fayrouz2016.SetRingtoneService.AUDIO_ITEM", item)
							.putExtra("com.weldenia.fayrouz2016.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder())
							.putExtra("com.weldenia.fayrouz2016.SetRingtoneService.RINGTONE_TYPE", type);
							startService(setRingtoneIntent);
						}
					}
				} else {
					Toast.makeText(
						Audio95641.this,
						R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG
					).show();
				}
			} else {
				Toast.makeText(
					Audio95641.this,
					R.string.error_no_playlist,
					Toast.LENGTH_LONG
				).show();
			}
		} else {
			Toast.makeText(
				Audio95641.this,
				getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
				Toast.LENGTH_LONG
			).show();
		}
	}

	/**
	 * Asks the playlist manager to read Audio95641_playlist.json, passing maxAge as the oldest
	 * acceptable age in milliseconds. onCreate passes 0 or 86400000 (24 hours), and onRestart
	 * passes 86400000. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED at the manager
	 * receiver.
	 */
	private void loadPlaylist(long maxAge) {
		Intent loadPlaylistIntent = new Intent(
			"com.weldenia.fayrouz2016.Audio95641.PlaylistManager.action.LOAD",
			null,
			Audio95641.this,
			Audio95641_PlaylistManager.class
		).putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", "Audio95641_playlist.json")
		.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(loadPlaylistIntent);
	}

	/**
	 * Shows the current playlist: the first call creates the PlaylistAdapter, and later calls swap
	 * the adapter's playlist. The scroll position stored by savePosition is then reapplied; with
	 * nothing stored it goes to row 0 at offset 0.
	 */
	private void updateList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(
					Audio95641.this,
					playlist,
					R.layout.audio_list_row_audio95641
				));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences preferences = Audio95641.this.getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int index;
				int offset;

				index = preferences.getInt("listIndex", 0);
				offset = preferences.getInt("listTop", 0);

				getListView().setSelectionFromTop(index, offset);
			}

			// A pending refresh is cleared only once both the playlist and the service exist, so
			// until the service connects it stays pending for a later call.
			if (playlistRefreshPending) {
				if ((playlist != null) && (audioService != null)) {
                    boolean playlistIsPlaying = playlist.isSameAs(audioService.getPlaylist());
					if (audioService.isStopped() || (audioService.isPaused() && !playlistIsPlaying)) {
						playTrack(0);
					}
					playlistRefreshPending = false;
				}
			}
		}
	}

	/**
	 * Drops the finished task and the pending item, then posts TrackLoadRunnable2 with the fetched
	 * metadata to the main-thread handler. It is reached through postTrackInfo, and from
	 * onPrepareDialog when no fetch is needed.
	 */
	private void showTrackInfo(AudioItem item, TrackMetadata streamInfo) {
		trackInfoTask = null;

		trackInfoItem = null;

		if (uiHandler != null) {
			uiHandler.post(new TrackLoadRunnable2(this, item, streamInfo));
		}
	}

	private void updateShuffleIndicator(PlayOrder mode) {
		ImageView indicator;

		indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			// Any mode other than SHUFFLE shows the off icon.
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
	 * Applies a play order to the local playlist and to the service's playlist, reshuffling on
	 * SHUFFLE. It then updates the icon and stores the mode under PLAYLIST_MODE for
	 * getPlaylistMode. The toast is shown only when text is given, so options-menu calls, which
	 * pass null, change the mode silently.
	 */
	private void setShuffleMode(PlayOrder mode, String toastString) {
		Playlist audioServicePlaylist;

		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		// The service's playlist is set separately, because it may be a different object from the
		// local one.
		audioServicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				boolean same = false;

				if (playlist != null) {
					same = audioServicePlaylist.hasSameOrder(playlist);
				}
				// A service playlist sharing the local one's order (hasSameOrder) is not shuffled a second
				// time; the local shuffle above already covered it.
				if (!same) {
					audioServicePlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(mode);

		// Stored in the AudioActivity preferences file. getPlaylistMode reads it back on every
		// call, so this write decides the mode that later indicators, menus and new playlists use.
		SharedPreferences prefs = getSharedPreferences("com.weldenia.fayrouz2016.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("PLAYLIST_MODE", mode.name());
				prefsEditor.commit();
			}
		}

		if (toastString != null && toastString.length() > 0) {
			showToast(toastString);
		}
	}

	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicator;

		indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (mode) {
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
	 * Sets the repeat mode on the service and on the local playlist, refreshes the icon, and
	 * stores the mode under REPEAT_MODE, where getRepeatMode reads it back.
	 */
	private void setRepeatMode(RepeatMode mode, String toastString) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		updateRepeatIndicator(mode);

		SharedPreferences prefs = Audio95641.this.getSharedPreferences("com.weldenia.fayrouz2016.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE", mode.name());
				prefsEditor.commit();
			}
		}

		if (toastString != null && toastString.length() > 0) {
			showToast(toastString);
		}
	}

	/**
	 * Shows pause and hides play only when enabled is true and the service holds this screen's
	 * playlist; in every other case play is shown. Both buttons are looked up on first use and
	 * cached.
	 */
	private void updatePlayPauseButtons(boolean enabled) {
		boolean hidePlay = enabled && isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (hidePlay) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (hidePlay) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns true when a non-null string differs from lastMetadataHtml; null always gives false.
	 * onPrepareDialog passes a live stream's URI here.
	 */
	private boolean hasNewMetadata(String metadata) {
		String oldHtml;
		boolean hasNewMetadata;

		oldHtml = lastMetadataHtml;
		hasNewMetadata = (metadata != null) && !metadata.equals(oldHtml);

		return hasNewMetadata;
	}

	/**
	 * Starts a track. It marks the track current in the local playlist, hands the playlist to the
	 * service with auto-start off, and sends the play action with TRACK_INDEX. It needs the list
	 * adapter that updateList creates, and sends nothing when the adapter has no item at that
	 * index or no service is connected.
	 */
	private void playTrack(int trackIndex) {
		AudioItem item;
		Intent intent;

		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}

		item = (AudioItem)getListAdapter().getItem(trackIndex);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoStart(false);
				intent = new Intent(
					audioService.getPlayAction(),
					null,
					Audio95641.this,
					audioService.getClass()
				).putExtra(
					"com.weldenia.fayrouz2016.extra.TRACK_INDEX",
					trackIndex
				);
				startService(intent);
				// Forgets the cached title view so the next setTrackTitle or updateSeekBar looks
				// it up again and refills the title.
				trackTitleView = null;
				if (!serviceBound) {
					bindRequested = true;
					// Flag 1 is Context.BIND_AUTO_CREATE. When already bound, the seek bar is
					// refreshed at once instead.
					bindService(intent, audioServiceConnection, 1);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This space intentionally left blank.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reuses one Toast so a new message replaces the one on screen instead of queueing behind it;
	 * null or empty strings are ignored.
	 */
	private void showToast(String string) {
		if ((string != null) && (string.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(Audio95641.this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(string);
				toast.show();
			}
		}
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Routes clicks from the controls wired in onCreate. Play, pause and stop go to the service as
	 * intents built from the service's own action names. Prev and next go to the service only when
	 * it holds this playlist; otherwise they just move the local current index and redraw the
	 * rows.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();

			if (id == R.id.play) {
				if (audioService != null) {
					// Play first hands over this screen's playlist, so the service switches to it
					// even if it was on another list, starting at the local current index or 0.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(
						audioService.getPlayAction(),
						null,
						Audio95641.this,
						audioService.getClass()
					).putExtra(
						"com.weldenia.fayrouz2016.extra.TRACK_INDEX",
						(playlist != null )? playlist.getCurrentIndex() : 0
					).putExtra(
						"com.weldenia.fayrouz2016.extra.PLAYER_TYPE",
						0
					);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(
						audioService.getPauseAction(),
						null,
						Audio95641.this,
						audioService.getClass()
					));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(
						audioService.getStopAction(),
						null,
						Audio95641.this,
						audioService.getClass()
					));
				}
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					startService(new Intent(
						audioService.getRewindAction(),
						null,
						Audio95641.this,
						audioService.getClass()
					));
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(
							Audio95641.this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG
						).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(
						audioService.getSkipAction(),
						null,
						Audio95641.this,
						audioService.getClass()
					));
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(
							Audio95641.this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG
						).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between SEQUENTIAL and SHUFFLE; repeat cycles OFF, ONE_TRACK,
				// ALL_TRACKS, then back to OFF.
				PlayOrder mode = getPlaylistMode();
				if (mode == PlayOrder.SEQUENTIAL) {
					setShuffleMode(
						PlayOrder.SHUFFLE,
						getString(R.string.audio_shuffle_is_on)
					);
				} else {
					setShuffleMode(
						PlayOrder.SEQUENTIAL,
						getString(R.string.audio_shuffle_is_off)
					);
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				switch (mode) {
				case OFF:
					setRepeatMode(
						RepeatMode.ONE_TRACK,
						getString(R.string.repeating_current_song)
					);
					break;
				case ONE_TRACK:
					setRepeatMode(
						RepeatMode.ALL_TRACKS,
						getString(R.string.repeating_all_songs)
					);
					break;
				case ALL_TRACKS:
					setRepeatMode(
						RepeatMode.OFF,
						getString(R.string.repeat_is_off)
					);
					break;
				}
			}
		}
	}

	/**
	 * Runs a context-menu action. The item id holds the list row set by onCreateContextMenu and
	 * becomes a playlist index by adding listOffset; the group id picks the action. Id -1 and
	 * unknown groups go to the superclass. Groups 1 to 3 set a sound, 4 shares, 6 opens track
	 * info, 11 to 13 download or cancel caching, 14 and 15 play, 16 and 17 pause or stop the
	 * current track, 18 resets progress to zero, and 19 deletes the cached file.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		AudioItem audioItem;
		boolean handled = false;
		int itemId = item.getItemId();

		if (itemId != -1) {
			int position = itemId + listOffset;
			// From here on itemId holds the group id, while position keeps the row.
			itemId = item.getGroupId();

			// Each sound group reports handled even when its feature flag is off, so the menu
			// closes without any action.
			if (itemId == 1) {
				if (ringtoneEnabled) {
					setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
			} else if (itemId == 2) {
				if (notificationEnabled) {
					setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
			} else if (itemId == 3) {
				if (alarmEnabled) {
					setAsSound(position, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
			} else if (itemId == 4) {
				if (shareEnabled) {
					String message;
					Intent sendIntent = null;

					Playlist playlist = this.playlist;
					if (playlist != null) {
						audioItem = playlist.getItem(position);
						if (audioItem != null) {
							message = buildDisplayTitle(audioItem);
							if (message.length() == 0) {
								message = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, this.playerType));
							}
							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, message);
						} else {
							Toast.makeText(
								Audio95641.this,
								R.string.error_could_not_get_selected_item,
								Toast.LENGTH_LONG
							).show();
						}
					} else {
						Toast.makeText(
							Audio95641.this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG
						).show();
					}

					if (sendIntent != null) {
						startActivity(sendIntent);
					}
				}

				handled = true;
			} else if (itemId == 6) {
				if (playlist != null) {
					audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getType().isLiveStream();

						// The item is stored before showDialog(3), because preparing the progress
						// dialog reads trackInfoItem to choose how to fetch the metadata.
						trackInfoItem = audioItem;
						showDialog(3);
					}
				}

				handled = true;
			} else if (itemId == 19) {
				if (playlist != null) {
					String uri;

					audioItem = playlist.getItem(position);
					if (audioItem != null) {
						uri = audioItem.getUri();
						// With a bound cache service the call is direct; otherwise the same
						// request is sent as a started-service intent.
						if (audioCacheService != null) {
							audioCacheService.deleteItem(uri);
						} else {
							Intent intent = new Intent(
								"com.weldenia.fayrouz2016.AudioCache.action.DELETE",
								null,
								getApplicationContext(),
								AudioCacheService.class
							).putExtra(
								"com.weldenia.fayrouz2016.extra.FROM_URI",
								uri
							);
							startService(intent);
						}
					}
				}

				handled = true;
			} else if (itemId == 11) {
				if (playlist != null) {
					audioItem = playlist.getItem(position);
					if (audioItem != null) {
						// Only cacheable, non-live items are downloaded. On the intent path, group
						// 11 sets AUTOPLAY true and group 12 false.
						if (audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, true);
							} else {
								Intent intent = new Intent(
									"com.weldenia.fayrouz2016.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class
								).putExtra("com.weldenia.fayrouz2016.extra.FROM_URI", audioItem.getUri())
								.putExtra("com.weldenia.fayrouz2016.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
				}

				handled = true;
			} else if (itemId == 12) {
				if (playlist != null) {
					audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, false);
							} else {
								Intent intent = new Intent(
									"com.weldenia.fayrouz2016.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class
								).putExtra("com.weldenia.fayrouz2016.extra.FROM_URI", audioItem.getUri())
								.putExtra("com.weldenia.fayrouz2016.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}

				handled = true;
			} else if (itemId == 13) {
				if (playlist != null) {
					if (audioCacheService != null) {
						audioItem = playlist.getItem(position);
						if (audioItem != null) {
						    audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
				}

				handled = true;
			} else if (itemId == 14) {
				playTrack(position);
				handled = true;
			} else if (itemId == 15) {
				playTrack(position);
				handled = true;
			} else if (itemId == 16) {
				if (audioService != null) {
					// Pause and stop act only when the service holds this playlist and the row is
					// that list's current track.
					boolean isCurrentTrack = false;

					if (playlist != null) {
						isCurrentTrack = playlist.isSameAs(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position);
					}
					if (isCurrentTrack) {
						audioService.refresh();
						audioService.setAutoStart(false);
						startService(new Intent(
							audioService.getPauseAction(),
							null,
							Audio95641.this,
							audioService.getClass()
						));
					}
				}
				handled = true;
			} else if (itemId == 17) {
				if (audioService != null) {
					boolean isCurrentTrack = false;

					if (playlist != null) {
						isCurrentTrack = playlist.isSameAs(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position);
					}
					if (isCurrentTrack) {
						audioService.refresh();
						audioService.setAutoStart(false);
						startService(new Intent(
							audioService.getStopAction(),
							null,
							Audio95641.this,
							audioService.getClass()
						));
					}
				}
				handled = true;
			} else if (itemId == 18) {
				if (audioService != null) {
					boolean changed = false;

					// For the current track the service also seeks to 0. For any other row only
					// the cache service's stored progress is reset, and only when that service is
					// bound; the rows are redrawn only if something changed.
					if (playlist != null) {
						if (playlist.isSameAs(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {
							changed = true;
							audioService.refresh();
							audioService.setAutoStart(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(
								   playlist.getUri(position),
								   0
								);
							}
						} else {
							if (audioCacheService != null) {
								audioCacheService.setProgress(
								   playlist.getUri(position),
								   0
								);
								changed = true;
							}
						}
					}
					if (changed) {
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
			} else {
			    handled = super.onContextItemSelected(item);
			}
		} else {
		    handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	/**
	 * Builds the screen: inflates the transport controls into their stub, wires buttons to
	 * onClick, applies the theme, restores dialog and title state from the bundle, then obtains a
	 * playlist. When the manager is idle, an expandable playlist is loaded asynchronously and any
	 * other is built at once from the resource arrays. When the manager is busy, its broadcast
	 * will deliver the list, so only the refresh flags and spinner are set here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.audio_list);

	    ViewStub playerStub;

	    playerStub = (ViewStub) findViewById(R.id.music_controls);
	    if (playerStub != null) {
	    	playerStub.setLayoutResource(R.layout.music_controls);
	    	// -1 (View.NO_ID) leaves the inflated layout's own id in place.
	    	playerStub.setInflatedId(-1);
	    	View rootView = playerStub.inflate();
	    	if (rootView == null) {
	    		playerStub.setVisibility(View.GONE);
	    	} else {
	    		TextView titleView;
	    		titleView = (TextView) rootView.findViewById(R.id.track_title);
	    		if (titleView != null) {
	    			String color = "#bebebe";
	    			// A color the parser rejects leaves the layout's own text color.
	    			try {
	    				titleView.setTextColor(ColorParser.parse(color));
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
	    ImageButton nextButton = (ImageButton) findViewById(R.id.next);
	    if (nextButton != null) {
	    	nextButton.setOnClickListener(this);
	    }

	    View indicator;

	    indicator = (View) findViewById(R.id.indicator_shuffle_box);
	    if (indicator != null) {
	    	indicator.setOnClickListener(this);
	    }
	    indicator = (View) findViewById(R.id.indicator_repeat_box);
	    if (indicator != null) {
	    	indicator.setOnClickListener(this);
	    }

	    ListView listView;

	    // The theme id is looked up only while the field is still -1.
	    if (playerType == -1) {
	    	playerType = ActivityHelper.getThemeId(this);
	    }

		ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	ActivityHelper.setupActionBar(
               actionBar,
               false,
               actionBarHelper.shouldUseHomeAsUp(
                  Audio95641.this,
                  "classic"
               )
            );
	    	ActivityHelper.applyTheme(this, actionBar, playerType);
	    }

	    listView = getListView();
	    registerForContextMenu(listView);

	    backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(
				backgroundImage,
				getResources(),
				R.drawable.audio95641_background_image
			);
		}

	    boolean startProgressIfNoMetadata = false;

	    // Restores the fields written by onSaveInstanceState under the same keys. A saved
	    // trackInfoItem means a metadata fetch was under way, which later sets the load's max age
	    // to 0.
	    if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastMetadataHtml = savedInstanceState.getString("LastBad7Html");
            String tmpXml = "got mLastBad7Html: " + lastMetadataHtml;
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				startProgressIfNoMetadata = true;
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
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
	    }

	    playlistRefreshPending = false;
	    if (!Audio95641_PlaylistManager.isLoadingOrExpanding(Audio95641.this)) {
	        playlistExpandable = Playlist.isExpandable(
	           Audio95641.this,
	           R.array.Audio95641_track_types,
	           R.array.Audio95641_track_files
	        );
	        if (playlistExpandable) {
	           needRefreshAction = true;
	           // Max age is 0 when the track-info dialog was showing or a fetch was pending,
	           // otherwise 86400000 ms (one day).
	           loadPlaylist((showingTrackInfo || startProgressIfNoMetadata) ? 0 : 86400000);
	        } else {
			    // A non-expandable playlist is built synchronously from the resource arrays with
			    // the stored play order and repeat mode, and is shown immediately.
			    playlist = new PlaylistExpander(Audio95641.this)
			       .setFolder("Audio95641/playlist_527367_499528_95641")
			       .setResources(
			          this,
			          R.array.Audio95641_track_files,
			          R.array.Audio95641_track_titles,
			          R.array.Audio95641_track_descriptions,
			          R.array.Audio95641_track_types
			       ).setLoadMode(PlaylistLoadMode.AUTOMATIC)
			       .setPlayOrder(getPlaylistMode())
			       .setRepeatMode(getRepeatMode())
			       .setOwner(getClass().getName())
			       .build();
			    updateList(listView);
            }
	    } else {
	        // The flags are recomputed only on a fresh start; after recreation the bundle values
	        // restored above are kept.
	        if (savedInstanceState == null) {
	            needRefreshAction = Playlist.isExpandable(
	               Audio95641.this,
	               R.array.Audio95641_track_types,
	               R.array.Audio95641_track_files
	            );
	            playlistExpandable = needRefreshAction;
	        }
	        // If the manager is expanding, the spinner is requested; before the menu exists this
	        // only sets progressPending.
	        if (Audio95641_PlaylistManager.isExpanding(Audio95641.this)) {
	        	showRefreshProgress();
	        }
	    }
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);

	    ActivityTracker.attach(this, (LinearLayout) findViewById(R.id.contentLayout));
	    ActivityHelper2.init(this);

	    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    if (display != null) {
	        displayRotation = display.getRotation();
	    }
	}

	/**
	 * Builds the long-press menu for a row. Menu item ids carry the raw row and group ids carry
	 * the action, which onContextItemSelected decodes. Nothing is added for rows outside the
	 * playlist. A row without an item gets a generic header and no track-info entry, and the
	 * ringtone entry needs both its flag and a phone.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    int position = info.position + listOffset;
	    AudioItem item;
	    String trackTitle;

	    if (playlist != null) {
	    	if (playlist.isValidIndex(position)) {
	    		item = playlist.getItem(position);
	    		if (item != null) {
	    			trackTitle = item.getTitle();
	    			menu.setHeaderTitle(trackTitle);
	    			menu.add(
						6,
						info.position,
						0,
						R.string.audio_context_menu_track_info
					);
	    		} else {
	    			menu.setHeaderTitle(R.string.audio_context_menu_title);
	    		}

	    		if (ringtoneEnabled && hasPhone()) {
	    			menu.add(
						1,
						info.position,
						0,
						R.string.audio_context_menu_ringtone
					);
	    		}
	    		if (notificationEnabled) {
	    			menu.add(
						2,
						info.position,
						0,
						R.string.audio_context_menu_notification_sound
					);
	    		}
	    		if (alarmEnabled) {
	    			menu.add(
						3,
						info.position,
						0,
						R.string.audio_context_menu_alarm_sound
					);
	    		}
	    		if (shareEnabled) {
	    			menu.add(
						4,
						info.position,
						0,
						R.string.audio_context_menu_share
					);
	    		}
	    	}
	    }
	}

	/**
	 * Builds the plain-text share intent. When the service has a track, the text is the
	 * now-playing string, unless empty or equal to no_track, followed by the item's URI if it
	 * shows one. Otherwise the local current item goes through buildDisplayTitle. An empty result
	 * falls back to the app title inside listening_to.
	 */
	private Intent createShareIntent() {
		String message;
		String trackTitle;
		String streamTitle;
		AudioItem audioItem;

		message = "";

		if ((audioService != null) && (audioService.hasTrack())) {
			streamTitle = audioService.getNowPlayingText();
			if ((streamTitle != null) && (streamTitle.length() > 0) && !streamTitle.equals(getString(R.string.no_track))) {
				message = getString(
					R.string.listening_to,
					streamTitle
				);
			}
			audioItem = audioService.getCurrentItem();
			if ((audioItem != null) && audioItem.showsUri()) {
				trackTitle = audioItem.getUri();
				if (message.length() > 0) {
					message += " ";
				}
				message += trackTitle;
			}
		} else {
			if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
				message = buildDisplayTitle(playlist.getCurrentItem());
			}
		}

		if (message.length() == 0) {
			message = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, playerType));
		}

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, message);

		return sendIntent;
	}

	/**
	 * Inflates the list menu and then the default menu. The share provider gets its intent now, so
	 * it describes the track as of menu creation. The refresh item stays only when
	 * needRefreshAction is set, and a spinner requested earlier is shown as soon as the item
	 * exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Creates the managed dialogs. Id 0 is the about box. Id 2 is the track-info view whose fields
	 * onPrepareDialog fills. Id 3 is an indeterminate progress dialog; preparing it starts the
	 * metadata fetch, and cancelling it goes to Audio95641TaskCancelListener.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(Audio95641.this);
			break;
		case 2:
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(Audio95641.this)
			   .setTitle(R.string.track_info_dialog_title)
			   .setView(trackInfoView)
			   .setPositiveButton(android.R.string.ok, new Audio95641DialogClickListener(this))
			   .setOnCancelListener(new Audio95641DismissListener(this))
			   .create();
		   break;
        case 3:
            ProgressDialog progress = new ProgressDialog(Audio95641.this);
            dialog = progress;
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            progress.setOnCancelListener(new Audio95641TaskCancelListener(this));
            break;
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * Cancels any running metadata task, drops the service reference and the pending item, and
	 * clears the background image's drawables.
	 */
	@Override
	protected void onDestroy() {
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

	/**
	 * Tapping a row plays it; listOffset turns the row into a playlist index, and negative results
	 * are ignored.
	 */
	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id) {
		int trackIndex = position + listOffset;

		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(listView, v, position, id);
	}

	/**
	 * Handles the options menu. Items not marked handled are offered to
	 * ActivityHelper.handleMenuItem and then to the superclass. The repeat items do nothing when
	 * there is no playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(
					audioService.getStopAction(),
					null,
					Audio95641.this,
					audioService.getClass()
				));
			}
			handled = true;
			break;

		case R.id.shuffle_mode_on:
			 setShuffleMode(
				PlayOrder.SHUFFLE,
				null
			 );
			 break;

		case R.id.shuffle_mode_off:
			setShuffleMode(
				PlayOrder.SEQUENTIAL,
				null
			 );
			 break;

		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(
					RepeatMode.OFF,
					null
				);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(
					RepeatMode.ONE_TRACK,
					null
				);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(
					RepeatMode.ALL_TRACKS,
					null
				);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
		    if (playlist != null) {
		    	AudioService service = audioService;
		    	// The playing row of this screen's playlist is selected instead of the toast.
		    	if (isPlayingPlaylist() && service.hasTrack()) {
		    		// The selected row is the playlist index of the service's current item minus
		    		// listOffset.
		    		getListView().setSelection(playlist.indexOf(service.getCurrentItem()) - listOffset);
		    		handled = true;
		    		break;
		    	}
		    }
		    Toast.makeText(
			   Audio95641.this,
			   R.string.no_current_track,
			   Toast.LENGTH_LONG
			).show();
		    handled = true;
		    break;

		case R.id.refresh:
			// The scroll position is saved first so updateList can restore it after the expanded
			// playlist arrives.
			savePosition();
			expandPlaylist();
			handled = true;
			break;

		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		}

		if (!handled) {
			handled = ActivityHelper.handleMenuItem(this, item);
			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}

		return handled;
	}

	/**
	 * Saves the scroll position, player state and current track so updateList can restore them
	 * later.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);

		super.onPause();

		savePosition();

		retainingConfig = false;
	}

	/**
	 * Fills dialog 2 from the trackInfo fields, and for dialog 3 starts fetching metadata for
	 * trackInfoItem. A live stream fetches stream info only when its URI differs from
	 * lastMetadataHtml; otherwise empty metadata is shown at once. Asset items read the file from
	 * the playlist folder, and other items go to FileMetadataLoader. The running task is kept in
	 * trackInfoTask.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView title;
					String titleText;

				    title = (TextView) trackInfoView.findViewById(R.id.title_text);
				    if (title != null) {
					    titleText = trackInfoTitle;
					    // A missing or empty title shows track_has_no_title.
					    if (titleText != null && titleText.length() > 0) {
					    } else {
					    	titleText = getString(R.string.track_has_no_title);
					    }
					    title.setText(titleText);
				    }

				    View label = trackInfoView.findViewById(R.id.artist_heading);
				    View line = trackInfoView.findViewById(R.id.artist_line);
					TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
					// Each optional field shows its heading, divider and text together, or hides
					// all three when empty. Album, year, shoutcast and description below follow
					// the same rule.
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (label != null) {
							label.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (artist != null) {
							artist.setText(trackInfoArtist);
							artist.setVisibility(View.VISIBLE);
						}
					} else {
						if (label != null) {
							label.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (artist != null) {
							artist.setVisibility(View.GONE);
						}
					}

					label = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (label != null) {
							label.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (album != null) {
							album.setText(trackInfoAlbum);
							album.setVisibility(View.VISIBLE);
						}
					} else {
						if (label != null) {
							label.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (album != null) {
							album.setVisibility(View.GONE);
						}
					}

					label = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (label != null) {
							label.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (year != null) {
							year.setText(trackInfoYear);
							year.setVisibility(View.VISIBLE);
						}
					} else {
						if (label != null) {
							label.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (year != null) {
							year.setVisibility(View.GONE);
						}
					}

					label = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (label != null) {
							label.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (shoutcast != null) {
							shoutcast.setText(trackInfoShoutcast);
							shoutcast.setVisibility(View.VISIBLE);
						}
					} else {
						if (label != null) {
							label.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (shoutcast != null) {
							shoutcast.setVisibility(View.GONE);
						}
					}

					label = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (label != null) {
							label.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (description != null) {
							description.setText(trackInfoDescription);
							description.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// ScrollRunnable is posted so it runs after the scroll view has
								// handled the new description text.
								scrollView.post(new ScrollRunnable(this, scrollView));
							}
						}
					} else {
						if (label != null) {
							label.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (description != null) {
							description.setVisibility(View.GONE);
						}
					}
			   }
			}
		} else if (id == 3) {
		    AudioItem item = trackInfoItem;
		    if (item != null) {
		       if (item.getType().isLiveStream()) {
			       String uriString = item.getUri();
				   if (hasNewMetadata(uriString)) {
				       trackInfoItem = item;
	                   Audio95641ErrorListener errorListener = new Audio95641ErrorListener(this, item);
	                   MetadataFetchTask urlMetadataTask = new MetadataFetchTask(errorListener);
	                   trackInfoTask = urlMetadataTask;
	                   urlMetadataTask.execute(uriString);
				   } else {
				       showTrackInfo(item, TrackMetadata.empty());
				   }
			   } else {
			       trackInfoItem = item;
			       Audio95641TrackInfoCallback callback = new Audio95641TrackInfoCallback(
                      this,
                      item
                   );
			       if (item.isAsset()) {
	                   MetadataLoadTask metadataTask = new MetadataLoadTask(callback);
	                   trackInfoTask = metadataTask;
	                   try {
	                       String filename = item.getUri();
	                       String directory = playlist.getFolder();
	                       // A non-empty folder is prefixed, so folder x and file a.mp3 open
	                       // x/a.mp3 from the assets.
	                       if (directory != null && !"".equals(directory)) {
	                           directory += "/";
	                           filename = directory + filename;
	                       }
	                       metadataTask.execute(getAssets().openFd(filename));
	                   } catch (IOException e) {
    				       e.printStackTrace();
	                       trackInfoTask = null;
			               trackInfoItem = null;
	    			       if (uiHandler != null) {
	    			           uiHandler.post(new Audio95641TrackLoadRunnable(this, item));
	    			       }
	                   }
			       } else {
    			       FileMetadataLoader metadataTask = new FileMetadataLoader(callback);
    			       trackInfoTask = metadataTask;
    			       metadataTask.execute(item.getUri());
    			   }
		       }
			} else {
			    // With no item to look up, Audio95641TrackInfoErrorRunnable is posted instead.
			    if (uiHandler != null) {
			        uiHandler.post(new Audio95641TrackInfoErrorRunnable(this));
			    }
			}
		}
	}

	/**
	 * Each time the menu opens, checks the shuffle and repeat submenu entries that match the
	 * stored modes; any unlisted repeat value checks off.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleModeMenuItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeMenuItem != null) {
			SubMenu shuffleModeMenu = shuffleModeMenuItem.getSubMenu();
			if (shuffleModeMenu != null) {
				MenuItem shuffleModeItem;
				PlayOrder mode = getPlaylistMode();
				int id = (mode == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
			    shuffleModeItem = shuffleModeMenu.findItem(id);
				if (shuffleModeItem != null) {
					shuffleModeItem.setChecked(true);
				}
			}
		}
		MenuItem repeatModeMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeMenuItem != null) {
			SubMenu repeatModeMenu = repeatModeMenuItem.getSubMenu();
			if (repeatModeMenu != null) {
				MenuItem repeatModeItem;
				RepeatMode mode = getRepeatMode();
				int idToUse;

				switch (mode) {
				case OFF:
					idToUse = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					idToUse = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					idToUse = R.id.repeat_mode_all;
					break;
				default:
					idToUse = R.id.repeat_mode_off;
					break;
				}
				repeatModeItem = repeatModeMenu.findItem(idToUse);
				if (repeatModeItem != null) {
					repeatModeItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists, re-reads the manager's saved status. EXPANDED starts a new
	 * expansion and SAVED starts a load accepting a copy up to one day old; other statuses change
	 * nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			ActivityTracker.onRestart();
		    PlaylistStatus status = Audio95641_PlaylistManager.readStatus(Audio95641.this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000);
            }
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		savedListState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * List scroll state captured in onRestoreInstanceState is applied here, once the list exists,
	 * and then cleared so it is used only once.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}

		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the keys onCreate reads back. The track-info scroll offset is measured from the live
	 * view only while that dialog is showing; otherwise the last stored value is written.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		savedListState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", savedListState);

	   if (trackInfoItem != null) {
	   	   savedInstanceState.putParcelable(
	   	   	   "GettingTrackInfo",
	   	   	   trackInfoItem
	   	   );
		}
		savedInstanceState.putString("LastBad7Html", lastMetadataHtml);

		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}

		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	/**
	 * Binds to SoundboardService and registers the playback, ringtone and playlist-manager
	 * receivers, each only if not already done; onStop undoes all of these. The seek bar is
	 * refreshed last, so a service that is already connected is shown at once.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);

		ActivityHelper.refreshActionBar(
		   getSupportActionBar(),
		   playerType
		);

		streamType = PodcastPreferences.getPlayerType(Audio95641.this);

		// bindRequested is set before binding, so a later onStart before the connection callback
		// does not bind again.
		if ((!serviceBound) && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent(
				"com.weldenia.fayrouz2016.audio.action.START",
				null,
				Audio95641.this,
				SoundboardService.class
			).putExtra("com.weldenia.fayrouz2016.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, 1);
		}

	   if (audioServiceReceiver == null) {
	       IntentFilter filter = new IntentFilter("com.weldenia.fayrouz2016.broadcast.STATE_CHANGED");
	       filter.addAction("com.weldenia.fayrouz2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
	       filter.addAction("com.weldenia.fayrouz2016.broadcast.POSITION_CHANGED");
	       filter.addAction("com.weldenia.fayrouz2016.broadcast.TRACK_CHANGED");
	       filter.addAction("com.weldenia.fayrouz2016.broadcast.ERROR");
	       filter.addCategory("android.intent.category.DEFAULT");
	       audioServiceReceiver = new Audio95641$AudioServiceReceiver(this);
	       if (audioServiceReceiver != null) {
	           registerReceiver(audioServiceReceiver, filter);
	       }
	   }
	   if (setRingtoneReceiver == null) {
	       IntentFilter filter = new IntentFilter("com.weldenia.fayrouz2016.SetRingtoneService.RINGTONE_SET");
	       filter.addAction("com.weldenia.fayrouz2016.SetRingtoneService.ERROR");
	       filter.addCategory("android.intent.category.DEFAULT");
	       setRingtoneReceiver = new Audio95641$SetRingtoneReceiver(this);
	       if (setRingtoneReceiver != null) {
	           registerReceiver(setRingtoneReceiver, filter);
	       }
	   }
	   if (playlistManagerReceiver == null) {
	       IntentFilter filter = new IntentFilter("com.weldenia.fayrouz2016.Audio95641.PlaylistManager.broadcast.PLAYLIST_LOADED");
	       filter.addAction("com.weldenia.fayrouz2016.Audio95641.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	       filter.addAction("com.weldenia.fayrouz2016.Audio95641.PlaylistManager.broadcast.PLAYLIST_SAVED");
	       filter.addAction("com.weldenia.fayrouz2016.Audio95641.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	       filter.addAction("com.weldenia.fayrouz2016.Audio95641.PlaylistManager.broadcast.ERROR");
	       filter.addCategory("android.intent.category.DEFAULT");
	       playlistManagerReceiver = new Audio95641$PlaylistManagerReceiver(this);
	       if (playlistManagerReceiver != null) {
		       registerReceiver(playlistManagerReceiver, filter);
	       }
	   }

		updateSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding. It then
	 * cancels pendingTask, unbinds, unregisters all three receivers and clears the cached views.
	 * The flags and receiver fields are reset so the next onStart binds and registers again.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		boolean shouldSavePlaylist = playlistExpandable && !Audio95641_PlaylistManager.isSavingOrExpanding(this);

		if (shouldSavePlaylist) {
			savePlaylist();
		}

		if (pendingTask != null) {
		    pendingTask.cancel(true);
		    pendingTask = null;
		}

		if (serviceBound || bindRequested) {
			unbindService(audioServiceConnection);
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

	   // With the cached views dropped, setTrackTitle and updateSeekBar look them up again after
	   // the next start.
	   trackTitleView = null;
	   seekBar = null;

	   hideRefreshProgress();

	   Audio95641.stopTimeBlinking(this);
	   ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/**
	 * Timer running Audio95641BlinkRunnable; startTimeBlinking starts it on pause, and
	 * stopTimeBlinking stops it.
	 */
	ProgressTimer loadingIndicator = new ProgressTimer(new Audio95641BlinkRunnable(this));

	/**
	 * Posted by updateSeekBar 1000 ms ahead while the service is playing.
	 */
	Runnable progressUpdater = new Audio95641ProgressUpdater(this);

	/**
	 * Also records the text in statusText, which is saved in the bundle and checked against
	 * no_track before the receivers clear the title.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if(trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if(trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	private void setTotalTime(String totalTime) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(totalTime);
		}
	}

	final void setCurrentTime(String currentTime) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}
	}

	/**
	 * Reads REPEAT_MODE from the AudioActivity preferences, defaulting to OFF when unset. The
	 * stored name must be a RepeatMode constant, because valueOf rejects any other. The playlist,
	 * service and OFF fallbacks apply only when there is no preferences object.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.weldenia.fayrouz2016.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
		    String modeString = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
		    mode = RepeatMode.valueOf(modeString);
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else {
				if (audioService != null) {
					mode = audioService.getRepeatMode();
				} else {
					mode = RepeatMode.OFF;
				}
			}
		}
		return mode;
	}

	/**
	 * Same scheme as getRepeatMode for PLAYLIST_MODE, defaulting to SEQUENTIAL when unset.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder mode = null;
		SharedPreferences prefs = getSharedPreferences("com.weldenia.fayrouz2016.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
		    String modeString = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
		    mode = PlayOrder.valueOf(modeString);
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlayOrder();
			} else {
				if (audioService != null) {
					mode = audioService.getPlayOrder();
				} else {
					mode = PlayOrder.SEQUENTIAL;
				}
			}
		}
		return mode;
	}

	/**
	 * Stores the first visible row and its top pixel offset for updateList's setSelectionFromTop.
	 * For example, row 3 scrolled 20 px up gives listIndex 3 and listTop -20. The playlist's
	 * player state and current track are stored too when a playlist exists.
	 */
	private void savePosition() {
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = (view == null) ? 0 : view.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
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
	 * True when both the service and a playlist exist and the service's playlist isSameAs this
	 * one. It does not check whether audio is actually playing.
	 */
	final boolean isPlayingPlaylist() {
		boolean playing = false;
		if (audioService != null) {
			if (playlist != null) {
                playing = playlist.isSameAs(audioService.getPlaylist());
			}
		}
		return playing;
	}

	/**
	 * No TelephonyManager is taken as having a phone; otherwise any phone type except NONE counts.
	 */
	private boolean hasPhone() {
	    TelephonyManager telephonyManager;
	    boolean hasPhone = false;

	    telephonyManager = (TelephonyManager) getSystemService(
	       Context.TELEPHONY_SERVICE
	    );
	    if (telephonyManager != null) {
	        int phoneType = telephonyManager.getPhoneType();
	        hasPhone = (phoneType != TelephonyManager.PHONE_TYPE_NONE);
	    } else {
	       hasPhone = true;
	    }

	    return hasPhone;
	}

	/**
	 * Throws IllegalArgumentException for any type other than ringtone, notification or alarm.
	 */
	private String getSoundTypeName(int type) {
		String name;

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
	 * Until onCreateOptionsMenu has set refreshMenuItem, the request is kept in progressPending,
	 * and that method calls back here once the item exists.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
		    refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
		    progressPending = false;
		} else {
		    progressPending = true;
		}
	}

	/**
	 * Clears both the visible spinner and any pending request.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
		    refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Refreshes the seek bar, times, title and buttons from the service, looking the bar up again
	 * on every call. The bar is disabled unless the service holds this playlist, and a position or
	 * duration of -1 shows 0:00. While playing, progressUpdater is posted one second ahead, and a
	 * new SeekBarProgressListener2 is attached on each call.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
		   if ((audioService != null) && isPlayingPlaylist()) {
		      seekBar.setEnabled(true);
		      if (audioService.hasTrack()) {
			      seekBar.setMax(audioService.getDuration());
			      if (trackTitleView == null) {
			            setTrackTitle(audioService.getNowPlayingText());
			      }
			      int position = audioService.getPosition();
			      if (position != -1) {
			          seekBar.setProgress(position);
				        setCurrentTime(TimeFormatter.format(position));
			      } else {
				        seekBar.setProgress(0);
				        setCurrentTime("0:00");
			      }
			      int duration = audioService.getDuration();
			      if (duration != -1) {
				        setTotalTime(TimeFormatter.format(duration));
			      } else {
				        setTotalTime("0:00");
			      }
			      if (audioService.isPlaying()) {
				        seekBar.postDelayed(progressUpdater, 1000);
			      }
	        } else {
	        	seekBar.setProgress(0);
	        }
	        seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener2(
		           this
		        ));
	        // Pause shows only when the service reports that it is playing.
	        updatePlayPauseButtons(audioService.isPlaying());
		   } else {
	        seekBar.setEnabled(false);
		   }
		}
	}

	/**
	 * Starts an asynchronous expansion. A playlist with the folder, load mode, stored order and
	 * repeat, but no resource arrays, is built and made the manager's current playlist. The
	 * manager is then sent the array ids, the JSON file name and SAVE_AFTER_EXPANDING. The spinner
	 * stays until PLAYLIST_EXPANDED or an ERROR with ERROR_EXPANDING arrives. If build returns
	 * null, a toast is shown and the existing list is redisplayed.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
               "com.weldenia.fayrouz2016.Audio95641.PlaylistManager.action.EXPAND",
               null,
			   getApplicationContext(),
			   Audio95641_PlaylistManager.class
	    );
		int filesResId;
		int titlesResId;
		int descriptionsResId;
		int trackTypesResId;
		Playlist expandedPlaylist;

		filesResId = R.array.Audio95641_track_files;
		titlesResId = R.array.Audio95641_track_titles;
		descriptionsResId = R.array.Audio95641_track_descriptions;
		trackTypesResId = R.array.Audio95641_track_types;

		PlaylistExpander expander = new PlaylistExpander(this);

    	expandedPlaylist = expander.setFolder(
    	   "Audio95641/playlist_527367_499528_95641"
        ).setLoadMode(
       	   PlaylistLoadMode.AUTOMATIC
        ).setPlayOrder(
           getPlaylistMode()
        ).setRepeatMode(
           getRepeatMode()
        ).setOwner(
           getClass().getName()
        ).build();
		if (expandedPlaylist != null) {
		   	Audio95641_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
	        intent
	           .putExtra(
	              "com.weldenia.fayrouz2016.PlaylistManager.extra.FILES_RES_ID",
	              filesResId
	           ).putExtra(
	              "com.weldenia.fayrouz2016.PlaylistManager.extra.TITLES_RES_ID",
	              titlesResId
	           ).putExtra(
	              "com.weldenia.fayrouz2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
	              descriptionsResId
	           ).putExtra(
	              "com.weldenia.fayrouz2016.PlaylistManager.extra.TRACK_TYPES_RES_ID",
	              trackTypesResId
	           ).putExtra(
			      "com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME",
			      "Audio95641_playlist.json"
			   ).putExtra(
			      "com.weldenia.fayrouz2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
			      true
			   );
	        startService(intent);
	        showRefreshProgress();
	    } else {
	    	Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
	    	updateList(getListView());
	    }
	}

	final void savePlaylist() {
		Intent intent;
		intent = new Intent(
		   "com.weldenia.fayrouz2016.Audio95641.PlaylistManager.action.SAVE",
		   null,
		   Audio95641.this,
		   Audio95641_PlaylistManager.class
		).putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", "Audio95641_playlist.json");
		// The manager's static current playlist is set before the intent is sent, because the SAVE
		// request carries only the file name.
		Audio95641_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(intent);
	}

	static String formatTime(int time) {
		return TimeFormatter.format(time);
	}

	/**
	 * Static entry points such as this one let the receivers and helper classes reach private
	 * members of the activity.
	 */
	static void refreshList(Audio95641 audio, ListView listView) {
		audio.updateList(listView);
	}

	/**
	 * Fills the track-info fields. With real stream data, the title becomes the item title, two
	 * line separators, then the song title; Station and Song give Station, a blank line, then
	 * Song. The shoutcast text lists online status, current and unique listeners, peak, maximum
	 * and bitrate on five lines. Artist, album and year are always cleared, so dialog 2 hides
	 * them.
	 */
	static void fillTrackInfo(Audio95641 audio, AudioItem item, TrackMetadata streamInfo) {
		// Only the TrackMetadata.empty() instance itself is treated as having no stream data.
		if (streamInfo != null && streamInfo != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (streamInfo.getSongTitle().length() > 0) {
				audio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + streamInfo.getSongTitle();
			} else {
				audio.trackInfoTitle = item.getTitle();
			}
			audio.trackInfoShoutcast = new StringBuilder()
				.append(streamInfo.getStreamStatus() != 0
					? audio.getString(R.string.metadata_status_online)
					: audio.getString(R.string.metadata_status_offline)).append(lineSeparator)
				.append(audio.getString(R.string.metadata_current_listeners,
					Integer.valueOf(streamInfo.getCurrentListeners()),
					Integer.valueOf(streamInfo.getUniqueListeners()))).append(lineSeparator)
				.append(audio.getString(R.string.metadata_peak_listeners,
					Integer.valueOf(streamInfo.getPeakListeners()))).append(lineSeparator)
				.append(audio.getString(R.string.metadata_max_listeners,
					Integer.valueOf(streamInfo.getMaxListeners()))).append(lineSeparator)
				.append(audio.getString(R.string.metadata_bitrate,
					Integer.valueOf(streamInfo.getBitrate()))).toString();
		} else {
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();
	}

	/**
	 * Always returns true; the receivers ignore the result.
	 */
	static boolean isSeekBarRefreshEnabled() {
		return true;
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty, and a file exists at the
	 * cache service's path for that URI.
	 */
	static boolean isCachedFile(Audio95641 audio, String uri) {
		return audio.audioCacheService != null && uri != null && uri.length() > 0
			&& new File(audio.audioCacheService.getFilePath(uri)).exists();
	}

	static void postTrackInfo(Audio95641 audio, AudioItem item, TrackMetadata streamInfo) {
		audio.showTrackInfo(item, streamInfo);
	}

	// Hands the new playlist to the service, keeping its current track where possible.
	static void syncServicePlaylist(Audio95641 audio, Playlist newPlaylist) {
		// With no service or no new playlist nothing happens; a service without a playlist simply
		// receives the new one.
		if (audio.audioService != null && newPlaylist != null) {
			Playlist serviceCurrentPlaylist = audio.audioService.getPlaylist();
			if (serviceCurrentPlaylist != null) {
				Playlist.beginSync();
				// When the service's list does not match the activity's playlist field, the new
				// list is handed over only if it isSameAs the service's list. Otherwise the method
				// returns and the service keeps its own list.
				if (!serviceCurrentPlaylist.matches(audio.playlist)) {
					if (!serviceCurrentPlaylist.isSameAs(newPlaylist)) {
						return;
					}
					// The service's index is kept if it still points at the service's current
					// item. Otherwise that item is searched in the new list, first as an item and
					// then by URI. For example, a service at index 2 whose track now sits at 5
					// moves the new list's current index to 5. A result of -1 leaves the index
					// unchanged.
					int index = serviceCurrentPlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSameTrack(serviceCurrentPlaylist.getItem(index), audio.audioService.getCurrentItem())) {
						AudioItem audioTrack = audio.audioService.getCurrentItem();
						if (audioTrack != null) {
							index = newPlaylist.indexOf(audioTrack);
							if (index == -1) {
								index = newPlaylist.indexOfUri(audioTrack.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new list takes the service's player state before it is handed over.
				newPlaylist.setPlayerState(audio.audioService.getState());
			}
			audio.audioService.setPlaylist(newPlaylist);
			audio.audioService.refresh();
		}
	}

	static void showPlayPauseButtons(Audio95641 audio, boolean playing) {
		audio.updatePlayPauseButtons(playing);
	}

	/**
	 * Always returns false; callers ignore the result.
	 */
	static boolean isPositionFallbackEnabled() {
		return false;
	}

	static boolean checkNewMetadata(Audio95641 audio, String metadata) {
		return audio.hasNewMetadata(metadata);
	}

	static boolean isNowPlayingRefreshEnabled() {
		return true;
	}

	static int resetTrackInfoScroll(Audio95641 audio) {
		audio.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Always returns false; callers ignore the result.
	 */
	static boolean isCacheRefreshEnabled() {
		return false;
	}

	static AudioItem clearTrackInfoItem(Audio95641 audio) {
		audio.trackInfoItem = null;
		return null;
	}

	static TrackInfoTask clearTrackInfoTask(Audio95641 audio) {
		audio.trackInfoTask = null;
		return null;
	}

	/**
	 * Stops the blink timer and leaves the time view visible. It does nothing until setCurrentTime
	 * has looked the time view up.
	 */
	static void stopTimeBlinking(Audio95641 audio) {
		if (audio.loadingIndicator != null && audio.currentTimeView != null) {
			audio.loadingIndicator.stop();
			audio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Finds the seek bar if needed, then sets it and the time label to zero.
	 */
	static void resetSeekBar(Audio95641 audio) {
		if (audio.seekBar == null) {
			audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
		}
		if (audio.seekBar != null) {
			audio.seekBar.setProgress(0);
		}
		audio.setCurrentTime("0:00");
	}

	static void startTimeBlinking(Audio95641 audio) {
		if (audio.loadingIndicator != null) {
			audio.loadingIndicator.start();
		}
	}

	/**
	 * Redraws both indicators from the stored preferences rather than from the playlist.
	 */
	static void updateModeIndicators(Audio95641 audio) {
		audio.updateShuffleIndicator(audio.getPlaylistMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	static void playFirstTrack(Audio95641 audio) {
		audio.playTrack(0);
	}

	static boolean clearRefreshPending(Audio95641 audio) {
		audio.playlistRefreshPending = false;
		return false;
	}

	static PlaylistFile clearPlaylistLoader(Audio95641 audio) {
		audio.playlistLoader = null;
		return null;
	}

	static void releaseCacheService(Audio95641 audio) {
		audio.audioCacheService = null;
	}
}
