/*
 * Shows a playlist built from resource arrays and controls its playback through a service that
 * onStart binds. The playlist either comes straight from the arrays or is loaded from a JSON file
 * by Audio95539_PlaylistManager, with an expansion when the load fails. Results come back through
 * broadcast receivers registered in onStart and removed in onStop, together with the service
 * binding. isPlayingFromPlaylist decides whether service events and transport buttons apply to
 * this screen's playlist. Repeat and shuffle modes live in shared preferences and are pushed to
 * both the playlist and the service. Track details for the info dialog come from background tasks
 * and are kept in fields saved across rotation.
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

/**
 * The activity is its own click listener: onCreate registers it on play, pause, previous, next and
 * the two mode boxes, and onClick switches on the view id.
 */
public class Audio95539 extends SherlockListActivity implements View.OnClickListener {    

    /**
     * -1 means not yet resolved. onCreate fetches the value once, and it is reused for the action
     * bar and the app-title fallback in share text.
     */
    int themeId = -1;
	static private boolean initialized = true;
	
	private static HomeUpPolicy themeHelper = new HomeUpPolicy();
	
	private PlayerType playbackSource = PlayerType.STREAM; 

	/**
	 * Reset to null in onDestroy. Code here tests it for null or goes through
	 * isPlayingFromPlaylist, which is false while it is null.
	 */
	AudioService playbackService;
	private Audio95539$PlaylistManagerReceiver playlistReceiver;
	
	private Toast toast = null;
	
    /**
     * Each of these flags gates both adding a context-menu entry and acting on it.
     */
    private boolean ringtoneMenuEnabled = true;
	/**
	 * Decides whether the options menu keeps its refresh item; it is saved across rotation.
	 */
	private boolean needsRefresh;
	/**
	 * True when the resource arrays describe a playlist the manager must expand. It chooses
	 * between the manager path and building the playlist in place, and it controls whether onStop
	 * saves and onRestart reloads.
	 */
	private boolean playlistExpandable;
	private boolean configChanging;
	/**
	 * Together with serviceBindRequested it prevents a second bindService; onStop unbinds when
	 * either is set and clears both.
	 */
	boolean serviceBound = false;
	private boolean serviceBindRequested = false;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
	
	/**
	 * The list this screen shows and edits. The service may hold the same list or another one, and
	 * the two are compared with isSameAs.
	 */
	Playlist playlist;

	private Audio95539$AudioServiceReceiver audioReceiver;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * When true, the next refreshListAdapter with a bound service may start track 0. That check
	 * clears it, so it acts once.
	 */
	boolean needsListRefresh;
	private TextView trackTitleView;
	SeekBar seekBar;
	private TextView totalTimeView;
	TextView currentTimeView;

	/**
	 * The same connection object is passed to every bindService call and to unbindService in
	 * onStop.
	 */
	private ServiceConnection audioConnection = new PrimaryServiceConnection(this);
	private ServiceConnection secondaryConnection = new SecondaryCacheConnection(this);

	/**
	 * Null until a menu with a refresh item exists; the spinner methods then only record
	 * progressPending.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Records a spinner request made before the menu existed. onCreateOptionsMenu replays it, and
	 * it is saved across rotation.
	 */
	private boolean progressPending;
	
	private RefreshCacheStateTask refreshTask; 

	/**
	 * Created with the activity, so posted runnables run on the thread that built it; track-info
	 * results are handed back through it.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * Last text given to setTrackTitle, kept even when the title view is missing. It is compared
	 * with the no-track string and saved across rotation.
	 */
	String statusText;
	/**
	 * Added to a list row to get a playlist index and subtracted when scrolling to a track. It
	 * stays 0 here, so row 3 is playlist item 3.
	 */
	private int playlistOffset;
	/**
	 * Saved across rotation; when it is set, onCreate reloads the playlist with a maximum age of
	 * 0.
	 */
	boolean showingTrackInfo;
	/**
	 * Started only when the service is paused; stopped on the other states and in onStop.
	 */
	ProgressTimer progressTicker = new ProgressTimer(new SecondaryBlinkTask(this));
    /**
     * Posted on the seek bar to run one second later whenever refreshSeekBar finds the service
     * playing.
     */
    Runnable progressRunnable = new SecondaryProgressUpdater(this);

    /**
     * Text shown by the track-info dialog. applyTrackMetadata fills these fields and
     * onSaveInstanceState keeps them, so the dialog can be refilled after rotation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the dialog text; it is saved only while the dialog is showing.
     */
    int trackInfoScrollY;

    /**
     * Item whose details are being fetched. It is saved as a parcelable, so a fetch under way is
     * noticed after rotation, and it is cleared when results are posted or the activity is
     * destroyed.
     */
    AudioItem pendingItem;
    
    TrackInfoTask activeTask;

	/**
	 * A live stream whose uri equals this value gets empty metadata without a fetch; the value is
	 * saved across rotation under LastBad7Html.
	 */
	volatile String lastBadHtml;

    private boolean shareMenuEnabled = true;
    /**
     * Decides whether the options menu gets a share action provider or loses its share item.
     */
    private boolean shareActionEnabled = true;

    private int displayRotation = -1;

    boolean deferredFlag = false;

	/**
	 * Scroll state from onRestoreInstanceState. onResume applies it once and then drops it.
	 */
	private Parcelable listState;

	/**
	 * Content view of the track-info dialog, inflated in onCreateDialog and filled in
	 * onPrepareDialog.
	 */
	private View trackInfoView;
	
    private ImageView backgroundImage;

	/**
	 * When null, the cache actions send intents to AudioCacheService instead of calling it.
	 */
	AudioCacheService cacheService;
	boolean cacheReady;
	PlaylistFile backgroundTask;

	private Audio95539$SetRingtoneReceiver ringtoneReceiver;

    /**
     * Dialog ids passed to showDialog; onCreateDialog and onPrepareDialog switch on them.
     */
    private final static int DIALOG_ABOUT = 0;
    final static int TRACK_INFO_DIALOG_ID = 2;
    final static int GETTING_TRACK_INFO_PROGRESS_DIALOG_ID = 3;
	
	/**
	 * Stores the first visible row and its pixel offset from the top, so refreshListAdapter can
	 * restore the scroll. With no child views the offset is 0. When a playlist exists, its player
	 * state and current index are stored too. Called on every pause and before a manual refresh.
	 */
	private void saveListPosition() {
		
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null) {			
			
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				
				if (playlist != null) {
					
					editor.putString("playerState", 
							playlist.getPlayerState().name());

					editor.putInt("currentTrack", 
							playlist.getCurrentIndex());
				}
		        
				// commit writes synchronously; its boolean result is ignored.
				editor.commit();
			}
		}
	}

    /**
     * True for a non-null string that differs from lastBadHtml; null never counts as new.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }
    
    /**
     * Playlists are matched with isSameAs, not by reference; the result is false whenever the
     * service or the playlist is missing.
     */
    final boolean isPlayingFromPlaylist() {
    	return (playbackService != null && playlist != null
    			&& playlist.isSameAs(playbackService.getPlaylist()));
    }

    /**
     * Builds share text for one item. The title comes first, then whichever of artist, album and
     * year are non-empty, in parentheses and joined by comma and space; the uri follows when the
     * item shows it. Example: title Song, no artist, album A and year 1999 give Song (A, 1999).
     * With no title the uri alone is used, and with neither the text is empty before it is passed
     * through the listening_to format string.
     */
    private String buildNowPlayingText(AudioItem item) {

        String text;
        if (item != null) {

            text = item.getTitle();
            if (text != null && text.length() > 0) {

                final String artist = item.getArtist();
                final String album = item.getAlbum();
                final String year = item.getYear();
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;

                if (hasArtist || hasAlbum || hasYear) {

                    String details = text + " (";
                    if (hasArtist) {

                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasAlbum) {

                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {

                        details = details + year;
                    }
                    text = details + ")";
                }

                // A title was found on this path, so the space always goes in before the uri.
                if (item.showsUri()) {

                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + item.getUri();
                }
            } else {

                final String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            }
        } else {

            text = "";
        }

        return getString(R.string.listening_to, text);
    }

    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the position is
     * valid, the item is not a live stream and, for a ringtone, that the device has telephony.
     * Each failed check shows a long toast. Only after all of them pass is SetRingtoneService
     * started with the item, its folder and the type.
     */
    private void setRingtone(int position, int type) {

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            if (playlist != null) {

                final AudioItem item;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                } else {
                    item = null;
                }

                if (item != null) {

                    if (item.getType().isLiveStream()) {

                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, ringtoneTypeLabel(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!isPhoneSupported() && type == RingtoneManager.TYPE_RINGTONE) {

                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {

                        final Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.weldenia.fayrouz2016.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.weldenia.fayrouz2016.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.weldenia.fayrouz2016.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {

                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {

                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {

            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, ringtoneTypeLabel(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager to load Audio95539_playlist.json, passing maxAgeMillis as the maximum age.
     * onCreate passes 86400000 (24 × 60 × 60 × 1000, one day) normally and 0 when recovering. The
     * reply arrives at the playlist receiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis) {

        final Intent intent = new Intent("com.weldenia.fayrouz2016.Audio95539.PlaylistManager.action.LOAD", 
                null, this, Audio95539_PlaylistManager.class);
        intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", 
            "Audio95539_playlist.json");
        intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }
       
    /**
     * Creates the PlaylistAdapter on first use and afterwards only swaps its playlist. It then
     * restores the scroll that saveListPosition stored, or row 0 at offset 0 when none was stored.
     * With needsListRefresh set and a service bound, it starts track 0 when the service is
     * stopped, or paused on another playlist. A null list view skips everything.
     */
    private void refreshListAdapter(ListView listView) {

        if (listView != null) {

    		if (getListAdapter() == null) {

    			setListAdapter(new PlaylistAdapter(this, 
                    	playlist, R.layout.audio_list_row_audio95539));
    		} else {

    			PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
    			if (playlistAdapter != null) {
    				playlistAdapter.setPlaylist(playlist);
    			}
    		}

	        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
	        if (preferences != null) {
	        	
	        	int index = preferences.getInt("listIndex", 0);	
	        	int top = preferences.getInt("listTop", 0);
	        	
	        	getListView().setSelectionFromTop(index, top);
	        }
    		
            if (needsListRefresh && playlist != null && playbackService != null) {
            		
	            final boolean alreadyPlayingPlaylist = 
	            		playlist.isSameAs(
	            				playbackService.getPlaylist());
	                
	            if (playbackService.isStopped() || 
	            	(playbackService.isPaused() && !alreadyPlayingPlaylist)) {
	            	
	            	playTrackAt(0);
	            }

            	needsListRefresh = false;
            }
        }
    }

    /**
     * These static helpers let the receiver classes, which are separate classes in the package,
     * reach private members of the activity.
     */
    static void refreshList(Audio95539 activity, ListView listView) {
        activity.refreshListAdapter(listView);
    }

    /**
     * Fills the dialog fields for item. Real metadata must be non-null and not the shared empty
     * instance, which is compared by reference. It adds the song title under the item title after
     * a blank line and builds a stream block: online when the status is non-zero, current and
     * unique listeners, peak, maximum and bitrate, one per line. Otherwise only the item title is
     * used and the stream block is empty. Artist, album and year are always cleared, so
     * onPrepareDialog hides those rows.
     */
    static void applyTrackMetadata(Audio95539 activity, AudioItem item, TrackMetadata metadata) {

        if (metadata != null && metadata != TrackMetadata.empty()) {

            final String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {

                activity.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {

                activity.trackInfoTitle = item.getTitle();
            }

            activity.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStreamStatus() != 0
                            ? activity.getString(R.string.metadata_status_online)
                            : activity.getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(activity.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners())))
                    .append(newline)
                    .append(activity.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners())))
                    .append(newline)
                    .append(activity.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners())))
                    .append(newline)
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
     * Clears the task and item first, so onSaveInstanceState no longer records a fetch in
     * progress, then posts the results to the UI thread.
     */
    private void postTrackInfo(AudioItem item, TrackMetadata metadata) {

        activeTask = null;
        pendingItem = null;

        if (uiHandler != null) {

            uiHandler.post(new PrimaryTrackStarter(this, item, metadata));
        }
    }

    // Debug hooks with fixed results.
    static boolean traceSeekBarRefresh() {
        return true;
    }

    static boolean traceMissingSeekBar() {
        return false;
    }

    static boolean traceNowPlayingText() {
        return true;
    }

    static boolean traceCacheState() {
        return false;
    }

    /**
     * True only when a cache service is present, the uri is non-empty and the file the cache maps
     * it to exists. A null or empty uri returns false without asking the cache.
     */
    static boolean isCached(Audio95539 activity, String uri) {
        return activity.cacheService != null && uri != null && uri.length() > 0
                && new File(activity.cacheService.getFilePath(uri)).exists();
    }

    /**
     * Marks position as current, takes the row's item from the adapter and, when a service is
     * bound, hands over the playlist, turns auto-start off and sends the play action with the
     * index.
     */
    private void playTrackAt(int position) {

        if (playlist != null) {
            
            playlist.setCurrentIndex(position);
        }

        final AudioItem item =
            (AudioItem)getListAdapter().getItem(position);
        if (item != null && playbackService != null) {

	        playbackService.setPlaylist(playlist);
	        playbackService.refresh();
	        playbackService.setAutoStart(false);

	        final Class<? extends AudioService> playbackServiceClass = 
	        		playbackService.getClass();
	        final Intent intent = new Intent(playbackService.getPlayAction(),
	            null, this, playbackServiceClass);
	        intent.putExtra("com.weldenia.fayrouz2016.extra.TRACK_INDEX", position);
            startService(intent);

            // track title view is looked up again later
            trackTitleView = null;

            // When the service is not yet bound, the same play intent is used to bind, and
            // serviceBindRequested stops onStart from binding again. When it is bound, the seek
            // bar is refreshed at once.
            if (!serviceBound) {

                serviceBindRequested = true;
                bindService(intent, audioConnection, 
                        Context.BIND_AUTO_CREATE);                    
            } else {

                 // make sure seek bar refreshes periodically
                 refreshSeekBar(); 
            }
        }
    }

    static void deliverTrackInfo(Audio95539 activity, AudioItem item, TrackMetadata metadata) {
        activity.postTrackInfo(item, metadata);
    }

    /**
     * Makes playlist follow the service. If the service list differs by matches but isSameAs
     * holds, the current index comes from the service. That is its own index while it still points
     * at its current item; otherwise the current item is found in playlist by item, then by uri.
     * Example: service index 2 while its current item sits at 5 in playlist gives 5. A -1 or
     * out-of-range index leaves the current index unchanged. The service state is then copied in,
     * and the service receives playlist and is refreshed.
     */
    static void syncPlaylistWithService(Audio95539 activity, Playlist playlist) {

        if (activity.playbackService != null && playlist != null) {

            final Playlist servicePlaylist = activity.playbackService.getPlaylist();
            if (servicePlaylist != null) {

                Playlist.beginSync();

                if (!servicePlaylist.matches(activity.playlist)) {

                    // Different playlists altogether end the method before the service is handed
                    // anything.
                    if (!servicePlaylist.isSameAs(playlist)) {
                        return;
                    }

                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(index),
                            activity.playbackService.getCurrentItem())) {

                        final AudioItem currentItem = activity.playbackService.getCurrentItem();
                        if (currentItem != null) {

                            index = playlist.indexOf(currentItem);
                            if (index == -1) {
                                index = playlist.indexOfUri(currentItem.getUri());
                            }
                        } else {

                            index = -1;
                        }
                    }

                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }

                playlist.setPlayerState(activity.playbackService.getState());
            }

            activity.playbackService.setPlaylist(playlist);
            activity.playbackService.refresh();
        }
    }

    static void setPlayPauseVisibility(Audio95539 activity, boolean playing) {
        activity.updatePlayPauseVisibility(playing);
    }

    static boolean checkNewHtml(Audio95539 activity, String html) {
        return activity.isNewHtml(html);
    }

    /**
     * Each clear helper resets one field and returns the value it stored: 0, null or false.
     */
    static int resetTrackInfoScroll(Audio95539 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    static AudioItem clearPendingItem(Audio95539 activity) {
        activity.pendingItem = null;
        return null;
    }

    static TrackInfoTask clearActiveTask(Audio95539 activity) {
        activity.activeTask = null;
        return null;
    }

    /**
     * Does nothing until currentTimeView has been looked up, even while the ticker runs; otherwise
     * it stops the ticker and leaves the time label visible.
     */
    static void stopProgressTicker(Audio95539 activity) {

        if (activity.progressTicker != null && activity.currentTimeView != null) {

            activity.progressTicker.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks the seek bar up when needed, so this works before refreshSeekBar has run; the time
     * label is reset either way.
     */
    static void resetSeekBar(Audio95539 activity) {

        if (activity.seekBar == null) {

            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
        }

        if (activity.seekBar != null) {

            activity.seekBar.setProgress(0);
        }

        activity.setCurrentTime("0:00");
    }

    static void startProgressTicker(Audio95539 activity) {

        if (activity.progressTicker != null) {

            activity.progressTicker.start();
        }
    }

    /**
     * The icons follow the stored preferences, not the playlist.
     */
    static void updateModeIcons(Audio95539 activity) {

        activity.updateShuffleIcon(activity.getShuffleMode());
        activity.updateRepeatIcon(activity.getRepeatMode());
    }

    static void playFirstTrack(Audio95539 activity) {
        activity.playTrackAt(0);
    }

    static boolean clearNeedsListRefresh(Audio95539 activity) {
        activity.needsListRefresh = false;
        return false;
    }

    static PlaylistFile clearBackgroundTask(Audio95539 activity) {
        activity.backgroundTask = null;
        return null;
    }

    // The auto-start value the service connection hands to the service: off, as before every
    // command this screen sends.
    boolean getPrefs() {
        return false;
    }

    // The cache service went away, so the task that syncs the rows with it stops.
    void lockSwipePanel() {
        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }
    }

    /**
     * Row plus playlistOffset gives the playlist index. A negative index plays nothing, but super
     * is still called.
     */
    @Override
    protected void onListItemClick(ListView listView,
    		View view, int position, long id) {
    	
		final int realPosition =
			position + playlistOffset;
		
		if (realPosition >= 0) {
			
			playTrackAt(realPosition);
		}

		super.onListItemClick(listView, view, position, id);
    }

    /**
     * statusText is updated even when the view cannot be found, so the text is still saved and
     * compared. The view is looked up once and cached. onStop and playTrackAt clear the cache, so
     * the next call looks it up again.
     */
    final void setTrackTitle(String text) {

    	statusText = text;
    	
    	if (trackTitleView == null) {
    		
	        trackTitleView = 
	            (TextView)findViewById(R.id.track_title);
    	}
    	
        if (trackTitleView != null) {
        	
            trackTitleView.setText(text);
        }
    }

    /**
     * Uses the same lazy, cached lookup as setTrackTitle; a missing view makes the call do
     * nothing.
     */
    private void setTotalTime(String time) {

    	if (totalTimeView == null) {
    		
	        totalTimeView =
	            ((TextView)findViewById(R.id.time_total)); 
    	}
    
    	if (totalTimeView != null) {
    		
    		totalTimeView.setText(time);
    	}
    }
    
    final void setCurrentTime(String time) {
    	
        if (currentTimeView == null) {
        	
        	currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        
        if (currentTimeView != null) { 
        	
        	currentTimeView.setText(time);
        }
	}

    /**
     * Maps the three RingtoneManager types to labels for toasts; any other type throws
     * IllegalArgumentException, and setRingtone is only called with these three.
     */
    private String ringtoneTypeLabel(int type) {

        String label;
        switch (type) {

            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return label;
    }
    
    /**
     * Builds a playlist for the folder with the current modes but without the resource arrays,
     * which go to the manager instead. It starts the manager's EXPAND action with the file name,
     * asks it to save afterwards and shows the spinner until the result arrives. A null build
     * shows a toast and refreshes the list with the existing playlist.
     */
    final void expandPlaylist() {
    	
        final Intent intent = new Intent("com.weldenia.fayrouz2016.Audio95539.PlaylistManager.action.EXPAND", 
                null, getApplicationContext(), Audio95539_PlaylistManager.class);
    
        final Playlist playlist = 
                new PlaylistExpander(this)
        			.setFolder("Audio95539/playlist_527367_499528_95539")
        			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
        			.setPlayOrder(getShuffleMode())
        			.setRepeatMode(getRepeatMode())
        			.setOwner(getClass().getName())
        			.build();
    
        if (playlist != null) {
            
            // The receiver reads the result back through getCurrentPlaylist, so the manager holds
            // this playlist before the service starts.
            Audio95539_PlaylistManager.setCurrentPlaylist(playlist);
            		
        	intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILES_RES_ID",
        			R.array.Audio95539_track_files);
        	intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.TITLES_RES_ID",
        			R.array.Audio95539_track_titles);
        	intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
        			R.array.Audio95539_track_descriptions);
        	intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.TRACK_TYPES_RES_ID",
        			R.array.Audio95539_track_types);
        	intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", 
                    "Audio95539_playlist.json");
            intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            showRefreshSpinner();
        } else {
        	
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            
            refreshListAdapter(getListView());
        }
        
	}
	
	/**
	 * Publishes the current playlist to the manager before asking it to write
	 * Audio95539_playlist.json; this runs after a load and from onStop.
	 */
	final void savePlaylistToFile() {

		// save playlist to file in case we need to
		// restore it later
		final Intent intent = new Intent("com.weldenia.fayrouz2016.Audio95539.PlaylistManager.action.SAVE", 
				null, this, Audio95539_PlaylistManager.class);
		intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", 
    			"Audio95539_playlist.json");
		Audio95539_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * A missing telephony service counts as supported; only a device reporting PHONE_TYPE_NONE is
	 * treated as unable to take a ringtone.
	 */
	private boolean isPhoneSupported() {

		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		
		return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

    @Override
    public void onBackPressed() {

        ActivityTracker.onBackPressed(this);

        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {

        if (view != null) {

            final int id = view.getId();
            if (id == R.id.play) {

                if (playbackService != null) {

                    // Play hands the playlist over first, so the service plays this list even if
                    // it held another, starting at the current index (0 without a playlist).
                    playbackService.setPlaylist(playlist);
                    playbackService.refresh();

                    final Intent intent = new Intent(playbackService.getPlayAction(),
                            null, this, playbackService.getClass());
                    intent.putExtra("com.weldenia.fayrouz2016.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.weldenia.fayrouz2016.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {

                if (playbackService != null) {

                    startService(new Intent(playbackService.getPauseAction(),
                            null, this, playbackService.getClass()));
                }
            } else if (id == R.id.stop) {

                if (playbackService != null) {

                    startService(new Intent(playbackService.getStopAction(),
                            null, this, playbackService.getClass()));
                }
            } else if (id == R.id.prev) {

                // isPlayingFromPlaylist guarantees a non-null service here. Otherwise previous and
                // next only move the playlist's own current index and redraw the rows, or show a
                // toast when there is no playlist.
                if (isPlayingFromPlaylist()) {

                    startService(new Intent(playbackService.getRewindAction(),
                            null, this, playbackService.getClass()));
                } else if (playlist != null) {

                    playlist.moveToPrevious();

                    final BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                    if (listAdapter != null) {

                        listAdapter.notifyDataSetChanged();
                    }
                } else {

                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {

                if (isPlayingFromPlaylist()) {

                    startService(new Intent(playbackService.getSkipAction(),
                            null, this, playbackService.getClass()));
                } else if (playlist != null) {

                    playlist.moveToNext(AdvanceReason.MANUAL);

                    final BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                    if (listAdapter != null) {

                        listAdapter.notifyDataSetChanged();
                    }
                } else {

                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {

                // Shuffle toggles between the two orders. The repeat box cycles OFF to ONE_TRACK
                // to ALL_TRACKS and back to OFF, each step with a toast.
                if (getShuffleMode() == PlayOrder.SEQUENTIAL) {

                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {

                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {

                final RepeatMode repeatMode = getRepeatMode();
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

                    default:
                        break;
                }
            }
        }
    }

    /**
     * The group id picks the action and the item id is the list row, so the playlist index is row
     * plus playlistOffset. Groups 1 to 3 set a sound of that type, 4 shares the item, and 6 opens
     * the info progress dialog. Groups 11 and 12 download with and without autoplay, 13 cancels a
     * download, and 14 and 15 play. Groups 16 to 18 pause, stop or rewind, and 19 deletes the
     * cached copy. An item id of -1 goes to super.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {

        final int itemId = item.getItemId();
        if (itemId == -1) {

            return super.onContextItemSelected(item);
        }

        final int position = playlistOffset + itemId;
        switch (item.getGroupId()) {

            case 1:
                if (ringtoneMenuEnabled) {
                    setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (notificationMenuEnabled) {
                    setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (alarmMenuEnabled) {
                    setRingtone(position, RingtoneManager.TYPE_ALARM);
                }
                break;

            case 4:
                if (shareMenuEnabled) {

                    Intent intent;
                    if (playlist != null) {

                        final AudioItem selected = playlist.getItem(position);
                        if (selected != null) {

                            final String nowPlaying = buildNowPlayingText(selected);
                            final String text = (nowPlaying.length() == 0)
                                    ? getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeId))
                                    : nowPlaying;
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {

                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                    } else {

                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        intent = null;
                    }

                    if (intent != null) {

                        startActivity(intent);
                    }
                }
                break;

            case 6:
                if (playlist != null) {

                    final AudioItem selected = playlist.getItem(position);
                    if (selected != null) {

                        selected.getType().isLiveStream();
                        // onPrepareDialog reads pendingItem, so it is set before showDialog.
                        pendingItem = selected;
                        showDialog(GETTING_TRACK_INFO_PROGRESS_DIALOG_ID);
                    }
                }
                break;

            case 11:
                if (playlist != null) {

                    final AudioItem selected = playlist.getItem(position);
                    // Only cacheable, non-live items are downloaded. Without a cache service, the
                    // request goes to AudioCacheService as an intent carrying the same autoplay
                    // choice.
                    if (selected != null && selected.isCacheable() && !selected.getType().isLiveStream()) {

                        if (cacheService != null) {

                            cacheService.download(selected.getUri(), false, true);
                        } else {

                            final Intent intent = new Intent("com.weldenia.fayrouz2016.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.weldenia.fayrouz2016.extra.FROM_URI", selected.getUri());
                            intent.putExtra("com.weldenia.fayrouz2016.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;

            case 12:
                if (playlist != null) {

                    final AudioItem selected = playlist.getItem(position);
                    if (selected != null && selected.isCacheable() && !selected.getType().isLiveStream()) {

                        if (cacheService != null) {

                            cacheService.download(selected.getUri(), false, false);
                        } else {

                            final Intent intent = new Intent("com.weldenia.fayrouz2016.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.weldenia.fayrouz2016.extra.FROM_URI", selected.getUri());
                            intent.putExtra("com.weldenia.fayrouz2016.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;

            case 13:
                if (playlist != null && cacheService != null) {

                    final AudioItem selected = playlist.getItem(position);
                    if (selected != null) {

                        cacheService.cancelDownload(selected.getUri());
                    }
                }
                break;

            case 14:
                playTrackAt(position);
                break;

            case 15:
                playTrackAt(position);
                break;

            case 16:
                // Pause and stop act only on the row that is current in the playlist the service
                // is playing; other rows do nothing.
                if (playbackService != null && playlist != null
                        && playlist.isSameAs(playbackService.getPlaylist()) && playlist.isCurrentIndex(position)) {

                    playbackService.refresh();
                    playbackService.setAutoStart(false);
                    startService(new Intent(playbackService.getPauseAction(),
                            null, this, playbackService.getClass()));
                }
                break;

            case 17:
                if (playbackService != null && playlist != null
                        && playlist.isSameAs(playbackService.getPlaylist()) && playlist.isCurrentIndex(position)) {

                    playbackService.refresh();
                    playbackService.setAutoStart(false);
                    startService(new Intent(playbackService.getStopAction(),
                            null, this, playbackService.getClass()));
                }
                break;

            // For the playing row the service seeks to 0 and any cached progress is zeroed. For
            // another row only the cached progress is zeroed, which needs the cache service. Rows
            // are redrawn only when something changed.
            case 18:
                if (playbackService != null && playlist != null) {

                    boolean changed;
                    if (playlist.isSameAs(playbackService.getPlaylist()) && playlist.isCurrentIndex(position)) {

                        playbackService.refresh();
                        playbackService.setAutoStart(false);
                        playbackService.seekTo(0);

                        if (cacheService != null) {

                            cacheService.setProgress(playlist.getUri(position), 0);
                        }
                        changed = true;
                    } else if (cacheService != null) {

                        cacheService.setProgress(playlist.getUri(position), 0);
                        changed = true;
                    } else {

                        changed = false;
                    }

                    if (changed) {

                        final BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                        if (listAdapter != null) {

                            listAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case 19:
                if (playlist != null) {

                    final AudioItem selected = playlist.getItem(position);
                    if (selected != null) {

                        if (cacheService != null) {

                            cacheService.deleteItem(selected.getUri());
                        } else {

                            final Intent intent = new Intent("com.weldenia.fayrouz2016.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.weldenia.fayrouz2016.extra.FROM_URI", selected.getUri());
                            startService(intent);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }

        // Handled groups return true even when their flag or a null check skipped the action.
        return true;
    }
	
    /**
     * Wires the controls and restores the saved dialog and title state, then chooses how the
     * playlist arrives. If the manager is idle and the arrays describe an expandable playlist, it
     * is loaded from file and shown when PLAYLIST_LOADED arrives. Otherwise it is built in place
     * from the arrays and shown at once. If the manager is busy, a fresh start only recomputes the
     * flags, and the spinner shows while an expansion runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        
        final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
        	
	        stub.setLayoutResource(R.layout.music_controls);

	        // With NO_ID the inflated root keeps the id from its own layout.
	        stub.setInflatedId(View.NO_ID);
	        final View inflated = stub.inflate();
	        if (inflated == null) {
	        	
	        	stub.setVisibility(View.GONE);
	        } else {

	            final TextView trackTitle =
	                (TextView)inflated.findViewById(R.id.track_title);
	            if (trackTitle != null) {
		        	
		        	try {
		        		
						// If the color string cannot be parsed, the title keeps its default color.
						trackTitle.setTextColor(
								ColorParser.parse("#bebebe"));	
					} catch (IllegalArgumentException e) {
					}
	            }
	        }
        }
        
        // The buttons are looked up lazily and cached; updatePlayPauseVisibility reuses the same
        // fields.
        if (playButton == null) {
    		
	        playButton =
	            (ImageButton)findViewById(R.id.play);
    	}
    	
    	if (playButton != null) {
    		
            playButton.setOnClickListener(this);
    	}

    	if (pauseButton == null) {
    		
	        pauseButton =
	            (ImageButton)findViewById(R.id.pause);
    	}
    	
    	if (pauseButton != null) {
    		
            pauseButton.setOnClickListener(this);
    	}

        final ImageButton prevTrackButton =
            (ImageButton)findViewById(R.id.prev);
        if (prevTrackButton != null) {

            prevTrackButton.setOnClickListener(this);
        }

        final ImageButton nextTrackButton =
            (ImageButton)findViewById(R.id.next);
        if (nextTrackButton != null) {

        	nextTrackButton.setOnClickListener(this);
        }
        
        final View shuffleBox =
            findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {

        	shuffleBox.setOnClickListener(this);
        }
        
        final View repeatBox =
            findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {

        	repeatBox.setOnClickListener(this);
        }
        
        // Resolved only once per activity instance.
        if (themeId == -1) {
            themeId = ActivityHelper.getThemeId(this);
		}

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			
			ActivityHelper.setupActionBar(actionBar, false,
					themeHelper.shouldUseHomeAsUp(Audio95539.this, "classic"));
			
			ActivityHelper.applyTheme(Audio95539.this, actionBar, 
					themeId);    				
		}

	    final ListView listView = getListView();
	    
	    registerForContextMenu(listView);

	    this.backgroundImage = (ImageView) findViewById(R.id.background_image);
	    if (backgroundImage != null) {
	        
	    	ImageLoader.loadImage(backgroundImage, getResources(),
	    			R.drawable.audio95539_background_image);
	    }

	    // see if we're recovering after screen rotation, etc.
	    boolean gettingTrackInfo = false;
        if (savedInstanceState != null) {
        	
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
                        
            this.lastBadHtml =
			    savedInstanceState.getString("LastBad7Html");
			
			final String msg = "got mLastBad7Html: " + lastBadHtml;
			
			final AudioItem item = (AudioItem)
					savedInstanceState.getParcelable("GettingTrackInfo");
			if (item != null) {
				
                this.pendingItem = item;
                
                // A fetch under way at save time means recovery, so the playlist is reloaded with
                // a maximum age of 0.
                gettingTrackInfo = true;
			}

            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            // The saved title is shown again before any broadcast arrives.
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            
            this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        

	    needsListRefresh = false;

	    // A manager job already under way will broadcast its own result, so no second load is
	    // started.
	    if (!Audio95539_PlaylistManager.isLoadingOrExpanding(this)) {
	    	
	        playlistExpandable = 
	        		Playlist.isExpandable(this, 
	        				R.array.Audio95539_track_types,
	        				R.array.Audio95539_track_files);
	        if (playlistExpandable) {
	        	
	        	needsRefresh = true;
	        	
		        if (!showingTrackInfo && !gettingTrackInfo) {
		        	
		            // use default refresh behavior (playlist < 1 day old, no reload) 
		        	loadPlaylist(86400000L);
		        } else {
		        	
		        	// reload playlist as we're recovering
		            loadPlaylist(0L);            
		        }
	        } else {

	            final Playlist playlist =
	                    new PlaylistExpander(this)
	                	.setFolder("Audio95539/playlist_527367_499528_95539")
	                	.setResources(this, 
	                			R.array.Audio95539_track_files,
	                			R.array.Audio95539_track_titles,
	                			R.array.Audio95539_track_descriptions,
	                			R.array.Audio95539_track_types)
	                	.setLoadMode(PlaylistLoadMode.AUTOMATIC)
	                	.setPlayOrder(getShuffleMode())
	                	.setRepeatMode(getRepeatMode())
	                	.setOwner(getClass().getName())
	                	.build();
	
	            this.playlist = playlist;
	            refreshListAdapter(listView);
	        }
	    } else {
	    	
	        // Only a fresh start recomputes the flags; after rotation the saved values stay.
	        if (savedInstanceState == null) {
	        	
		        this.playlistExpandable = 
		        		Playlist.isExpandable(this, 
		        				R.array.Audio95539_track_types,
		        				R.array.Audio95539_track_files);
		        this.needsRefresh = this.playlistExpandable;
	        }
	        
	        if (Audio95539_PlaylistManager.isExpanding(this)) {
	        
	        	showRefreshSpinner();
	        }	        
	    }
	    
		// Hardware volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC); 

        ActivityTracker.attach(this,
        		(LinearLayout)findViewById(R.id.contentLayout));

		ActivityHelper2.init(this);

		final Display display =
		    ((WindowManager)getSystemService(
		        Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {

		    displayRotation =
			display.getRotation();
		}
    }

    /**
     * Entries are added only for a valid playlist index, and each uses the list row as its item
     * id, so onContextItemSelected adds playlistOffset again. A null item still gets the sound and
     * share entries but no info entry. The ringtone entry also needs telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, view, menuInfo);

        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        final int position = info.position + playlistOffset;
        if (playlist != null && playlist.isValidIndex(position)) {

            final AudioItem item = playlist.getItem(position);
            if (item != null) {

                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {

                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneMenuEnabled && isPhoneSupported()) {

                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationMenuEnabled) {

                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmMenuEnabled) {

                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareMenuEnabled) {

                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

	/**
	 * Share text is fixed when the menu is built, from the current track at that moment. The
	 * refresh item is kept only when needsRefresh is set, and a spinner requested earlier is shown
	 * then.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

    	final MenuInflater inflater =
		    getSupportMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);

     	if (shareActionEnabled) {
        	final MenuItem shareItem =
        		menu.findItem(R.id.share);
        	if (shareItem != null) {
        		final ShareActionProvider actionProvider =
        			(ShareActionProvider)shareItem.getActionProvider();
        		if (actionProvider != null) {
        			actionProvider.setShareHistoryFileName("share_history.xml");
        			final Intent shareIntent = createShareIntent();
        			actionProvider.setShareIntent(shareIntent);
        		}
        	}
        } else {
         	menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

		if (needsRefresh) {
			
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshSpinner();
			}
		} else {
			
			refreshMenuItem = null;			
			
			menu.removeItem(R.id.refresh);
		}

        return super.onCreateOptionsMenu(menu);
    }

	/**
	 * With a refresh item, its view becomes the indeterminate progress layout; without one, the
	 * request is remembered for onCreateOptionsMenu.
	 */
	private void showRefreshSpinner() {		
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}	

	@Override
    protected void onActivityResult(
    		int requestCode, int resultCode, Intent data) {
    	
    	super.onActivityResult(requestCode, resultCode,	data);
    }

    /**
     * The scroll state is applied later, in onResume, which runs after this.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
        
        listState = savedInstanceState.getParcelable("listState");    	
    }

    /**
     * Reads PLAYLIST_MODE from the shared AudioActivity preferences, defaulting to SEQUENTIAL when
     * the key is missing. A stored name with no matching constant makes valueOf throw. The
     * playlist, service and SEQUENTIAL fallbacks apply only when no preferences object is
     * returned.
     */
    final PlayOrder getShuffleMode() {

    	PlayOrder playOrder = null;
        
        final SharedPreferences settings =
	    	getSharedPreferences("com.weldenia.fayrouz2016.AudioActivity", MODE_PRIVATE);
    	        
        if (settings != null) {
        	
        	playOrder = PlayOrder.valueOf(
        			settings.getString("PLAYLIST_MODE", 
        					PlayOrder.SEQUENTIAL.name()));        	
        }

        if (playOrder == null) {
        	
        	if (playlist != null) {
        		
        		playOrder = playlist.getPlayOrder();
        	} else if (playbackService != null) {
        		
        		playOrder = playbackService.getPlayOrder();
        	} else {
        		
        		playOrder = PlayOrder.SEQUENTIAL;
        	}
        }

        return playOrder;
    }

    /**
     * Same rules as getShuffleMode, using the REPEAT_MODE key and defaulting to OFF.
     */
    final RepeatMode getRepeatMode() {

    	RepeatMode repeatMode = null;        	
        
		final SharedPreferences settings =
			getSharedPreferences("com.weldenia.fayrouz2016.AudioActivity", MODE_PRIVATE);
		        
		if (settings != null) {
        	
			repeatMode = RepeatMode.valueOf(settings.getString(
					"REPEAT_MODE", 
					RepeatMode.OFF.name()));
		}

    	if (repeatMode == null) {
    		
	        if (playlist != null) {
	        	
	        	repeatMode = playlist.getRepeatMode();
	        } else if (playbackService != null) {

	        	repeatMode = playbackService.getRepeatMode();
	        } else {
	        	
	        	repeatMode = RepeatMode.OFF;
	        }
    	}
    	
        return repeatMode;
    }

	/**
	 * Looks the seek bar up on every call and enables it only while the service plays this
	 * playlist. With a loaded track, the maximum becomes the duration and the progress and labels
	 * show position and duration, each 0:00 when the service reports -1. While playing,
	 * progressRunnable is posted for one second later. It also installs the seek listener and
	 * syncs the play and pause buttons.
	 */
	final void refreshSeekBar() {

    	seekBar =
            (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {

        	if (playbackService != null && 
        		 isPlayingFromPlaylist()) {
        		
                seekBar.setEnabled(true);

        		if (playbackService.hasTrack()) { 

		            // set maximum value for seek bar (this is called
		            // when track has started playing or prepared)
		            seekBar.setMax(playbackService.getDuration());
		           
		            // The title is filled from the service only while the view is not cached, as
		            // after playTrackAt or onStop cleared it.
		            if (trackTitleView == null) {
		            	
		                // track title not shown yet
		                setTrackTitle(playbackService.getNowPlayingText());
		            }

		        	final int position =
	        			playbackService.getPosition();
	            	if (position != -1) {
	
	    	            seekBar.setProgress(position);	            	
	    	            setCurrentTime(TimeFormatter.format(position));
	            	} else {
	
	    	            seekBar.setProgress(0);
	    	            setCurrentTime("0:00");	    	        	
	            	}
	
		            final int duration = 
		            	playbackService.getDuration();
		            if (duration != -1) {		            
	
		    	        setTotalTime(TimeFormatter.format(duration));		            	
		            } else {
		            
    	                setTotalTime("0:00");	            	
		            }
		    	    
		            if (playbackService.isPlaying()) {
	        
		    		    seekBar.postDelayed(
		    			    progressRunnable, 1000L);
		            }
		        } else {
		            
	                seekBar.setProgress(0);	            		
		        }
		
		        seekBar.setOnSeekBarChangeListener(
			        new PrimarySeekListener(this));
	
		        updatePlayPauseVisibility(
			        playbackService.isPlaying());
		    } else {
		            
                seekBar.setEnabled(false);	            		
			}
        }
    }

    /**
     * Only one of play and pause is visible. Pause shows only when playing is true and the service
     * plays this playlist, so a service playing another list still shows play here.
     */
    private void updatePlayPauseVisibility(boolean playing) {

    	final boolean showPause =
    		(playing && isPlayingFromPlaylist());

    	if (playButton == null) {
    		
	        playButton =
	            (ImageButton)findViewById(R.id.play);    		
    	}
    	
    	if (playButton != null) {
    		
            playButton.setVisibility(
            	(showPause) ? View.GONE : View.VISIBLE);
    	}

    	if (pauseButton == null) {
    		
	        pauseButton =
	            (ImageButton)findViewById(R.id.pause);
    	}
    	
    	if (pauseButton != null) {
    		
            pauseButton.setVisibility(
            	(showPause) ? View.VISIBLE : View.GONE);
    	}
    }
    
	/**
	 * progressPending is always cleared, so a spinner requested before the menu existed is dropped
	 * too.
	 */
	final void hideRefreshSpinner() {		

        if (refreshMenuItem != null) {
        	
        	refreshMenuItem.setActionView(null);
        }

        progressPending = false;
	}

    @Override
    public Object onRetainNonConfigurationInstance() {
            
	    configChanging = true;
	    
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves list scroll, the item whose info is being fetched, the dialog fields and the menu
     * flags under the keys onCreate reads back. The dialog scroll is written only while the dialog
     * shows; otherwise onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingItem != null) {
        	
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        
        outState.putString("LastBad7Html", lastBadHtml);
        
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
        	
            final View scrollView =
                trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
            	
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY",
                    trackInfoScrollY);
            }
        }
    
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needsRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Pushes the mode to the service and the playlist, updates the icon and stores REPEAT_MODE, so
     * getRepeatMode returns it next time. A null or empty message skips the toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {

        if (playbackService != null) {
        	
        	playbackService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
        	
        	playlist.setRepeatMode(repeatMode);
        }
                        
        updateRepeatIcon(repeatMode);

        SharedPreferences settings = getSharedPreferences("com.weldenia.fayrouz2016.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
        	
	        SharedPreferences.Editor editor = settings.edit();
	        if (editor != null) {
	        	
		        editor.putString("REPEAT_MODE", repeatMode.name());
		        editor.commit();
	        }
        }

        if (message != null && message.length() > 0) {
        
            showToast(message);
        }
    }

    private void updateRepeatIcon(RepeatMode repeatMode) {
        
    	ImageView imageView = 
    		(ImageView)findViewById(R.id.indicator_repeat);
        if (imageView != null) {
        	
	    	// default falls into the OFF branch, so any other value shows the off icon.
	    	switch (repeatMode) {
	            
	    	    default:
	    	    case OFF:
	    	        imageView.setImageDrawable(
	    	            getResources().getDrawable(
	            	       R.drawable.ic_indicator_repeat_off));
	    	        break;
	            
	    	    case ONE_TRACK:
	    	        imageView.setImageDrawable(
	    	            getResources().getDrawable(
	            	        R.drawable.ic_indicator_repeat_one));
	    	        break;
	            
	    	    case ALL_TRACKS:
	    	        imageView.setImageDrawable(
	    	            getResources().getDrawable(
	            	        R.drawable.ic_indicator_repeat_all));
	    	        break;
	    	}
        }    
    }

    /**
     * SHUFFLE reshuffles the screen's playlist. The service list is reshuffled only when there is
     * no screen playlist or the two orders differ, so a shared instance is shuffled once.
     */
    private void setShuffleMode(PlayOrder playOrder, String message) {
    	
        if (playlist != null) {
        	
        	playlist.setPlayOrder(playOrder);
        	if (playOrder == PlayOrder.SHUFFLE) {
        		
        		playlist.shuffle();
        	}
        }

        final Playlist servicePlaylist =
        		(playbackService != null) ? playbackService.getPlaylist() : null;

    	// tell the service
        if (servicePlaylist != null) {	        	        	
        	
			servicePlaylist.setPlayOrder(playOrder);
			
			if (playOrder == PlayOrder.SHUFFLE && 
				(playlist == null || 
					!servicePlaylist.hasSameOrder(playlist))) {

        		servicePlaylist.shuffle();
			}
        }	        	                	

        updateShuffleIcon(playOrder);

        SharedPreferences settings = getSharedPreferences("com.weldenia.fayrouz2016.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
        	
	        SharedPreferences.Editor editor = settings.edit();
	        if (editor != null) {
	        	
		        editor.putString("PLAYLIST_MODE", playOrder.name());
		        editor.commit();
	        }
        }

        if (message != null && message.length() > 0) {
        	
            showToast(message);
        }
    }

	private void updateShuffleIcon(PlayOrder playOrder) {
	    
	    ImageView imageView = 
	        (ImageView)findViewById(R.id.indicator_shuffle);
	    if (imageView != null) {
	    	    	
	    	// default falls into the SEQUENTIAL branch, so any other value shows the off icon.
	    	switch (playOrder) {
	            
	    	    default:
	    	    case SEQUENTIAL:
	    	        imageView.setImageDrawable(
	    	            getResources().getDrawable(
	            	       R.drawable.ic_indicator_shuffle_off));
	    	        break;
	            
	    	    case SHUFFLE:
	    	        imageView.setImageDrawable(
	    	            getResources().getDrawable(
	            	        R.drawable.ic_indicator_shuffle_on));
	    	        break;
	    	}
	    }    
	}

    /**
     * Reuses one Toast, created on first use with empty text, and sets the new message before each
     * show.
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
     * The info dialog shows heading, divider and text for artist, album, year, stream and
     * description only when that field is non-empty. An empty title shows the no-title string. For
     * the progress dialog it starts a fetch for pendingItem, and with no pending item it posts an
     * error toast.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        super.onPrepareDialog(id, dialog);

        if (id == TRACK_INFO_DIALOG_ID) {

            if (showingTrackInfo && trackInfoView != null) {

                final TextView titleText = 
                    (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {

                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {

                        titleText.setText(trackInfoTitle);
                    } else {

                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                final View artistHeading =
                    trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine =
                    trackInfoView.findViewById(R.id.artist_line);
                final TextView artistText = 
                    (TextView)trackInfoView.findViewById(R.id.artist_text);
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

                final View albumHeading =
                    trackInfoView.findViewById(R.id.album_heading);
                final View albumLine =
                    trackInfoView.findViewById(R.id.album_line);
                final TextView albumText = 
                    (TextView)trackInfoView.findViewById(R.id.album_text);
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

                final View yearHeading =
                    trackInfoView.findViewById(R.id.year_heading);
                final View yearLine =
                    trackInfoView.findViewById(R.id.year_line);
                final TextView yearText = 
                    (TextView)trackInfoView.findViewById(R.id.year_text);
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

                final View shoutcastHeading =
                    trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine=
                    trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastText = 
                    (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {

                    if (shoutcastHeading != null) {

                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {

                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {

                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {                
                    if (shoutcastHeading != null) {

                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {

                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {

                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                final View descriptionHeading =
                    trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine =
                    trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionText = 
                    (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {

                    if (descriptionHeading != null) {

                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {

                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {

                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        
                        // if restoring show dialog, need to give UI thread time to finish layout
                        final ScrollView scrollView =
                            (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            
                            scrollView.post(new SecondaryScroller(this, scrollView));
                        }
                    }
                } else {                
                    if (descriptionHeading != null) {

                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {

                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {

                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == GETTING_TRACK_INFO_PROGRESS_DIALOG_ID) {

            final AudioItem item = pendingItem;
            if (item != null) {
            	
                // A live stream is fetched over the network unless its uri equals lastBadHtml; in
                // that case empty metadata is posted at once. Assets and other files are read by
                // separate loaders.
                if (item.getType().isLiveStream()) {

                    if (isNewHtml(item.getUri())) {

                        pendingItem = item;

                        final SecondaryTrackCallback callback =
                            new SecondaryTrackCallback(this, item);

                        final MetadataFetchTask task = new MetadataFetchTask(callback);
                        activeTask = task;
                        task.execute(new String[] { item.getUri() });
                    } else {
                        
                        postTrackInfo(item, TrackMetadata.empty());
                    }
                } else {                	

                    pendingItem = item;

                	final SecondaryInfoCallback callback =
    		            new SecondaryInfoCallback(this, item);

                    if (item.isAsset()) {

                        final MetadataLoadTask task = new MetadataLoadTask(callback);
                        activeTask = task;
                        try {

                        	// in case file is in subdirectory
                        	String fileName = item.getUri();
                        	// With folder f and uri a.mp3, the asset path is f/a.mp3; a null or
                        	// empty folder leaves the uri as it is.
                        	final String audioFolder = playlist.getFolder();
                        	if (audioFolder != null && !"".equals(audioFolder)) {
                        		
                        		fileName = audioFolder + "/" + fileName;
                        	}
                            task.execute(new AssetFileDescriptor[] { getAssets().openFd(fileName) });
                        } catch (IOException e) {

                            // When the asset cannot be opened, the fetch is abandoned and the item
                            // alone is posted back.
                            e.printStackTrace();

                            activeTask = null;
                            
                            pendingItem = null;

                            if (uiHandler != null) {
                                
                                uiHandler.post(new SecondaryTrackApplier(this, item));
                            }
                        }                                
                    } else {
                        
                        final FileMetadataLoader task = new FileMetadataLoader(callback);
                        activeTask = task;
                        task.execute(new String[] { item.getUri() });
                    }
                }                
            } else {

                if (uiHandler != null) {

                    uiHandler.post(new SecondaryErrorToast(this));
                }
            }
        }
    }

    /**
     * Each time the menu opens, it checks the submenu entries that match the stored shuffle and
     * repeat modes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        final MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {

            final SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {

                final MenuItem checkedItem = subMenu.findItem(
                        (getShuffleMode() == PlayOrder.SEQUENTIAL)
                                ? R.id.shuffle_mode_off
                                : R.id.shuffle_mode_on);
                if (checkedItem != null) {

                    checkedItem.setChecked(true);
                }
            }
        }

        final MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {

            final SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {

                final RepeatMode repeatMode = getRepeatMode();
                int checkedId;
                switch (repeatMode) {

                    default:
                    case OFF:
                        checkedId = R.id.repeat_mode_off;
                        break;

                    case ONE_TRACK:
                        checkedId = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        checkedId = R.id.repeat_mode_all;
                        break;
                }

                final MenuItem checkedItem = subMenu.findItem(checkedId);
                if (checkedItem != null) {

                    checkedItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    static String formatTime(int position) {
    	return TimeFormatter.format(position);
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog = null;

        switch(id) {

        case DIALOG_ABOUT:
            
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;

        // A fresh view is inflated each time this dialog is created, and it is kept for
        // onPrepareDialog and onSaveInstanceState.
        case TRACK_INFO_DIALOG_ID:

            // use LayoutInflater to get layout object from resource
            final LayoutInflater layoutInflater = 
                LayoutInflater.from(this);

            trackInfoView =
                layoutInflater.inflate(R.layout.audio_track_info, null);             

            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new SecondaryDialogClick(this))
                .setOnCancelListener(new SecondaryDialogCancel(this))
                .create();
            break;

        case GETTING_TRACK_INFO_PROGRESS_DIALOG_ID:
        	
        	final ProgressDialog progressDialog = new ProgressDialog(this);
        	dialog = progressDialog;
        	progressDialog.setMessage(getString(R.string.getting_track_info));
        	progressDialog.setIndeterminate(true);
        	progressDialog.setOnCancelListener(new SecondaryTaskCancel(this));
        	break;
        	
        default:

            dialog = super.onCreateDialog(id);
        }
        
        return dialog;
    }

	private Intent createShareIntent() {
	    final Intent intent = new Intent(Intent.ACTION_SEND);
	    intent.setType("text/plain");    
	    intent.putExtra(android.content.Intent.EXTRA_TEXT, 
			getAudioText());
	    return intent;
	}

    /**
     * Prefers the service's loaded track: listening_to with its now-playing text, unless that is
     * empty or the no-track string, plus the uri when the item shows it. Without a loaded track it
     * uses the playlist's current item. An empty result falls back to listening_to with the app
     * title.
     */
    private String getAudioText() {

    	String audioText = "";

        if (playbackService != null && 
			playbackService.hasTrack()) {
    		
		    final String title = playbackService.getNowPlayingText();
		    if (title != null && title.length() > 0
		    		&& !title.equals(getString(R.string.no_track))) {

		        audioText = getString(R.string.listening_to, title);
		    }
		    
	        final AudioItem item = playbackService.getCurrentItem();	        	
	        if (item != null && item.showsUri()) {
	        	
	            if (audioText.length() > 0) {
	            	
	            	audioText += " ";
	            }
	            
	            audioText = audioText + item.getUri();
	        }
    	} else if (playlist != null && playlist.getCurrentIndex() != -1) {
    		
        	audioText = buildNowPlayingText(
        			playlist.getCurrentItem());	
        }

    	if (audioText.length() == 0) {
    		
    		final String appName = 
    			ActivityHelper.getAppTitle(this, themeId);
    		audioText = 
    			getString(R.string.listening_to, appName);
    	}
    	
    	return audioText;
	}

    /**
     * Cancels any metadata task and drops the pending item, the service reference and the
     * background drawables.
     */
    @Override
    protected void onDestroy() {

        ActivityTracker.onDestroy(this);

        super.onDestroy();

        if (activeTask != null) {

            activeTask.cancel(true);
            activeTask = null;
        }

        pendingItem = null;

        playbackService = null;

        if (backgroundImage != null) {

            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

	/**
	 * Refresh saves the scroll position and re-expands the playlist. Shuffle entries leave handled
	 * false, so ActivityHelper and super still see them. Repeat entries count as handled only with
	 * a playlist.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

    	boolean handled = false;

    	final int itemId = item.getItemId();

    	switch (itemId) {

	        case R.id.stop:
	            if (playbackService != null) {
	    	        startService(new Intent(playbackService.getStopAction(),
	    	            null, this, playbackService.getClass()));
	            }
	            handled = true;
	            break;
			
	        case R.id.refresh: {
	        	
	        	saveListPosition();
	        	expandPlaylist();
	        		
	        	handled = true;
	        	break;
	        }
	    
	    	case R.id.share:
				startActivity(createShareIntent());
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
	            // isPlayingFromPlaylist guarantees playlist and service are non-null before they
	            // are used; the row scrolled to is the index minus playlistOffset.
	            final int current = isPlayingFromPlaylist() ? playlist.indexOf(playbackService.getCurrentItem()) : -1;
	            if (current != -1) {
	                getListView().setSelection(current - playlistOffset);
	                return true;
	            }
	            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	            handled = true;
	            break;

	        default:
	            break;
	    }
	    
	    return handled || ActivityHelper.handleMenuItem(this, item)
	            || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {

        ActivityTracker.onPause(this);

        super.onPause();

        // Saved on every pause, so refreshListAdapter can restore the scroll.
        saveListPosition();

        configChanging = false;
    }

    @Override
    protected void onRestart() {

        super.onRestart();

        // For an expandable playlist, the manager's last recorded status decides what happens.
        // EXPANDED runs the expansion again, SAVED reloads the file with the one-day limit, and
        // other statuses do nothing.
        if (playlistExpandable) {

            ActivityTracker.onRestart();

            final PlaylistStatus status = Audio95539_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {

                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {

                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Applied once and then cleared, so later resumes keep the user's position.
        if (listState != null) {

            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);
    }

    /**
     * Binds the service unless a bind is done or pending, then registers the three receivers for
     * the actions they handle and refreshes the seek bar. A receiver is created only while its
     * field is null, and onStop unregisters and nulls them, so repeated start and stop cycles
     * never register one twice.
     */
    @Override
    protected void onStart() {

        super.onStart();

        ActivityTracker.onStart(this);

        ActivityHelper.refreshActionBar(getSupportActionBar(), themeId);

        playbackSource = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBindRequested) {

            serviceBindRequested = true;

            // The first bind uses the START action on SoundboardService with player type 0.
            final Intent intent = new Intent("com.weldenia.fayrouz2016.audio.action.START",
                    null, this, SoundboardService.class);
            intent.putExtra("com.weldenia.fayrouz2016.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioReceiver == null) {

            final IntentFilter filter = new IntentFilter("com.weldenia.fayrouz2016.broadcast.STATE_CHANGED");
            filter.addAction("com.weldenia.fayrouz2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.weldenia.fayrouz2016.broadcast.POSITION_CHANGED");
            filter.addAction("com.weldenia.fayrouz2016.broadcast.TRACK_CHANGED");
            filter.addAction("com.weldenia.fayrouz2016.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new Audio95539$AudioServiceReceiver(this);
            if (audioReceiver != null) {

                registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {

            final IntentFilter filter = new IntentFilter("com.weldenia.fayrouz2016.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.weldenia.fayrouz2016.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Audio95539$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {

                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {

            final IntentFilter filter = new IntentFilter(
                    "com.weldenia.fayrouz2016.Audio95539.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.weldenia.fayrouz2016.Audio95539.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.weldenia.fayrouz2016.Audio95539.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.weldenia.fayrouz2016.Audio95539.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.weldenia.fayrouz2016.Audio95539.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Audio95539$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {

                registerReceiver(playlistReceiver, filter);
            }
        }

        refreshSeekBar();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, then cancels
     * the cache task, unbinds and unregisters the receivers. It drops the cached title and seek
     * bar views, so the next start looks them up again. The spinner and ticker are stopped here
     * because the receivers that would end them are gone.
     */
    @Override
    protected void onStop() {

        super.onStop();

        if (playlistExpandable && !Audio95539_PlaylistManager.isSavingOrExpanding(this)) {

            savePlaylistToFile();
        }

        if (refreshTask != null) {

            refreshTask.cancel(true);
            refreshTask = null;
        }

        // Unbinding after only a request is valid because bindService was already called with this
        // connection.
        if (serviceBound || serviceBindRequested) {

            unbindService(audioConnection);
            serviceBound = false;
            serviceBindRequested = false;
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

	    trackTitleView = null;
	    
	    seekBar = null;
	
	    hideRefreshSpinner();
	    
	    Audio95539.stopProgressTicker(this);
	    ActivityTracker.onStop(this);
	}

    @Override
    protected void onUserLeaveHint() {
        // nothing to do when the user leaves
    }
}
