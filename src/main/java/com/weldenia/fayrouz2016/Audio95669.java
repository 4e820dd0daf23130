/*
 * Runs the Audio95669 playlist screen. It shows the tracks in a list, sends play, pause, stop,
 * skip and rewind commands to the bound AudioService as intents, and reflects the service's state
 * through Audio95669$AudioServiceReceiver. The playlist is either built at once from resource
 * arrays or, when expandable, loaded and expanded by the Audio95669_PlaylistManager service; those
 * results arrive through Audio95669$PlaylistManagerReceiver and are handed over through the
 * manager's static current playlist. onStart binds the service and registers three receivers, and
 * onStop saves, unbinds and unregisters them, so broadcasts reach this screen only while it is
 * started. The track info dialog is fed by background tasks whose results are posted back through
 * the handler.
 */
package com.weldenia.fayrouz2016;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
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
 * Lists the playlist tracks and binds to AudioService. It mirrors the service's broadcasts in the
 * seek bar, time labels and play/pause buttons. Shuffle and repeat modes are kept in the
 * "com.weldenia.fayrouz2016.AudioActivity" preferences, so every instance shares them.
 */
public class Audio95669 extends SherlockListActivity
        implements View.OnClickListener {
    private static boolean initialized;
    /**
     * Shared by all instances and created once in the static block; onCreate asks it whether the
     * action bar's home button acts as up.
     */
    private static HomeUpPolicy homeUpPolicy;
    /**
     * -1 means not yet resolved. onCreate fetches it once, and it is then used for action bar
     * theming and for the app title in share text.
     */
    private int themeId;
    /**
     * Reloaded from PodcastPreferences on every onStart.
     */
    private PlayerType playerType;
    /**
     * Reused by showToast, so a new message replaces the text of the toast already shown instead
     * of queuing another one.
     */
    private Toast toast;
    /**
     * Together with bindRequested, it decides whether onStart binds, whether playTrack binds or
     * only refreshes, and whether onStop unbinds; onStop resets both.
     */
    boolean serviceBound;
    /**
     * Set just before each bindService call, so a bind still in progress is not repeated and is
     * still undone in onStop.
     */
    private boolean bindRequested;
    /**
     * Each of the four allow flags starts true and gates its context menu entry and the handler of
     * that entry.
     */
    private boolean ringtoneAllowed;
    private boolean notificationAllowed;

    private boolean alarmAllowed;
    private boolean shareAllowed;
    /**
     * False removes the share action from the options menu; true gives its provider the intent
     * from buildShareIntent.
     */
    private boolean shareMenuEnabled;
    boolean contextMenuEnabled;
    /**
     * Created on the thread that constructs the activity; track info results and errors are posted
     * through it.
     */
    private final Handler handler;
    /**
     * -1 until onCreate records the display rotation.
     */
    private int lastRotation;
    /**
     * Created once, so bindService and unbindService receive the same instance, which Android
     * needs for the unbind to match the binding.
     */
    private ServiceConnection serviceConnection;


    private ServiceConnection cacheServiceConnection;

    /**
     * Wraps Audio95669BlinkRunnable. It is started while the service is paused on this playlist
     * and stopped on prepare, play, stop and in onStop.
     */
    ProgressTimer progressIndicator;
    /**
     * Posted on the seek bar one second ahead by updatePlaybackUi whenever the service is playing.
     */
    Runnable positionUpdater;

    /**
     * Inflated once when dialog 2 is created; onPrepareDialog fills it and onSaveInstanceState
     * reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog, stored by onSaveInstanceState under TrackInfoScrollY
     * and read back in onCreate.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings are saved and restored with the instance state, so the dialog shows
     * the same text after the activity is recreated.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. Context group 6 sets it, it is cleared when a result or
     * failure is posted, and it is saved under GettingTrackInfo while non-null.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Background fetch for the track info dialog; cancelled in onDestroy.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Declared volatile, so a value written on another thread is seen by hasNewMetadata on the UI
     * thread; it is saved and restored under the LastBad7Html key.
     */
    volatile String lastMetadataHtml;
    /**
     * True when the track resources need the playlist manager. It enables the refresh action, the
     * reload in onRestart and the save in onStop.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next refreshList with a bound service starts track 0 if the service is
     * stopped or paused on another playlist, and then clears the flag.
     */
    boolean needsListRefresh;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean configRetained;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume and then dropped.
     */
    private Parcelable listState;
    /**
     * Null until onCreateOptionsMenu runs, and also null when the refresh action is removed; the
     * progress methods check for it.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a request to show the spinner made while refreshMenuItem was null, so
     * onCreateOptionsMenu can show it once the item exists; it is saved with the instance state.
     */
    private boolean refreshPending;
    /**
     * Whether the options menu keeps the refresh item.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog is shown; it affects the load age in onCreate and the
     * scroll capture in onSaveInstanceState.
     */
    boolean showingTrackInfo;
    /**
     * Added to list positions to get playlist indices, and subtracted when scrolling to the
     * current track.
     */
    private int listOffset;
    /**
     * This screen's own playlist; the service may hold it or another one, and isSameAs decides
     * which.
     */
    Playlist playlist;
    PlaylistFile pendingPlaylistTask;
    /**
     * The view fields are looked up lazily; onStop clears seekBar and trackTitleView so the next
     * use finds them again.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Text last passed to setTrackTitle, kept even when no title view exists. It is compared with
     * the no-track string and saved as StatusText.
     */
    String statusText;
    /**
     * Null before the service connects and after onDestroy, so callers check it before each use.
     */
    AudioService audioService;
    private Audio95669$AudioServiceReceiver audioServiceReceiver;
    boolean cacheEnabled;
    /**
     * Null when the cache service is not connected; most context actions then fall back to
     * starting AudioCacheService with an intent.
     */
    AudioCacheService audioCacheService;

    private Audio95669$SetRingtoneReceiver setRingtoneReceiver;

    private Audio95669$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Cancelled and dropped in onStop.
     */
    private Audio95669CacheSyncTask loadTask;

    public Audio95669() {
        this.themeId = -1;
        this.playerType = PlayerType.STREAM;
        this.toast = null;
        this.serviceBound = false;
        this.bindRequested = false;
        this.ringtoneAllowed = true;
        this.notificationAllowed = true;
        this.alarmAllowed = true;
        this.shareAllowed = true;
        this.shareMenuEnabled = true;
        this.contextMenuEnabled = false;
        this.handler = new Handler();
        this.lastRotation = -1;
        // The connections and runnables receive this activity so they can reach its fields; each
        // is created once per instance.
        this.serviceConnection = new Audio95669PlayerConnection(this);
        this.cacheServiceConnection = new Audio95669CacheConnection(this);
        this.progressIndicator = new ProgressTimer(new Audio95669BlinkRunnable(this));
        this.positionUpdater = new Audio95669ProgressRunnable(this);
    }

    static {
        // Runs once per class load, so homeUpPolicy is shared by every instance.
        Audio95669.initialized = true;
        Audio95669.homeUpPolicy = new HomeUpPolicy();
    }


    @Override
    protected void onUserLeaveHint() {
        final AudioService service = this.audioService;
    }

    /**
     * Builds the listening-to text for one item. When the item has a title, the album, artist and
     * year that are present follow it in parentheses, separated by commas: title T, album A, year
     * Y and no artist give "T (A, Y)". A shown URI is then appended after a space. Without a
     * title, the URI alone is used, or an empty string when it too is missing, as for a null item.
     * The listening_to format string wraps the result.
     */
    private String buildNowPlayingText(AudioItem item) {
        String trackText = null;
        if (item != null) {
            trackText = item.getTitle();
            if (trackText != null && trackText.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    trackText += " (";
                    if (hasAlbum) {
                        trackText = trackText + album;
                        if (hasArtist) {
                            trackText = trackText + ", " + artist;
                        }
                        if (hasYear) {
                            trackText = trackText + ", " + year;
                        }
                    } else if (hasArtist) {
                        trackText = trackText + artist;
                        if (hasYear) {
                            trackText = trackText + ", " + year;
                        }
                    } else if (hasYear) {
                        trackText = trackText + year;
                    }
                    trackText += ")";
                }
                if (item.showsUri()) {
                    if (trackText.length() > 0) {
                        trackText += " ";
                    }
                    trackText += item.getUri();
                }
            } else {
                trackText = item.getUri();
                if (trackText == null || trackText.length() <= 0) {
                    trackText = "";
                } else {
                    trackText = item.getUri();
                }
            }
        } else {
            trackText = "";
        }
        return this.getString(R.string.listening_to, trackText);
    }

    /**
     * Asks SetRingtoneService to use a playlist track as a system sound; soundTypeId is 1, 2 or 4,
     * as getTypeLabel accepts. The checks run in this order: external storage mounted, a playlist,
     * a valid index, not a live stream, and telephony for ringtones. The first check that fails
     * shows a long toast and stops. The service's answer arrives through
     * Audio95669$SetRingtoneReceiver.
     */
    private void setAsSound(final int trackIndex, final int soundTypeId) {
        String storageState = Environment.getExternalStorageState();
        if ("mounted".equals(storageState)) {
            if (this.playlist != null) {
                AudioItem item;
                if (this.playlist.isValidIndex(trackIndex)) {
                    item = this.playlist.getItem(trackIndex);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        CharSequence message = this.getString(R.string.unable_to_set_live_stream, this.getTypeLabel(soundTypeId));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else if (!this.hasTelephony() && soundTypeId == 1) {
                        CharSequence message = this.getString(R.string.unable_to_set_ringtone_on_wifi);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else {
                        // The item travels as a Parcelable, together with the playlist folder and
                        // the sound type.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.weldenia.fayrouz2016.SetRingtoneService.AUDIO_ITEM", (Parcelable) item);
                        intent.putExtra("com.weldenia.fayrouz2016.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.weldenia.fayrouz2016.SetRingtoneService.RINGTONE_TYPE", soundTypeId);
                        this.startService(intent);
                    }
                } else {
                    CharSequence message = this.getString(R.string.error_could_not_get_selected_item);
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            } else {
                CharSequence message = this.getString(R.string.error_no_playlist);
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        } else {
            CharSequence message = this.getString(R.string.unable_to_set_no_external_storage, this.getTypeLabel(soundTypeId));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load Audio95669_playlist.json, passing spec as the maximum age
     * in milliseconds. onCreate and onRestart pass 86,400,000 (24 × 60 × 60 × 1000, one day), and
     * onCreate passes 0 while track info was showing or being fetched. The outcomes come back to
     * Audio95669$PlaylistManagerReceiver.
     */
    private void loadPlaylist(long spec) {
        Intent intent = new Intent("com.weldenia.fayrouz2016.Audio95669.PlaylistManager.action.LOAD", null, this, Audio95669_PlaylistManager.class);
        intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", "Audio95669_playlist.json");
        intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.MAX_AGE_MILLISECS", spec);
        this.startService(intent);
    }

    /**
     * Shows this.playlist in the list. The first call creates the PlaylistAdapter, and later calls
     * swap the playlist into it. The scroll position stored by saveListPosition is restored from
     * the activity's private preferences. A null listView does nothing; otherwise getListView is
     * used for scrolling, not the argument.
     */
    void refreshList(final ListView listView) {
        if (listView != null) {
            if (this.getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio95669);
                this.setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }
            final SharedPreferences preferences = this.getPreferences(0);
            if (preferences != null) {
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(index, top);
            }
            // Autoplay is one-shot: track 0 starts if the service is stopped or paused on a
            // different playlist, and the flag is cleared either way. With no service yet, the
            // flag survives to a later call.
            if (this.needsListRefresh && this.playlist != null && (this.audioService != null)) {
                final boolean inPlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !inPlaylist)) {
                    this.playTrack(0);
                }
                this.needsListRefresh = false;
            }
        }
    }

    /**
     * Result path for track info. The task and pending item are cleared first, so
     * onSaveInstanceState no longer records a fetch in progress, and then Audio95669PlayRunnable
     * is queued on the handler.
     */
    void postTrackInfo(final AudioItem item, final TrackMetadata trackMetadata) {
        this.trackInfoTask = null;
        this.pendingTrackInfoItem = null;
        if (this.handler != null) {
            this.handler.post(new Audio95669PlayRunnable(this, item, trackMetadata));
        }
    }

    // Fills the track info fields from stream metadata, or from the item alone when there is none
    void setTrackInfoFromMetadata(final AudioItem item, final TrackMetadata metadata) {
        // The comparison is by identity, so only the shared instance from TrackMetadata.empty()
        // counts as no metadata. A stream titled Radio playing song X gets the title Radio, a
        // blank line, then X.
        if (metadata != null && metadata != TrackMetadata.empty()) {
            final String separator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                this.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
            } else {
                this.trackInfoTitle = item.getTitle();
            }
            // Five lines joined by the line separator: online or offline status, current and
            // unique listeners, peak listeners, maximum listeners and bitrate.
            this.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStreamStatus() != 0 ? this.getString(R.string.metadata_status_online)
                            : this.getString(R.string.metadata_status_offline)).append(separator)
                    .append(this.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(separator)
                    .append(this.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners()))).append(separator)
                    .append(this.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners()))).append(separator)
                    .append(this.getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate()))).toString();
        } else {
            this.trackInfoTitle = item.getTitle();
            this.trackInfoShoutcast = "";
        }
        // Artist, album and year are always blanked, so onPrepareDialog hides those three rows for
        // freshly fetched info; only the description comes from the item.
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.getDescription();
    }

    // True when the cache service holds a downloaded file for the given uri
    boolean isCachedLocally(final String uri) {
        // False for a null or empty URI or when the cache service is not connected; otherwise it
        // checks whether the path the cache service maps the URI to exists on disk.
        return this.audioCacheService != null && uri != null && uri.length() > 0
                && new File(this.audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Only SHUFFLE shows the on image; SEQUENTIAL and any other order show the off image. A
     * missing indicator view is skipped.
     */
    void updateShuffleIndicator(final PlayOrder playlistMode) {
        final ImageView indicator = (ImageView) this.findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (playlistMode) {
                default: {
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }
                case SEQUENTIAL: {
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }
                case SHUFFLE: {
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                }
            }
        }
    }

    /**
     * Applies an order to the screen's playlist and to the service's playlist, updates the
     * indicator, and stores the order name under PLAYLIST_MODE with a synchronous commit. The
     * toast appears only for a non-empty message, so the menu paths, which pass null, stay silent.
     */
    private void setShuffleMode(final PlayOrder playOrder, final String message) {
        if (this.playlist != null) {
            this.playlist.setPlayOrder(playOrder);
            // Choosing shuffle reshuffles the local list every time, even if it was already
            // shuffled.
            if (playOrder == PlayOrder.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        final Playlist servicePlaylist = (this.audioService != null) ? this.audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                // The service's list is reshuffled only when its order differs from the local list
                // just shuffled, or when there is no local list.
                final boolean clearHistory = (this.playlist != null) ? (!servicePlaylist.hasSameOrder(this.playlist)) : true;
                if (clearHistory) {
                    servicePlaylist.shuffle();
                }
            }
        }
        this.updateShuffleIndicator(playOrder);
        final SharedPreferences preferences = this.getSharedPreferences("com.weldenia.fayrouz2016.AudioActivity", 0);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playOrder.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * OFF and any other unknown mode show the off image; ONE_TRACK and ALL_TRACKS each have their
     * own image.
     */
    void updateRepeatIndicator(final RepeatMode repeatMode) {
        final ImageView indicator = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (repeatMode) {
                default: {
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
                case OFF: {
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
                case ONE_TRACK: {
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                }
                case ALL_TRACKS: {
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                }
            }
        }
    }

    /**
     * Sets the mode on the service and on the local playlist, whichever exist, then updates the
     * indicator and the REPEAT_MODE preference, which getRepeatMode reads first on later calls.
     */
    private void setRepeatMode(final RepeatMode repeatMode, final String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
        this.updateRepeatIndicator(repeatMode);
        final SharedPreferences preferences = this.getSharedPreferences("com.weldenia.fayrouz2016.AudioActivity", 0);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Exactly one of the play and pause buttons is visible. Pause shows only when playing is true
     * and the service holds this screen's playlist, so while the service plays another screen's
     * playlist, play stays visible here. The buttons are looked up on first use.
     */
    void updatePlayPauseButtons(final boolean playing) {
        final boolean shouldShowPauseButton = playing && this.isPlaylistPlaying();
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (shouldShowPauseButton) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (shouldShowPauseButton) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True for a non-null value that differs from lastMetadataHtml; onPrepareDialog passes a live
     * stream's URI and fetches fresh metadata only when this is true.
     */
    boolean hasNewMetadata(final String s) {
        return s != null && !s.equals(this.lastMetadataHtml);
    }

    /**
     * Selects a track and asks the service to play it. The list adapter must already exist,
     * because the item is read through it; refreshList creates the adapter. Nothing is sent while
     * the service is not connected or the adapter returns no item.
     */
    void playTrack(final int currentIndex) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(currentIndex);
        }
        final AudioItem item = (AudioItem) this.getListAdapter().getItem(currentIndex);
        if (item != null && this.audioService != null) {
            // The service receives this screen's playlist before the play intent, so TRACK_INDEX
            // refers to this list.
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refresh();
            this.audioService.setAutoStart(false);
            final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.weldenia.fayrouz2016.extra.TRACK_INDEX", currentIndex);
            this.startService(intent);
            // Clearing the title view makes the next setTrackTitle look it up again and lets
            // updatePlaybackUi take the title from the service.
            this.trackTitleView = null;
            // When not bound yet, it binds with the play intent and flag 1 (BIND_AUTO_CREATE);
            // bindRequested keeps onStart from binding a second time.
            if (!this.serviceBound) {
                this.bindRequested = true;
                this.bindService(intent, this.serviceConnection, 1);
            } else {
                this.updatePlaybackUi();
            }
        }
    }

    /**
     * Hands a playlist to the service while carrying over the service's current track and player
     * state. When the service has no playlist, it simply receives the new one.
     */
    void syncServicePlaylist(final Playlist playlist) {
        if (this.audioService != null && playlist != null) {
            final Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.beginSync();
                // The match test uses this.playlist while the rest of the method uses the
                // argument; the receiver passes this.playlist, so both are the same list there. A
                // service playlist that neither matches nor isSameAs the argument makes the method
                // return without calling setPlaylist.
                if (!servicePlaylist.matches((Object) this.playlist)) {
                    if (!servicePlaylist.isSameAs(playlist)) {
                        return;
                    }
                    // The service's index is kept if it still points at the item being played.
                    // Otherwise the current item is searched in the new list, first as an item,
                    // then by URI. For example, a service index of -1 while playing item X, with X
                    // at position 5 of the new list, gives index 5. An index outside the new list
                    // leaves its current index alone.
                    int setPosition = servicePlaylist.getCurrentIndex();
                    if (setPosition == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(setPosition), this.audioService.getCurrentItem())) {
                        final AudioItem currentTrackItem = this.audioService.getCurrentItem();
                        if (currentTrackItem != null) {
                            setPosition = playlist.indexOf(currentTrackItem);
                            if (setPosition == -1) {
                                setPosition = playlist.indexOfUri(currentTrackItem.getUri());
                            }
                        } else {
                            setPosition = -1;
                        }
                    }
                    if (playlist.isValidIndex(setPosition)) {
                        playlist.setCurrentIndex(setPosition);
                    }
                }
                // The player state is copied even when the lists matched and no index changed.
                playlist.setPlayerState(this.audioService.getState());
            }
            this.audioService.setPlaylist(playlist);
            this.audioService.refresh();
        }
    }

    private void showToast(final String text) {
        // Null or empty text shows nothing.
        if (text != null && text.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText((CharSequence) text);
                this.toast.show();
            }
        }
    }

    /**
     * Maps the sound type used by setAsSound to its label: 1 ringtone, 2 notification sound, 4
     * alarm sound. Any other value throws IllegalArgumentException. Context group 3 passes 4, not
     * 3.
     */
    private String getTypeLabel(final int n) {
        switch (n) {
            default: {
                throw new IllegalArgumentException("Invalid type: " + n);
            }
            case 1: {
                return this.getString(R.string.ringtone);
            }
            case 2: {
                return this.getString(R.string.notification_sound);
            }
            case 4: {
                return this.getString(R.string.alarm_sound);
            }
        }
    }

    private void setTotalTime(final String text) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView) this.findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText((CharSequence) text);
        }
    }

    final void setCurrentTime(final String text) {
        // Looked up on first use; if no view is found, the text is dropped.
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) this.findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText((CharSequence) text);
        }
    }

    /**
     * Starts a rebuild of the playlist from the resource arrays by the playlist manager. The
     * expander sets the folder, load mode, stored modes and owner, and the result is published as
     * the manager's current playlist. Unlike onCreate's direct build, no setResources call is made
     * here; the resource ids travel as extras, with SAVE_AFTER_EXPANDING so the manager writes
     * Audio95669_playlist.json.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.weldenia.fayrouz2016.Audio95669.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio95669_PlaylistManager.class);
        final PlaylistExpander expander = new PlaylistExpander(this);
        final Playlist playlist = expander.setFolder("Audio95669/playlist_527367_499528_95669").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
        if (playlist != null) {
            Audio95669_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILES_RES_ID", R.array.Audio95669_track_files);
            intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio95669_track_titles);
            intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio95669_track_descriptions);
            intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio95669_track_types);
            intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", "Audio95669_playlist.json");
            intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            // The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status reaches the
            // receiver, or until onStop hides it.
            this.showRefreshProgress();
        } else {
            // If no playlist can be built, a toast explains this and the list is redrawn with
            // whatever playlist is already held.
            final CharSequence text = this.getText(R.string.unable_to_expand_playlist);
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
            this.refreshList(this.getListView());
        }
    }

    final void setTrackTitle(final String text) {
        // statusText is updated before the view lookup, so it holds the requested text even when
        // the layout has no title view.
        this.statusText = text;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText((CharSequence) text);
        }
    }

    final RepeatMode getRepeatMode() {
        // The stored REPEAT_MODE preference wins and defaults to OFF when absent;
        // RepeatMode.valueOf throws IllegalArgumentException for a stored name that is not a
        // constant. The playlist, service and OFF fallbacks apply only when no preferences object
        // is returned.
        RepeatMode repeatMode = null;
        final SharedPreferences preferences = this.getSharedPreferences("com.weldenia.fayrouz2016.AudioActivity", 0);
        if (preferences != null) {
            repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (this.playlist != null) {
                repeatMode = this.playlist.getRepeatMode();
            } else if (this.audioService != null) {
                repeatMode = this.audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    final PlayOrder getPlaylistMode() {
        // Same lookup for PLAYLIST_MODE, defaulting to SEQUENTIAL; the fallbacks apply only
        // without a preferences object.
        PlayOrder playOrder = null;
        final SharedPreferences preferences = this.getSharedPreferences("com.weldenia.fayrouz2016.AudioActivity", 0);
        if (preferences != null) {
            playOrder = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (playOrder == null) {
            if (this.playlist != null) {
                playOrder = this.playlist.getPlayOrder();
            } else if (this.audioService != null) {
                playOrder = this.audioService.getPlayOrder();
            } else {
                playOrder = PlayOrder.SEQUENTIAL;
            }
        }
        return playOrder;
    }

    private void saveListPosition() {
        // Stores the first visible row and its top edge in pixels. For example, row 12 scrolled 30
        // px under the top gives listIndex 12 and listTop -30, which refreshList passes to
        // setSelectionFromTop. With a playlist, its player state name and current index are stored
        // as well.
        final int index = this.getListView().getFirstVisiblePosition();
        final View v = this.getListView().getChildAt(0);
        // An empty list has no first child, so its offset is 0.
        final int top = (v == null) ? 0 : v.getTop();
        final SharedPreferences preferences = this.getPreferences(0);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlayerState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    final boolean isPlaylistPlaying() {
        // True whenever the service holds this screen's playlist, whether it is playing, paused or
        // stopped; false with no service or no playlist.
        return this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
    }

    private boolean hasTelephony() {
        // Phone type 0 is PHONE_TYPE_NONE, so only devices without a phone radio report false; a
        // missing TelephonyManager counts as telephony present.
        final TelephonyManager manager = (TelephonyManager) this.getSystemService("phone");
        return manager == null || manager.getPhoneType() != 0;
    }

    private Intent buildShareIntent() {
        // Builds a plain-text ACTION_SEND intent. With a service that has a track, the text is its
        // now-playing text (skipped when it is the no-track string), plus the item URI when shown.
        // Without one, the local playlist's current item is used. If the text is still empty, the
        // app title fills it. Each source is wrapped by listening_to.
        String message = "";
        if (this.audioService != null && this.audioService.hasTrack()) {
            final String text = this.audioService.getNowPlayingText();
            if (text != null && text.length() > 0 && !text.equals(this.getString(R.string.no_track))) {
                message = this.getString(R.string.listening_to, text);
            }
            final AudioItem item = this.audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (message.length() > 0) {
                    message += " ";
                }
                message += item.getUri();
            }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            message = this.buildNowPlayingText(this.playlist.getCurrentItem());
        }
        if (message.length() == 0) {
            message = this.getString(R.string.listening_to, ActivityHelper.getAppTitle(this, this.themeId));
        }
        final Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", message);
        return intent;
    }

    private void showRefreshProgress() {
        // With the menu item present, the action view becomes an indeterminate spinner; otherwise
        // the request is remembered in refreshPending for onCreateOptionsMenu.
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.refreshPending = false;
        } else {
            this.refreshPending = true;
        }
    }

    final void hideRefreshProgress() {
        // Also clears a remembered request, so a spinner asked for before the menu existed is not
        // shown later.
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView((View) null);
        }
        this.refreshPending = false;
    }

    final void updatePlaybackUi() {
        // Re-reads the seek bar on every call and fills it from the service. The bar is enabled
        // only while the service holds this screen's playlist; otherwise it is disabled and left
        // as it is.
        this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService != null && this.isPlaylistPlaying()) {
                this.seekBar.setEnabled(true);
                if (this.audioService.hasTrack()) {
                    // Seek bar units are milliseconds: the maximum is the duration and the
                    // progress is the position, which POSITION_CHANGED broadcasts also set.
                    this.seekBar.setMax(this.audioService.getDuration());
                    // The title is taken from the service only when the view reference was
                    // cleared, as playTrack and onStop do.
                    if (this.trackTitleView == null) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }
                    final int currentSeekPosition = this.audioService.getPosition();
                    // A position or duration of -1 is shown as 0:00.
                    if (currentSeekPosition != -1) {
                        this.seekBar.setProgress(currentSeekPosition);
                        this.setCurrentTime(TimeFormatter.format(currentSeekPosition));
                    } else {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                    final int totalTime = this.audioService.getDuration();
                    if (totalTime != -1) {
                        this.setTotalTime(TimeFormatter.format(totalTime));
                    } else {
                        this.setTotalTime("0:00");
                    }
                    // The position updater is scheduled one second ahead only while the service is
                    // playing.
                    if (this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(this.positionUpdater, 1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }
                // A new seek listener is attached on every call.
                this.seekBar.setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener) new Audio95669SeekListener(this));
                this.updatePlayPauseButtons(this.audioService.isPlaying());
            } else {
                this.seekBar.setEnabled(false);
            }
        }
    }

    final void savePlaylist() {
        // The SAVE intent carries only the file name, so the playlist to write is first published
        // as the manager's current playlist.
        final Intent intent = new Intent("com.weldenia.fayrouz2016.Audio95669.PlaylistManager.action.SAVE", null, this, Audio95669_PlaylistManager.class);
        intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", "Audio95669_playlist.json");
        Audio95669_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    @Override
    protected void onActivityResult(final int n, final int n2, final Intent intent) {
        super.onActivityResult(n, n2, intent);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before super, which may finish the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(final View view) {
        // Handles the player controls. Stop, play and pause go to the service as intents built
        // from its own action names and need a connected service. Previous and next go to the
        // service only when it holds this playlist; otherwise they just move the local cursor.
        if (view != null) {
            switch (view.getId()) {
                case R.id.stop: {
                    if (this.audioService != null) {
                        this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                        break;
                    }
                    break;
                }
                case R.id.play: {
                    if (this.audioService != null) {
                        // Play first hands the service this screen's playlist, then asks for its
                        // current index, or 0 with no playlist.
                        this.audioService.setPlaylist(this.playlist);
                        this.audioService.refresh();
                        final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                        intent.putExtra("com.weldenia.fayrouz2016.extra.TRACK_INDEX", (this.playlist != null) ? this.playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.weldenia.fayrouz2016.extra.PLAYER_TYPE", 0);
                        this.startService(intent);
                        break;
                    }
                    break;
                }
                case R.id.pause: {
                    if (this.audioService != null) {
                        this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                        break;
                    }
                    break;
                }
                case R.id.prev: {
                    if (this.isPlaylistPlaying()) {
                        this.startService(new Intent(this.audioService.getRewindAction(), null, this, this.audioService.getClass()));
                    } else if (this.playlist != null) {
                        // Without the service on this list, only the local cursor moves and the
                        // rows are redrawn.
                        this.playlist.moveToPrevious();
                        final BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        final CharSequence message = this.getString(R.string.error_no_playlist);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case R.id.next: {
                    if (this.isPlaylistPlaying()) {
                        this.startService(new Intent(this.audioService.getSkipAction(), null, this, this.audioService.getClass()));
                    } else if (this.playlist != null) {
                        this.playlist.moveToNext(AdvanceReason.MANUAL);
                        final BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        final CharSequence message = this.getString(R.string.error_no_playlist);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case R.id.indicator_shuffle_box: {
                    // Toggles between SEQUENTIAL and SHUFFLE and toasts the new state.
                    if (this.getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                        this.setShuffleMode(PlayOrder.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                        break;
                    }
                    this.setShuffleMode(PlayOrder.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                    break;
                }
                case R.id.indicator_repeat_box: {
                    // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, toasting each new mode.
                    final RepeatMode repeatMode = this.getRepeatMode();
                    switch (repeatMode) {
                        case OFF: {
                            this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                            break;
                        }
                        case ONE_TRACK: {
                            this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                            break;
                        }
                        case ALL_TRACKS: {
                            this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(final android.view.MenuItem menuItem) {
        // Dispatches a context menu choice by group id. The item id is the list position set in
        // onCreateContextMenu, and listOffset turns it into a playlist index. An id of -1 or an
        // unhandled group goes to super; every handled group returns true.
        final int itemId = menuItem.getItemId();
        if (itemId != -1) {
            final int n = itemId + this.listOffset;
            switch (menuItem.getGroupId()) {
                case 16: {
                    boolean replaceCurrent = false;
                    // Groups 16 and 17 pause or stop only when the chosen row is the current track
                    // of the playlist the service holds; otherwise they do nothing.
                    if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(n)) {
                        replaceCurrent = true;
                    }
                    if (replaceCurrent) {
                        this.audioService.refresh();
                        this.audioService.setAutoStart(false);
                        final Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                        this.startService(intent);
                        break;
                    }
                    break;
                }
                case 17: {
                    boolean replaceCurrent = false;
                    if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(n)) {
                        replaceCurrent = true;
                    }
                    if (replaceCurrent) {
                        this.audioService.refresh();
                        this.audioService.setAutoStart(false);
                        final Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                        this.startService(intent);
                        break;
                    }
                    break;
                }
                case 18: {
                    boolean changed = false;
                    if (this.audioService != null && this.playlist != null) {
                        // Group 18 restarts a track. The current track seeks to 0, and the stored
                        // cache progress for the row's URI is reset to 0 whenever the cache
                        // service is connected. The list redraws only if something changed.
                        if ((this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(n))) {
                            this.audioService.refresh();
                            this.audioService.setAutoStart(false);
                            this.audioService.seekTo(0);
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getUri(n), 0);
                            }
                            changed = true;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getUri(n), 0);
                            changed = true;
                        }
                        if (changed) {
                            final BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case 15: {
                    // Groups 15 and 14 both play the chosen track.
                    this.playTrack(n);
                    break;
                }
                case 19: {
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(n);
                        if (item != null) {
                            if (this.audioCacheService != null) {
                                // Group 19 removes the cached copy, either directly through a
                                // connected cache service or by starting AudioCacheService with a
                                // DELETE intent.
                                this.audioCacheService.deleteItem(item.getUri());
                            } else {
                                final Intent intent = new Intent("com.weldenia.fayrouz2016.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.weldenia.fayrouz2016.extra.FROM_URI", item.getUri());
                                this.startService(intent);
                            }
                        }
                        break;
                    }
                    break;
                }
                case 14: {
                    this.playTrack(n);
                    break;
                }
                case 13: {
                    // Group 13 cancels a download and needs a connected cache service; it has no
                    // intent fallback.
                    if (this.playlist != null && this.audioCacheService != null) {
                        final AudioItem item = this.playlist.getItem(n);
                        if (item != null) {
                            this.audioCacheService.cancelDownload(item.getUri());
                        }
                        break;
                    }
                    break;
                }
                case 1: {
                    // Groups 1 to 3 choose ringtone, notification or alarm; the alarm maps to
                    // sound type 4 for setAsSound.
                    if (this.ringtoneAllowed) {
                        this.setAsSound(n, 1);
                        break;
                    }
                    break;
                }
                case 2: {
                    if (this.notificationAllowed) {
                        this.setAsSound(n, 2);
                        break;
                    }
                    break;
                }
                case 3: {
                    if (this.alarmAllowed) {
                        this.setAsSound(n, 4);
                        break;
                    }
                    break;
                }
                case 4: {
                    // Group 4 shares the chosen track, not the playing one, using
                    // buildNowPlayingText. On errors a toast is shown and nothing is started.
                    if (this.shareAllowed) {
                        Intent intent = null;
                        if (this.playlist != null) {
                            final AudioItem item = this.playlist.getItem(n);
                            if (item != null) {
                                String message = this.buildNowPlayingText(item);
                                if (message.length() == 0) {
                                    message = this.getString(R.string.listening_to, ActivityHelper.getAppTitle(this, this.themeId));
                                }
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", message);
                            } else {
                                final CharSequence message2 = this.getString(R.string.error_could_not_get_selected_item);
                                Toast.makeText(this, message2, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            final CharSequence message3 = this.getString(R.string.error_no_playlist);
                            Toast.makeText(this, message3, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            this.startActivity(intent);
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 6: {
                    // Group 6 records the item and shows progress dialog 3, whose onPrepareDialog
                    // starts the fetch.
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(n);
                        if (item != null) {
                            item.getType().isLiveStream();
                            this.pendingTrackInfoItem = item;
                            this.showDialog(3);
                        }
                        break;
                    }
                    break;
                }
                case 11: {
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(n);
                        // Groups 11 and 12 download a cacheable track that is not a live stream.
                        // They differ only in a boolean, true for 11 and false for 12, passed as
                        // the third download argument or, without a connected service, as the
                        // AUTOPLAY extra. Every path breaks, so group 11 never falls into 12.
                        if (item != null && item.isCacheable() && !item.getType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(item.getUri(), false, true);
                                break;
                            } else {
                                final Intent intent = new Intent("com.weldenia.fayrouz2016.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.weldenia.fayrouz2016.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.weldenia.fayrouz2016.extra.AUTOPLAY", true);
                                this.startService(intent);
                                break;
                            }
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                }
                case 12: {
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(n);
                        if (item != null && item.isCacheable() && !item.getType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(item.getUri(), false, false);
                                break;
                            } else {
                                final Intent intent = new Intent("com.weldenia.fayrouz2016.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.weldenia.fayrouz2016.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.weldenia.fayrouz2016.extra.AUTOPLAY", false);
                                this.startService(intent);
                                break;
                            }
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                }
                default: {
                    return super.onContextItemSelected(menuItem);
                }
            }
            return true;
        }
        return super.onContextItemSelected(menuItem);
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.audio_list);
        // The controls stub is inflated with layout music_controls. setInflatedId(-1) (View.NO_ID)
        // keeps the inflated root's own id. If inflation yields nothing, the stub is hidden.
        final ViewStub controls = (ViewStub) this.findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.music_controls);
            controls.setInflatedId(-1);
            final View inflated = controls.inflate();
            if (inflated == null) {
                controls.setVisibility(View.GONE);
            } else {
                final TextView textView = (TextView) inflated.findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        // An IllegalArgumentException from ColorParser is swallowed, leaving the
                        // default text colour.
                        textView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException ex) {}
                }
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        final ImageButton prevButton = (ImageButton) this.findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        final ImageButton nextButton = (ImageButton) this.findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        final View shuffleIndicator = this.findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }
        final View repeatIndicator = this.findViewById(R.id.indicator_repeat_box);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }
        // themeId is resolved only once per instance.
        if (this.themeId == -1) {
            this.themeId = ActivityHelper.getThemeId(this);
        }
        final ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            ActivityHelper.setupActionBar(actionBar, false, Audio95669.homeUpPolicy.shouldUseHomeAsUp(this, "classic"));
            ActivityHelper.applyTheme(this, actionBar, this.themeId);
        }
        final ListView listView = this.getListView();
        this.registerForContextMenu(listView);
        this.backgroundImage = (ImageView) this.findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            ImageLoader.loadImage(this.backgroundImage, this.getResources(), R.drawable.audio95669_background_image);
        }
        final boolean trackInfoPending;
        // Restores what onSaveInstanceState stored; the keys must stay identical on both sides.
        if (bundle != null) {
            this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            this.lastMetadataHtml = bundle.getString("LastBad7Html");
            final String message = "got mLastBad7Html: " + this.lastMetadataHtml;
            this.pendingTrackInfoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            // A fetch in progress or a shown dialog marks track info as pending, which the load
            // below uses to pick a max age of 0.
            trackInfoPending = this.pendingTrackInfoItem != null || this.showingTrackInfo;
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            // A restored status text is shown at once, so the title survives recreation.
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.refreshPending = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }
        this.needsListRefresh = false;
        // With the playlist manager idle, an expandable playlist is loaded from its saved file;
        // otherwise the playlist is built directly from the resource arrays and shown. While the
        // manager is busy, nothing is started here, and its result reaches the receiver registered
        // in onStart.
        if (!Audio95669_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio95669_track_types, R.array.Audio95669_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // 86,400,000 ms is one day; 0 is used when track info was showing or pending.
                final long spec = (!this.showingTrackInfo && !trackInfoPending) ? 86400000L : 0L;
                this.loadPlaylist(spec);
            } else {
                final PlaylistExpander expander = new PlaylistExpander(this);
                this.playlist = expander.setFolder("Audio95669/playlist_527367_499528_95669").setResources(this, R.array.Audio95669_track_files, R.array.Audio95669_track_titles, R.array.Audio95669_track_descriptions, R.array.Audio95669_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
                this.refreshList(listView);
            }
        } else {
            // A fresh start recomputes expandability, while a restart keeps the restored values; a
            // running expansion shows the spinner again.
            if (bundle == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio95669_track_types, R.array.Audio95669_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Audio95669_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }
        // Stream 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust music volume on this
        // screen.
        this.setVolumeControlStream(3);
        ActivityTracker.attach(this, (LinearLayout) this.findViewById(R.id.contentLayout));
        ActivityHelper2.init(this);
        final Display display = ((WindowManager) this.getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            this.lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
        // Builds the per-row menu when the row maps to a valid playlist index. Item ids are the
        // list position, not the index, so onContextItemSelected adds listOffset itself. The
        // groups are 6 info, 1 ringtone, 2 notification, 3 alarm and 4 share. The info entry
        // appears only for a non-null item, and the ringtone entry only on devices with telephony.
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        final AdapterView.AdapterContextMenuInfo mInfo = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
        final int index = mInfo.position + this.listOffset;
        if (this.playlist != null && this.playlist.isValidIndex(index)) {
            final AudioItem item = this.playlist.getItem(index);
            if (item != null) {
                contextMenu.setHeaderTitle((CharSequence) item.getTitle());
                contextMenu.add(6, mInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneAllowed && this.hasTelephony()) {
                contextMenu.add(1, mInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationAllowed) {
                contextMenu.add(2, mInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmAllowed) {
                contextMenu.add(3, mInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareAllowed) {
                contextMenu.add(4, mInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(final int n) {
        // Creates each managed dialog once: 3 is the cancellable progress dialog for fetching
        // track info, 2 the track info alert built on trackInfoView, and 0 the about dialog; other
        // ids go to super. onPrepareDialog fills the contents before every showing.
        Dialog dialog = null;
        switch (n) {
            default: {
                dialog = super.onCreateDialog(n);
                break;
            }
            case 3: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage((CharSequence) this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Audio95669LoadCancelListener(this));
                break;
            }
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new Audio95669ClickListener(this)).setOnCancelListener(new Audio95669CancelListener(this)).create();
                break;
            }
            case 0: {
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            }
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflates the audio menu and then the default menu. The share provider receives the share
        // intent built now, so it reflects the track at menu creation time. The refresh item is
        // kept only when needRefreshAction is set, and a remembered spinner request is applied as
        // soon as the item exists.
        final MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.shareMenuEnabled) {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                final ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(this.buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.refreshPending) {
                this.showRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        final AudioService m = this.audioService;
        // Cancels a running track info task and drops references. audioService is set to null so
        // later callbacks see no service, and the background image's drawables are cleared.
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.pendingTrackInfoItem = null;
        this.audioService = null;
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(final ListView listView, final View view, final int n, final long n2) {
        // Tapping a row plays it; the playlist index is the position plus listOffset, and negative
        // indices are ignored.
        final int index = n + this.listOffset;
        if (index >= 0) {
            this.playTrack(index);
        }
        super.onListItemClick(listView, view, n, n2);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // Anything left unprocessed goes to ActivityHelper.handleMenuItem and then to super.
        boolean processed = false;
        switch (menuItem.getItemId()) {
            case R.id.stop: {
                // Stop is marked processed even when there is no service.
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                processed = true;
                break;
            }
            case R.id.refresh: {
                // The scroll position is saved before expansion rebuilds the list.
                this.saveListPosition();
                this.expandPlaylist();
                processed = true;
                break;
            }
            case R.id.share: {
                this.startActivity(this.buildShareIntent());
                processed = true;
                break;
            }
            // The shuffle items leave processed false, so ActivityHelper.handleMenuItem and
            // then super still see them.
            case R.id.shuffle_mode_on: {
                this.setShuffleMode(PlayOrder.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setShuffleMode(PlayOrder.SEQUENTIAL, null);
                break;
            }
            case R.id.repeat_mode_off: {
                // Repeat items need a playlist; without one they stay unprocessed and pass on.
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    processed = true;
                    break;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    processed = true;
                    break;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    processed = true;
                    break;
                }
                break;
            }
            case R.id.goto_current_track: {
                if (this.playlist != null) {
                    final AudioService service = this.audioService;
                    // There is a current track only when the service holds this playlist and its
                    // current item is found in it; otherwise, or without a playlist, a toast says
                    // there is none.
                    final int current = this.isPlaylistPlaying() ? this.playlist.indexOf(service.getCurrentItem()) : -1;
                    if (current != -1) {
                        this.setSelection(current - this.listOffset);
                        processed = true;
                        break;
                    }
                }
                final CharSequence message = this.getText(R.string.no_current_track);
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                processed = true;
                break;
            }
        }
        if (processed || ActivityHelper.handleMenuItem(this, menuItem)) {
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // The list position is saved on every pause, so refreshList can restore it.
        this.saveListPosition();
        this.configRetained = false;
    }

    @Override
    protected void onPrepareDialog(final int n, final Dialog dialog) {
        // Fills a managed dialog before each showing. For dialog 2, and only while
        // showingTrackInfo is set and the view exists, each section is handled the same way. The
        // title, artist, album, year, stream details and description each appear with their
        // heading and line when the text is non-empty, and are hidden otherwise. An empty title
        // shows track_has_no_title.
        super.onPrepareDialog(n, dialog);
        switch (n) {
            case 2: {
                if (this.showingTrackInfo && this.trackInfoView != null) {
                    final TextView trackTitleField = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                    if (trackTitleField != null) {
                        if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                            trackTitleField.setText((CharSequence) this.trackInfoTitle);
                        } else {
                            final String text = this.getString(R.string.track_has_no_title);
                            trackTitleField.setText((CharSequence) text);
                        }
                    }
                    final View artistHeadingField = this.trackInfoView.findViewById(R.id.artist_heading);
                    final View artistLineField = this.trackInfoView.findViewById(R.id.artist_line);
                    final TextView artistField = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                    if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                        if (artistHeadingField != null) {
                            artistHeadingField.setVisibility(View.VISIBLE);
                        }
                        if (artistLineField != null) {
                            artistLineField.setVisibility(View.VISIBLE);
                        }
                        if (artistField != null) {
                            artistField.setText((CharSequence) this.trackInfoArtist);
                            artistField.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeadingField != null) {
                            artistHeadingField.setVisibility(View.GONE);
                        }
                        if (artistLineField != null) {
                            artistLineField.setVisibility(View.GONE);
                        }
                        if (artistField != null) {
                            artistField.setVisibility(View.GONE);
                        }
                    }
                    final View albumHeadingField = this.trackInfoView.findViewById(R.id.album_heading);
                    final View albumLineField = this.trackInfoView.findViewById(R.id.album_line);
                    final TextView albumField = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                    if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                        if (albumHeadingField != null) {
                            albumHeadingField.setVisibility(View.VISIBLE);
                        }
                        if (albumLineField != null) {
                            albumLineField.setVisibility(View.VISIBLE);
                        }
                        if (albumField != null) {
                            albumField.setText((CharSequence) this.trackInfoAlbum);
                            albumField.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeadingField != null) {
                            albumHeadingField.setVisibility(View.GONE);
                        }
                        if (albumLineField != null) {
                            albumLineField.setVisibility(View.GONE);
                        }
                        if (albumField != null) {
                            albumField.setVisibility(View.GONE);
                        }
                    }
                    final View yearHeadingField = this.trackInfoView.findViewById(R.id.year_heading);
                    final View yearLineField = this.trackInfoView.findViewById(R.id.year_line);
                    final TextView yearField = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                    if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                        if (yearHeadingField != null) {
                            yearHeadingField.setVisibility(View.VISIBLE);
                        }
                        if (yearLineField != null) {
                            yearLineField.setVisibility(View.VISIBLE);
                        }
                        if (yearField != null) {
                            yearField.setText((CharSequence) this.trackInfoYear);
                            yearField.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeadingField != null) {
                            yearHeadingField.setVisibility(View.GONE);
                        }
                        if (yearLineField != null) {
                            yearLineField.setVisibility(View.GONE);
                        }
                        if (yearField != null) {
                            yearField.setVisibility(View.GONE);
                        }
                    }
                    final View shoutcastHeadingField = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                    final View shoutcastLineField = this.trackInfoView.findViewById(R.id.shoutcast_line);
                    final TextView shoutcastField = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                    if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeadingField != null) {
                            shoutcastHeadingField.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLineField != null) {
                            shoutcastLineField.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastField != null) {
                            shoutcastField.setText((CharSequence) this.trackInfoShoutcast);
                            shoutcastField.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeadingField != null) {
                            shoutcastHeadingField.setVisibility(View.GONE);
                        }
                        if (shoutcastLineField != null) {
                            shoutcastLineField.setVisibility(View.GONE);
                        }
                        if (shoutcastField != null) {
                            shoutcastField.setVisibility(View.GONE);
                        }
                    }
                    final View descriptionHeadingField = this.trackInfoView.findViewById(R.id.description_heading);
                    final View descriptionLineField = this.trackInfoView.findViewById(R.id.description_line);
                    final TextView descriptionField = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                    if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                        if (descriptionHeadingField != null) {
                            descriptionHeadingField.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLineField != null) {
                            descriptionLineField.setVisibility(View.VISIBLE);
                        }
                        if (descriptionField != null) {
                            descriptionField.setText((CharSequence) this.trackInfoDescription);
                            descriptionField.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll runnable is posted to the view, so it runs on a later
                                // turn of the UI thread, after the new description is set.
                                scrollView.post((Runnable) new Audio95669ScrollRunnable(this, scrollView));
                            }
                        }
                    } else {
                        if (descriptionHeadingField != null) {
                            descriptionHeadingField.setVisibility(View.GONE);
                        }
                        if (descriptionLineField != null) {
                            descriptionLineField.setVisibility(View.GONE);
                        }
                        if (descriptionField != null) {
                            descriptionField.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
                break;
            }
            case 3: {
                // For dialog 3, the fetch depends on the item kind. Live streams fetch stream
                // metadata over the URI unless it equals lastMetadataHtml, assets are read from
                // the playlist folder, and other tracks go through FileMetadataLoader by URI.
                // Without a pending item, an error runnable is posted.
                if (this.pendingTrackInfoItem != null) {
                    final AudioItem item = this.pendingTrackInfoItem;
                    if (item.getType().isLiveStream()) {
                        if (this.hasNewMetadata(item.getUri())) {
                            this.pendingTrackInfoItem = item;
                            final Audio95669LoadListener trackInfoListener = new Audio95669LoadListener(this, item);
                            final MetadataFetchTask task = new MetadataFetchTask(trackInfoListener);
                            this.trackInfoTask = task;
                            task.execute(new String[] { item.getUri() });
                            break;
                        }
                        // For unchanged metadata, the empty metadata is posted at once, so the
                        // dialog shows the item's title without a new fetch.
                        this.postTrackInfo(item, TrackMetadata.empty());
                        break;
                    } else {
                        this.pendingTrackInfoItem = item;
                        final Audio95669InfoListener trackInfoListener2 = new Audio95669InfoListener(this, item);
                        if (item.isAsset()) {
                            final MetadataLoadTask task2 = new MetadataLoadTask(trackInfoListener2);
                            this.trackInfoTask = task2;
                            try {
                                // Asset paths are folder/uri when the playlist has a folder; for
                                // example, folder F and uri a.mp3 give F/a.mp3.
                                String fileName = item.getUri();
                                final String folder = this.playlist.getFolder();
                                if (folder != null && !"".equals(folder)) {
                                    fileName = folder + "/" + fileName;
                                }
                                final AssetFileDescriptor fd = this.getAssets().openFd(fileName);
                                task2.execute(new AssetFileDescriptor[] { fd });
                            } catch (IOException ex) {
                                // An unreadable asset clears the fetch state and posts
                                // Audio95669ResetRunnable with the item.
                                ex.printStackTrace();
                                this.trackInfoTask = null;
                                this.pendingTrackInfoItem = null;
                                if (this.handler != null) {
                                    this.handler.post(new Audio95669ResetRunnable(this, item));
                                }
                            }
                            break;
                        }
                        final FileMetadataLoader task3 = new FileMetadataLoader(trackInfoListener2);
                        this.trackInfoTask = task3;
                        task3.execute(new String[] { item.getUri() });
                        break;
                    }
                } else {
                    if (this.handler != null) {
                        this.handler.post(new Audio95669TrackInfoErrorRunnable(this));
                        break;
                    }
                    break;
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Before each menu showing, checks the submenu entries matching the stored shuffle and
        // repeat modes; an unknown repeat mode checks off.
        final MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            final SubMenu shuffleSubMenu = shuffleItem.getSubMenu();
            if (shuffleSubMenu != null) {
                final MenuItem modeItem = shuffleSubMenu.findItem((this.getPlaylistMode() == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }
        final MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            final SubMenu repeatSubMenu = repeatItem.getSubMenu();
            if (repeatSubMenu != null) {
                final RepeatMode repeat = this.getRepeatMode();
                int modeItemId = 0;
                switch (repeat) {
                    case OFF: {
                        modeItemId = R.id.repeat_mode_off;
                        break;
                    }
                    case ONE_TRACK: {
                        modeItemId = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        modeItemId = R.id.repeat_mode_all;
                        break;
                    }
                    default: {
                        modeItemId = R.id.repeat_mode_off;
                        break;
                    }
                }
                final MenuItem modeItem2 = repeatSubMenu.findItem(modeItemId);
                if (modeItem2 != null) {
                    modeItem2.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For an expandable playlist, the manager's stored status decides: EXPANDED expands again
        // and SAVED reloads with a one-day max age; other statuses do nothing.
        if (this.playlistExpandable) {
            ActivityTracker.onRestart();
            final PlaylistStatus playlistStatus = Audio95669_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        this.listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A list state restored by onRestoreInstanceState is applied once and then dropped, so
        // later resumes keep the current scroll.
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change in progress; onPause clears the mark.
        this.configRetained = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        // Saves everything that onCreate and onRestoreInstanceState read back, under the same
        // keys. The pending item is stored only when non-null, and the scroll offset is captured
        // and written only while the info dialog is showing.
        super.onSaveInstanceState(bundle);
        this.listState = this.getListView().onSaveInstanceState();
        bundle.putParcelable("listState", this.listState);
        if (this.pendingTrackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", (Parcelable) this.pendingTrackInfoItem);
        }
        bundle.putString("LastBad7Html", this.lastMetadataHtml);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            final View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.refreshPending);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    @Override
    protected void onStart() {
        // Binds the service, registers the three receivers and refreshes the playback UI. Binding
        // is skipped when already bound or requested; otherwise it uses the START action on
        // SoundboardService with flag 1 (BIND_AUTO_CREATE). Receivers are created only when null,
        // which onStop ensures, so each start registers each receiver once.
        super.onStart();
        ActivityTracker.onStart(this);
        ActivityHelper.refreshActionBar(this.getSupportActionBar(), this.themeId);
        this.playerType = PodcastPreferences.getPlayerType(this);
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            final Intent intent = new Intent("com.weldenia.fayrouz2016.audio.action.START", null, this, SoundboardService.class);
            intent.putExtra("com.weldenia.fayrouz2016.extra.PLAYER_TYPE", 0);
            this.bindService(intent, this.serviceConnection, 1);
        }
        if (this.audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.weldenia.fayrouz2016.broadcast.STATE_CHANGED");
            filter.addAction("com.weldenia.fayrouz2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.weldenia.fayrouz2016.broadcast.POSITION_CHANGED");
            filter.addAction("com.weldenia.fayrouz2016.broadcast.TRACK_CHANGED");
            filter.addAction("com.weldenia.fayrouz2016.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Audio95669$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, filter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.weldenia.fayrouz2016.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.weldenia.fayrouz2016.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new Audio95669$SetRingtoneReceiver(this);
            if (this.setRingtoneReceiver != null) {
                this.registerReceiver(this.setRingtoneReceiver, filter);
            }
        }
        if (this.playlistManagerReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.weldenia.fayrouz2016.Audio95669.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.weldenia.fayrouz2016.Audio95669.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.weldenia.fayrouz2016.Audio95669.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.weldenia.fayrouz2016.Audio95669.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.weldenia.fayrouz2016.Audio95669.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new Audio95669$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                this.registerReceiver(this.playlistManagerReceiver, filter);
            }
        }
        // Broadcasts sent while the screen was stopped were not received, so the controls are read
        // directly from the service here.
        this.updatePlaybackUi();
    }

    @Override
    protected void onStop() {
        // Undoes onStart. It saves an expandable playlist unless the manager is already saving or
        // expanding, cancels loadTask, unbinds, unregisters the receivers, drops cached views, and
        // stops both the spinner and the progress timer.
        super.onStop();
        if (this.playlistExpandable && !Audio95669_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        // Unbinds when bound or when a bind is still pending, and resets bindRequested so the next
        // onStart binds again.
        if (this.serviceBound || this.bindRequested) {
            this.unbindService(this.serviceConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            this.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshProgress();
        if (this.progressIndicator != null) {
            this.progressIndicator.stop();
        }
        ActivityTracker.onStop(this);
    }

    // Static slots for this screen's helper classes.

    /**
     * Logging flag of the player connection and the progress runnable; logging is off.
     */
    static boolean refreshPlaybackState() {
        return false;
    }

    /**
     * Handed to AudioService.setAutoStart by the connections; false, as the screen's own commands
     * pass.
     */
    static boolean updateControls() {
        return false;
    }

    /**
     * Starts the time label blinking when the service is found paused.
     */
    static void pausePlayback(final Audio95669 activity) {
        if (activity.progressIndicator != null) {
            activity.progressIndicator.start();
        }
    }

    static boolean restorePlaylistSave(final Audio95669 activity) {
        // Clears needsListRefresh so refreshList will not autoplay, and returns false.
        activity.needsListRefresh = false;
        return false;
    }

    /**
     * Shows the persisted shuffle and repeat modes once the service is bound.
     */
    static void updateAfterBind(final Audio95669 activity) {
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    static void clearCacheState(final Audio95669 activity) {
        // Drops the cache service reference, so the cache actions take their intent fallbacks or
        // do nothing.
        activity.audioCacheService = null;
    }

    static TrackInfoTask resetLoadingState(final Audio95669 activity) {
        // Clears trackInfoTask and returns null, the value just stored.
        activity.trackInfoTask = null;
        return null;
    }

    static AudioItem hideTrackInfoView(final Audio95669 activity) {
        // Clears pendingTrackInfoItem and returns null, the value just stored.
        activity.pendingTrackInfoItem = null;
        return null;
    }

    static int resetTrackInfo(final Audio95669 activity) {
        // Resets the track info scroll offset to 0 and returns 0.
        activity.trackInfoScrollY = 0;
        return 0;
    }
}
