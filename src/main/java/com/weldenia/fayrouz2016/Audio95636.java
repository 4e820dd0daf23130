/*
 * Drives a playlist screen: it shows the tracks of a playlist built from resource arrays, binds to
 * a playback service and a cache service, and mirrors their state in a seek bar, time labels, play
 * and pause buttons and shuffle and repeat indicators. The playlist is either built directly in
 * onCreate or, when expandable, obtained from Audio95636_PlaylistManager. That manager answers
 * load, expand and save requests with broadcasts, which PlaylistManagerReceiver turns into a
 * swapped playlist, a service sync and a rebound list. Shuffle and repeat choices live in shared
 * preferences and are pushed into both the screen's and the service's playlist. onStart binds the
 * service and registers the receivers that onStop removes, and track info goes through dialogs 2
 * and 3, whose tasks report back through helper classes that call the static methods at the end.
 */
package com.weldenia.fayrouz2016;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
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
 * Activity for playing audio in the stored playlist
 *
 */
public class Audio95636
    extends SherlockListActivity
    implements View.OnClickListener
{
    private static boolean defaultFlag = true;
    /**
     * One instance shared by every screen of this class; onCreate asks it, with the key "classic",
     * whether the action bar's home button acts as up.
     */
    private static HomeUpPolicy themeProvider = new HomeUpPolicy();

    /**
     * The metadata task started by onPrepareDialog(3); onDestroy cancels it with interruption, and
     * showTrackInfo and resetTrackInfo drop it once its result is in.
     */
    TrackInfoTask trackInfoTask;

    /**
     * Inflated by onCreateDialog(2) and kept so onPrepareDialog can fill its sections and
     * onSaveInstanceState can read its scroll offset; null until that dialog is first built.
     */
    private View trackInfoView;

    /**
     * Vertical scroll of the track info text, saved under "TrackInfoScrollY" and restored in
     * onCreate; refreshTrackInfoViews sets it back to 0.
     */
    int trackInfoScrollY;

    /**
     * The texts shown by dialog 2. Each is written by setStreamTrackInfo or the info callbacks and
     * saved and restored with the instance state, and a null or empty one hides its whole section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * The item whose info dialog 3 is fetching. It is set before showDialog(3) and saved as
     * "GettingTrackInfo" while non-null, and a restored value makes onCreate treat the screen as
     * restoring track info.
     */
    AudioItem pendingItem;

    /**
     * -1 means not read yet; onCreate fills it from ActivityHelper.getThemeId only in that case,
     * so a value already set is kept.
     */
    int themeId = -1;

    /**
     * Added to list positions to get playlist indexes and subtracted when selecting a row. Being
     * private and never assigned, it stays 0, so a row's position and its playlist index are the
     * same number.
     */
    private int listOffset;

    private ImageView backgroundImage;

    /**
     * Refreshed in onStart from PodcastPreferences.getPlayerType.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Feature switches for the context and options menus. They are private and only set here, so
     * every option is on. onCreateContextMenu and onContextItemSelected both check the first four,
     * so turning one off would remove the entry and also ignore a stale selection of it.
     */
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean ringtoneEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    /**
     * Restored from "ShowingTrackInfo"; while true and trackInfoView exists, onPrepareDialog(2)
     * fills the dialog and onSaveInstanceState saves its scroll offset. A true value also makes
     * onCreate load an expandable playlist with a maximum age of 0.
     */
    boolean showingTrackInfo;

    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;
    /**
     * List view state carried from onRestoreInstanceState to onResume, where it is applied once
     * and cleared.
     */
    private Parcelable listState;

    /**
     * Cancelled with interruption and cleared both in onStop and when the cache service
     * disconnects.
     */
    private CacheStateRefreshTask2 pendingTask;

    /**
     * The last text passed to setTrackTitle, kept even when the title view is missing so it can be
     * saved as "StatusText" and compared against the no_track text by the service receiver.
     */
    String statusText;

    /**
     * This screen's playlist. It stays null while Audio95636_PlaylistManager is still loading or
     * expanding, so its users check for null before touching it.
     */
    Playlist playlist;

    PlaylistFile playlistLoader;

    /**
     * Whether the refresh menu item stays in the menu; set to true whenever the playlist turns out
     * to be expandable, and saved across recreation.
     */
    private boolean needRefreshAction;

    /**
     * Chooses the route in onCreate: true loads or expands through Audio95636_PlaylistManager,
     * false builds the list in place. It also gates the reload in onRestart and the save in
     * onStop.
     */
    private boolean playlistIsExpandable;

    /**
     * Set when showProgressAction runs before the options menu exists; onCreateOptionsMenu then
     * replays the request once refreshItem is found.
     */
    private boolean startProgressPending;

    /**
     * The refresh menu item whose action view becomes a spinner; null when the menu is not built
     * yet or the item was removed.
     */
    private MenuItem refreshItem;

    /**
     * One Toast reused by showToast, so a new message replaces the text of the one on screen
     * instead of queueing another.
     */
    private Toast toast = null;

    /**
     * Set through PlaybackServiceConnection3 and cleared in onDestroy. bindRequested is set before
     * bindService so a second onStart or playTrackAt does not bind again before the connection
     * arrives; onStop unbinds when either flag is set.
     */
    AudioService audioService;
    boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * Set through CacheServiceConnection6. When it is null, download and delete fall back to
     * sending intents to AudioCacheService, while cancelling and resetting progress need it bound.
     */
    AudioCacheService audioCacheService;
    boolean cacheServiceBound;

    /**
     * Each is non-null exactly while registered: onStart creates and registers them and onStop
     * unregisters and clears them.
     */
    private PlaylistManagerReceiver playlistReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;

    boolean blinkOn;

    /**
     * Views looked up lazily on first use. onStop clears trackTitleView and seekBar, and
     * playTrackAt clears trackTitleView, so the next refreshPlaybackView writes the title again
     * from the service.
     */
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    SeekBar seekBar;

    /**
     * Cached on first lookup; updatePlayPauseButtons shows one of the two at a time.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;

    boolean expandedOnce = false;
    /**
     * Created with the activity, so runnables posted to it run on the thread that built the
     * activity; track info results are handed to the views through it.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int lastRotation = -1;

    /**
     * The binding objects passed to bindService and unbindService, each built with this activity
     * so it can report connects and disconnects.
     */
    private ServiceConnection audioConnection = new PlaybackServiceConnection3(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection6(this);

    /**
     * progressTimer runs ControlBlinkRunnable; it is started only when playback is paused and
     * stopped for the other states and in onStop. progressRunnable is posted to the seek bar one
     * second after a refresh while playing.
     */
    ProgressTimer progressTimer = new ProgressTimer(new ControlBlinkRunnable(this));
    Runnable progressRunnable = new ProgressUpdateRunnable5(this);

    /**
     * When true, bindListView may start the first track once both a playlist and the service
     * exist; onCreate clears it and so does restorePosition.
     */
    boolean pendingListSync;
    /**
     * A uri for which onPrepareDialog(3) skips the stream metadata fetch, saved under
     * "LastBad7Html". volatile makes a write from any thread visible to the next read.
     */
    volatile String lastBadHtml;

/**
 * Builds the title followed by the non-empty artist, album and year in brackets, joined by commas,
 * then a space and the uri when showsUri() is true. For title "Song", artist "Ann", no album and
 * year "1999" the text is "Song (Ann, 1999)"; with only an album "Live" it is "Song (Live)". An
 * item without a title yields just its uri, or nothing when the uri is empty too.
 */
private String getNowPlayingText(AudioItem audioItem)
{
    String nowPlaying = "";
    String artist = null;
    String album = null;
    String year = null;
    String title = null;

    if (audioItem != null) {
        title = audioItem.getTitle();
        if (title != null && title.length() > 0) {
            artist = audioItem.getArtist();
            album = audioItem.getAlbum();
            year = audioItem.getYear();

            boolean artistFound =  artist != null
                                   && artist.length() > 0;
            boolean albumFound =  album != null
                                  && album.length() > 0;
            boolean yearFound = year != null
                                && year.length() > 0;

            nowPlaying = title;
            // The bracket is opened only if at least one of the three parts is present, so a bare
            // title gets no empty "()".
            if (artistFound || albumFound || yearFound) {
                nowPlaying += " (";
                if (artistFound) {
                    nowPlaying += artist;
                    if (albumFound)
                        nowPlaying += ", " + album;
                    if (yearFound)
                        nowPlaying += ", " + year;
                }
                else {
                    if (albumFound) {
                        nowPlaying += album;
                        if (yearFound)
                            nowPlaying += ", " + year;
                    }
                    else {
                        if (yearFound)
                            nowPlaying += year;
                    }
                }
                nowPlaying += ")";
            }
            // Only titled items get the uri appended here; untitled ones already show the uri
            // alone in the branch below.
            if (audioItem.showsUri()) {
                if (nowPlaying.length() > 0)
                    nowPlaying += " ";
                nowPlaying += audioItem.getUri();
            }
        }
        else {
            title = audioItem.getUri();
            if (title != null && title.length() > 0)
                nowPlaying = audioItem.getUri();
        }
    }

    // The result is wrapped in listening_to. When nowPlaying stays empty because the item is null
    // or has neither title nor b(), "" is returned so callers can fall back to the app title.
    if (nowPlaying.length() == 0)
        return "";
    return getString(R.string.listening_to, nowPlaying);
}

/**
 * Checks in order that external storage is mounted, a playlist exists, the position is a valid
 * index, the item is not a live stream and, for a ringtone, that the device has telephony; the
 * first failing check shows its own long toast. When all pass, SetRingtoneService receives the
 * item, the playlist folder and the RingtoneManager type, and its outcome comes back as a
 * broadcast to SetRingtoneReceiver. An unknown type throws from getRingtoneTypeName in the message
 * paths.
 */
private void setTrackAs(int position, int ringtoneType)
{
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        AudioItem audioItem = null;

        if (playlist != null) {
            // An invalid position leaves audioItem null, which lands in the could-not-get-item
            // toast instead of an exception.
            if (playlist.isValidIndex(position))
                audioItem = playlist.getItem(position);

            if (audioItem != null) {
                if (audioItem.getType().isLiveStream()) {
                    String message = getString(R.string.unable_to_set_live_stream,
                            getRingtoneTypeName(ringtoneType));
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
                else {
                    if (!isPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
                    }
                    else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.weldenia.fayrouz2016.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.weldenia.fayrouz2016.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.weldenia.fayrouz2016.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                }
            }
            else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                    Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }
    else {
        String message = getString(R.string.unable_to_set_no_external_storage,
            getRingtoneTypeName(ringtoneType));
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}

/**
 * Asks Audio95636_PlaylistManager to read the saved JSON playlist, passing maxAge in milliseconds.
 * onCreate passes one day, or 0 while track info is being restored, and onRestart passes one day.
 * The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter leads to
 * expandPlaylist.
 */
private void loadPlaylist(long maxAge)
{
    Intent intent = new Intent("com.weldenia.fayrouz2016.Audio95636.PlaylistManager.action.LOAD", null,
            this, Audio95636_PlaylistManager.class);

    intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", "Audio95636_playlist.json");
    intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
    startService(intent);
}

/**
 * Creates the PlaylistAdapter on first use and afterwards only hands it the current playlist, so
 * the list keeps one adapter across reloads. It then restores the scroll position saved by
 * saveListState and, if a list sync is pending and the service is known, starts track 0 when the
 * service is stopped, or paused on a different playlist. A null list view makes it do nothing.
 */
private void bindListView(ListView listView)
{
    if (listView != null) {
        if (getListAdapter() == null)
            setListAdapter(
                new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio95636));
        else {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
            if (playlistAdapter != null)
                playlistAdapter.setPlaylist(playlist);
        }
        // listIndex and listTop are the first visible row and its pixel offset, restored together;
        // missing keys scroll to the top.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            int top = prefs.getInt("listTop", 0);
            getListView().setSelectionFromTop(index, top);
        }
        if (pendingListSync && playlist != null && audioService != null) {
            // badTrack is true when the service already holds this playlist; a service paused on
            // that same list is left alone so its position survives.
            boolean badTrack = playlist.isSameAs(audioService.getPlaylist());
            if (audioService.isStopped()
                || (audioService.isPaused() && !badTrack)) {
                playTrackAt(0);
            }
            // Cleared after one attempt so later reloads do not restart playback.
            pendingListSync = false;
        }
    }
}

// Fills the track info fields from stream metadata
void setStreamTrackInfo(AudioItem item, TrackMetadata metadata)
{
    // A result identical to TrackMetadata.empty() is handled like null. The comparison is by
    // reference, not equals.
    if (metadata != null && metadata != TrackMetadata.empty()) {
        // The platform line separator, used both between title and song title and between the
        // status lines.
        String newline = System.getProperty("line.separator");
        // When the song title is non-empty, it goes below the title after a blank line, for example
        // "Title\n\nSong".
        if (metadata.getSongTitle().length() > 0)
            trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
        else
            trackInfoTitle = item.getTitle();
        // The text is online or offline as getStreamStatus() is non-zero or not, then one line
        // each for listeners, peak, max and bitrate.
        trackInfoShoutcast = new StringBuilder()
            .append(metadata.getStreamStatus() != 0
                ? getString(R.string.metadata_status_online)
                : getString(R.string.metadata_status_offline))
            .append(newline)
            .append(getString(R.string.metadata_current_listeners,
                Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
            .append(newline)
            .append(getString(R.string.metadata_peak_listeners,
                Integer.valueOf(metadata.getPeakListeners())))
            .append(newline)
            .append(getString(R.string.metadata_max_listeners,
                Integer.valueOf(metadata.getMaxListeners())))
            .append(newline)
            .append(getString(R.string.metadata_bitrate,
                Integer.valueOf(metadata.getBitrate())))
            .toString();
    }
    else {
        // Without metadata the dialog shows only the item title, and the empty trackInfoShoutcast
        // hides the stream section.
        trackInfoTitle = item.getTitle();
        trackInfoShoutcast = "";
    }
    // Streams carry no artist, album or year here; clearing them hides those sections instead of
    // showing values left from a previous track.
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = item.getDescription();
}

/**
 * Drops the finished task and the pending item first, so onDestroy has nothing to cancel and
 * onSaveInstanceState stops saving "GettingTrackInfo", then queues TrackLoadRunnable with the item
 * and metadata on uiHandler.
 */
void showTrackInfo(final AudioItem item, final TrackMetadata metadata)
{
    trackInfoTask = null;
    pendingItem = null;
    if (uiHandler != null) {
        uiHandler.post(new TrackLoadRunnable(this, item, metadata));
    }
}

/**
 * Only SHUFFLE shows the on image; SEQUENTIAL and any other order show off. order must be
 * non-null, since switching on a null enum throws NullPointerException; nothing happens if the
 * indicator view is absent.
 */
private void updateShuffleIndicator(PlayOrder order)
{
    Drawable drawable;
    ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
    if (shuffleIndicator != null) {
        switch (order) {
            case SEQUENTIAL:
                drawable = getResources().getDrawable(R.drawable.ic_indicator_shuffle_off);
                shuffleIndicator.setImageDrawable(drawable);
                break;

            case SHUFFLE:
                drawable = getResources().getDrawable(R.drawable.ic_indicator_shuffle_on);
                shuffleIndicator.setImageDrawable(drawable);
                break;

            default:
                drawable = getResources().getDrawable(R.drawable.ic_indicator_shuffle_off);
                shuffleIndicator.setImageDrawable(drawable);
                break;
        }
    }
}

/**
 * Applies the order to the screen's playlist, shuffling it when turning shuffle on, then to the
 * service's playlist. The service's list is shuffled only when hasSameOrder reports that its order
 * differs from the screen's, so a list shared by both is not shuffled a second time. The new order
 * is then drawn, committed under PLAYLIST_MODE and announced when message is non-empty; the
 * options menu passes null to stay silent.
 */
private void setShuffleMode(PlayOrder order, String message)
{
    if (playlist != null) {
        playlist.setPlayOrder(order);
        // If we're switching to shuffle mode we need to actually shuffle the list
        if (order == PlayOrder.SHUFFLE) {
            playlist.shuffle();
        }
    }
    Playlist activeList = null;
    if (audioService != null)
        activeList = audioService.getPlaylist();
    if (activeList != null) {
        activeList.setPlayOrder(order);
        if (order == PlayOrder.SHUFFLE) {
            boolean sameList = false;
            if (playlist != null)
                sameList = activeList.hasSameOrder(playlist);
            if (!sameList)
                activeList.shuffle();
        }
    }

    updateShuffleIndicator(order);

    SharedPreferences prefs = getSharedPreferences("com.weldenia.fayrouz2016.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
            editor.putString("PLAYLIST_MODE", order.name());
            // commit writes synchronously, so the next getPlaylistMode call sees the new value.
            editor.commit();
        }
    }
    if (message != null && message.length() > 0) {
        showToast(message);
    }
}

/**
 * Reads PLAYLIST_MODE, defaulting to SEQUENTIAL's name when the key is absent; a stored name that
 * matches no PlayOrder constant makes valueOf throw IllegalArgumentException. Only when no
 * preferences object is returned does it fall back to the screen's playlist, then the service,
 * then SEQUENTIAL.
 */
final PlayOrder getPlaylistMode()
{
    PlayOrder order = null;
    SharedPreferences prefs = getSharedPreferences("com.weldenia.fayrouz2016.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
        order = PlayOrder.valueOf(
            prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
    }
    if (order == null) {
        if (playlist != null)
            order = playlist.getPlayOrder();
        else if (audioService != null)
            order = audioService.getPlayOrder();
        else
            order = PlayOrder.SEQUENTIAL;
    }
    return order;
}

/**
 * Maps OFF, ONE_TRACK and ALL_TRACKS to their three images, with the off image for any other
 * value; like the shuffle indicator it needs a non-null mode.
 */
private void updateRepeatIndicator(RepeatMode mode)
{
    Drawable drawable;
    ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
    if (repeatIndicator != null) {
        switch (mode) {
            case OFF:
                drawable = getResources().getDrawable(R.drawable.ic_indicator_repeat_off);
                repeatIndicator.setImageDrawable(drawable);
                break;

            case ONE_TRACK:
                drawable = getResources().getDrawable(R.drawable.ic_indicator_repeat_one);
                repeatIndicator.setImageDrawable(drawable);
                break;

            case ALL_TRACKS:
                drawable = getResources().getDrawable(R.drawable.ic_indicator_repeat_all);
                repeatIndicator.setImageDrawable(drawable);
                break;

            default:
                drawable = getResources().getDrawable(R.drawable.ic_indicator_repeat_off);
                repeatIndicator.setImageDrawable(drawable);
                break;
        }
    }
}

/**
 * Same lookup as getPlaylistMode for REPEAT_MODE with OFF as the default, so the stored preference
 * outranks the mode held by the playlist or the service.
 */
final RepeatMode getRepeatMode()
{
    RepeatMode mode = null;
    SharedPreferences prefs = getSharedPreferences("com.weldenia.fayrouz2016.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
        mode = RepeatMode.valueOf(
            prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }
    if (mode == null) {
        if (playlist != null)
            mode = playlist.getRepeatMode();
        else if (audioService != null)
            mode = audioService.getRepeatMode();
        else
            mode = RepeatMode.OFF;
    }
    return mode;
}

/**
 * Unlike setShuffleMode, it gives the mode to the service itself rather than to the service's
 * playlist, then to the screen's playlist, the indicator and the REPEAT_MODE preference.
 */
private void setRepeatMode(RepeatMode mode, String message)
{
    if (audioService != null)
        audioService.setRepeatMode(mode);
    if (playlist != null)
        playlist.setRepeatMode(mode);
    updateRepeatIndicator(mode);

    SharedPreferences prefs = getSharedPreferences("com.weldenia.fayrouz2016.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
            editor.putString("REPEAT_MODE", mode.name());
            editor.commit();
        }
    }
    if (message != null && message.length() > 0) {
        showToast(message);
    }
}

/**
 * Shows pause only when isPlaying is true and the service is playing this screen's playlist;
 * otherwise play is shown, so playback of another list leaves this screen offering play.
 */
private void updatePlayPauseButtons(boolean isPlaying)
{
    boolean playingPlaylist = isPlaying && isPlayingPlaylist();
    if (playButton == null)
        playButton = (ImageButton)findViewById(R.id.play);
    if (playButton != null) {
        if (playingPlaylist)
            playButton.setVisibility(View.GONE);
        else
            playButton.setVisibility(View.VISIBLE);
    }

    if (pauseButton == null)
        pauseButton = (ImageButton)findViewById(R.id.pause);
    if (pauseButton != null) {
        if (playingPlaylist)
            pauseButton.setVisibility(View.VISIBLE);
        else
            pauseButton.setVisibility(View.GONE);
    }
}

/**
 * False without a bound cache service or for a null or empty uri; otherwise it checks whether the
 * file at audioCacheService.getFilePath(uri) exists.
 */
boolean isCached(String uri)
{
    return audioCacheService != null
           && uri != null
           && uri.length() > 0
           && new File(audioCacheService.getFilePath(uri)).exists();
}

/**
 * True only for a non-null url different from lastBadHtml; while lastBadHtml is null every
 * non-null url differs.
 */
boolean differsFromLastHtml(String url)
{
   return url != null && !url.equals(lastBadHtml);
}

/**
 * Marks position as current, reads the row's item from the adapter, which must already be set, and
 * starts the service's play action with TRACK_INDEX. The service gets this playlist and auto-start
 * off before the intent, so it plays the requested index from the screen's list. If the service is
 * not bound yet the same intent binds it; otherwise the view is refreshed at once. Nothing starts
 * without a service.
 */
private void playTrackAt(int position)
{
    if (playlist != null)
        playlist.setCurrentIndex(position);
    AudioItem audioItem = (AudioItem)getListAdapter().getItem(position);
    if (audioItem != null)
    {
        if (audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoStart(false);

            Intent intent = new Intent(
                audioService.getPlayAction(), null, this, audioService.getClass());

            intent.putExtra("com.weldenia.fayrouz2016.extra.TRACK_INDEX", position);
            startService(intent);
            // Makes refreshPlaybackView fetch the title of the new track from the service.
            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            }
            else
                refreshPlaybackView();
        }
    }
}

// Brings the service's playlist in line with a newly loaded one
private void syncServicePlaylist(Playlist newPlaylist)
{
    if (audioService != null && newPlaylist != null) {
        Playlist activeList = audioService.getPlaylist();
        if (activeList != null) {
            Playlist.beginSync();
            // If the service's list does not match the screen's playlist, it continues only when
            // isSameAs relates it to newPlaylist; otherwise it returns without touching the
            // service, skipping setPlaylist and refresh below.
            if (!activeList.matches((Object)playlist)) {
                if (!activeList.isSameAs(newPlaylist))
                    return;
                // The service's current index is kept when its item is the same track the service
                // reports as current; otherwise the track is looked up in newPlaylist by item,
                // then by uri. For example, a service item whose uri sits at row 4 of the new list
                // makes 4 the new current index, while -1 or any other invalid index leaves the
                // new list's index unchanged.
                int index = activeList.getCurrentIndex();
                if (index == -1
                    || !AudioItem.isSameTrack(activeList.getItem(index), audioService.getCurrentItem())) {
                    // Look up the service's current item in the new playlist
                    AudioItem item = audioService.getCurrentItem();
                    if (item != null) {
                        index = newPlaylist.indexOf(item);
                        if (index == -1) {
                            index = newPlaylist.indexOfUri(item.getUri());
                        }
                    }
                    else
                        index = -1;
                }
                if (newPlaylist.isValidIndex(index))
                    newPlaylist.setCurrentIndex(index);
            }
            // The player state is copied whether or not the index was carried over.
            newPlaylist.setPlayerState(audioService.getState());
        }
        audioService.setPlaylist(newPlaylist);
        audioService.refresh();
    }
}

/**
 * Shows the spinner in the refresh item, or remembers the request when the menu is not built yet
 * so onCreateOptionsMenu can apply it.
 */
private void showProgressAction()
{
    if (refreshItem != null) {
        refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        startProgressPending = false;
    }
    else
        startProgressPending = true;
}

/**
 * Also cancels any remembered request, so a spinner asked for before the menu existed does not
 * appear later.
 */
final void hideProgressAction()
{
    if (refreshItem != null)
        refreshItem.setActionView(null);
    startProgressPending = false;
}

/**
 * Empty or null text is ignored.
 */
private void showToast(String text) {
    if (text != null && text.length() > 0) {
        if (toast == null)
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        if (toast != null) {
            toast.setText(text);
            toast.show();
        }
    }
}

/**
 * Names one of the three RingtoneManager types for messages; any other value throws
 * IllegalArgumentException.
 */
private String getRingtoneTypeName(int type) {
    String name = null;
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
 * Looks the label up on first use; without the view the text is dropped.
 */
private void setTotalTime(String time)
{
    if (totalTimeView == null)
        totalTimeView = (TextView)findViewById(R.id.time_total);
    if (totalTimeView != null)
        totalTimeView.setText(time);
}

final void setCurrentTime(String time)
{
    if (currentTimeView == null)
        currentTimeView = (TextView)findViewById(R.id.time_current);
    if (currentTimeView != null)
        currentTimeView.setText(time);
}

/**
 * Builds a playlist without track resources, makes it the manager's current playlist and sends
 * EXPAND with the resource array ids, so the manager fills it and saves it to the JSON file. The
 * local playlist shadows the field, which only changes when PLAYLIST_EXPANDED arrives. The spinner
 * runs until that broadcast or an ERROR_EXPANDING status; when building fails, a toast appears and
 * the current list is rebound.
 */
final void expandPlaylist()
{
    Intent intent = new Intent("com.weldenia.fayrouz2016.Audio95636.PlaylistManager.action.EXPAND", null,
            getApplicationContext(), Audio95636_PlaylistManager.class);
    Playlist playlist = new PlaylistExpander(this)
        .setFolder("Audio95636/playlist_527367_499528_95636")
        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
        .setPlayOrder(getPlaylistMode())
        .setRepeatMode(getRepeatMode())
        .setOwner(getClass().getName()).build();

    if (playlist != null) {
        Audio95636_PlaylistManager.setCurrentPlaylist(playlist);
        intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILES_RES_ID",
            R.array.Audio95636_track_files);
        intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.TITLES_RES_ID",
            R.array.Audio95636_track_titles);
        intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            R.array.Audio95636_track_descriptions);
        intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            R.array.Audio95636_track_types);

        intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME",
            "Audio95636_playlist.json");
        intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showProgressAction();
    }
    else {
        Toast.makeText(this, R.string.unable_to_expand_playlist,
            Toast.LENGTH_LONG).show();
        bindListView(getListView());
    }
}

/**
 * statusText is updated even when the view is missing, so a title set early still gets saved and
 * restored.
 */
final void setTrackTitle(String title)
{
    statusText = title;
    if (trackTitleView == null)
        trackTitleView = (TextView)findViewById(R.id.track_title);
    if (trackTitleView != null)
        trackTitleView.setText(title);
}

/**
 * Saves the first visible row and its top offset, plus the player state name and current index
 * when a playlist exists. For example, with row 7 scrolled 12 pixels above the top it stores
 * listIndex 7 and listTop -12, which setSelectionFromTop in bindListView restores exactly. An
 * empty list saves 0 as the offset.
 */
private void saveListState()
{
    int position = getListView().getFirstVisiblePosition();
    View v = getListView().getChildAt(0);
    int top = (v == null) ? 0 : v.getTop();
    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (prefs != null) {
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
            editor.putInt("listIndex", position);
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
 * True when the service exists and holds a playlist that isSameAs this screen's; the service
 * receiver and the prev and next buttons act on the service only under this condition.
 */
final boolean isPlayingPlaylist()
{
    return audioService != null
           && playlist != null
           && playlist.isSameAs(audioService.getPlaylist());
}

/**
 * Counts the device as a phone unless it reports PHONE_TYPE_NONE; a missing TelephonyManager also
 * counts as a phone.
 */
private boolean isPhone()
{
    TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
    return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
}

/**
 * Prefers the service's now-playing text, then the playlist's current item when j() is not -1. If
 * both are empty, it falls back to the listening_to text built from ActivityHelper.getAppTitle.
 */
private Intent buildShareIntent()
{
    String nowPlaying = "";
    if (audioService != null && audioService.hasTrack())
    {
        String nowPlayingTitle = audioService.getNowPlayingText();
        // The service's no_track placeholder counts as no title, so it is not shared.
        if (nowPlayingTitle != null
            && nowPlayingTitle.length() > 0
            && !nowPlayingTitle.equals(getString(R.string.no_track)))
        {
            nowPlaying = getString(R.string.listening_to, nowPlayingTitle);
        }
        AudioItem audioItem = audioService.getCurrentItem();
        if (audioItem != null) {
            if (audioItem.showsUri()) {
                if (nowPlaying.length() > 0)
                    nowPlaying += " ";
                nowPlaying += audioItem.getUri();
            }
        }
    }
    else if (playlist != null && playlist.getCurrentIndex() != -1) {
        nowPlaying = getNowPlayingText(playlist.getCurrentItem());
    }
    // Reached when neither source gave text, including a service without a track and a playlist
    // without a current index.
    if (nowPlaying.length() == 0)
        nowPlaying = getString(R.string.listening_to,
            ActivityHelper.getAppTitle(this, themeId));
    // A plain text ACTION_SEND, which can go to a chooser or to ShareActionProvider.
    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);
    return intent;
}

/**
 * Applies playback broadcasts to the activity it was built with. Every action is ignored unless
 * the service is playing this screen's playlist, so events from another list never move this seek
 * bar or title.
 */
public class AudioServiceReceiver extends BroadcastReceiver
{
    final Audio95636 activity;

    public AudioServiceReceiver(Audio95636 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action;

        action = intent.getAction();

        if (activity.isPlayingPlaylist()) {
            if ("com.weldenia.fayrouz2016.broadcast.STATE_CHANGED".equals(action)) {
                String extra = intent.getStringExtra(
                    "com.weldenia.fayrouz2016.extra.STATE");
                intent.getIntExtra(
                    "com.weldenia.fayrouz2016.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold a PlayerState constant name. A missing extra or an
                // unknown name is ignored.
                if (extra == null)
                    return;
                PlayerState playerState;
                try {
                    playerState = PlayerState.valueOf(extra);
                }
                catch (IllegalArgumentException e) {
                    return;
                }
                // Preparing shows the service's title and the pause button and resets the time to
                // 0:00; Playing rebuilds the whole view; Paused shows play and starts
                // progressTimer; Stopped resets the seek bar and time and clears the title unless
                // it is already the no_track text.
                switch (playerState) {
                    case Preparing:
                        if (activity.audioService != null)
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTimer != null && activity.currentTimeView != null) {
                            activity.progressTimer.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        activity.setCurrentTime("0:00");
                        break;

                    case Playing:
                        activity.refreshPlaybackView();
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTimer != null && activity.currentTimeView != null) {
                            activity.progressTimer.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;

                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTimer != null) {
                            activity.progressTimer.start();
                        }
                        break;

                    case Stopped:
                        // seekBar may have been cleared by onStop, so it is looked up again before
                        // the reset.
                        if (activity.seekBar == null)
                            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        activity.setCurrentTime("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTimer != null && activity.currentTimeView != null) {
                            activity.progressTimer.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        {
                            activity.setTrackTitle("");
                        }
                        break;

                    default:
                        break;

                }
                // Redraws the rows so the list reflects the new state.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if ("com.weldenia.fayrouz2016.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // SEEK_POSITION defaults to 0, moving the bar to the start when the extra is
                    // missing; the same value feeds both the bar and the time label.
                    int position = intent.getIntExtra(
                        "com.weldenia.fayrouz2016.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    final String elapsedTimeStr = TimeFormatter.format(position);
                    activity.setCurrentTime(elapsedTimeStr);
                }
            }
            else if ("com.weldenia.fayrouz2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String title = intent.getStringExtra(
                            "com.weldenia.fayrouz2016.extra.NOW_PLAYING_TEXT");
                // An empty text becomes no_track. A real text is replaced by an empty one while
                // the service is stopped and the current title is not no_track, matching the
                // Stopped handling above.
                if (title == null || title.length() == 0) {
                     title = activity.getString(R.string.no_track);
                }
                else if (activity.audioService != null) {
                    PlayerState playerState2 = activity.audioService.getState();
                    if (playerState2 == PlayerState.Stopped
                        && activity.statusText != null
                        && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    {
                        title = "";
                    }
                }
                activity.setTrackTitle(title);
            }
            else if ("com.weldenia.fayrouz2016.broadcast.TRACK_CHANGED".equals(action)) {
             }
             else if ("com.weldenia.fayrouz2016.broadcast.ERROR".equals(action)) {
                 // Errors replace the title; a missing message leaves it unchanged.
                 String message = intent.getStringExtra(
                     "com.weldenia.fayrouz2016.extra.ERROR_MESSAGE");
                 if (message != null)
                     activity.setTrackTitle(message);
             }
        }
    }
}

/**
 * Reacts to the playlist manager's broadcasts for its activity. Loaded and expanded results both
 * take the manager's current playlist, apply the stored modes, sync and bind it and update the
 * indicators; a failed load starts an expansion and an expansion error stops the spinner.
 */
public class PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio95636 activity;

    public PlaylistManagerReceiver(Audio95636 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.weldenia.fayrouz2016.Audio95636.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // wasPlaying is true only with a service whose playlist is missing or the same as the
            // old screen list, so the audioService calls guarded by it below are reached only with
            // a service.
            boolean wasPlaying = false;

            if (activity.audioService != null) {
                Playlist activeList = activity.audioService.getPlaylist();
                if (activeList == null || activeList.isSameAs(activity.playlist))
                    wasPlaying = true;
            }

            // The modes are read from preferences before the swap, so the incoming list takes the
            // stored choices rather than its own.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playlistMode = activity.getPlaylistMode();
            // A null result from Audio95636_PlaylistManager.getCurrentPlaylist() leaves the current playlist and
            // view unchanged.
            Playlist retainedPlaylist = Audio95636_PlaylistManager.getCurrentPlaylist();
            if (retainedPlaylist != null) {
                activity.playlist = retainedPlaylist;

                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playlistMode);

                activity.syncServicePlaylist(activity.playlist);

                activity.bindListView(activity.getListView());

                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());

                // A loaded list is saved back at once; the expanded branch skips this because the
                // expand request already asked the manager to save after expanding.
                activity.savePlaylist();

                if (wasPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                activity.refreshPlaybackView();
                // Restarts progressTimer when the service is paused on this list, since the
                // receivers hear no Paused broadcast while unregistered.
                if (activity.isPlayingPlaylist()) {
                    PlayerState playState = activity.audioService.getState();
                    if (playState == PlayerState.Paused) {
                        if (activity.progressTimer != null)
                            activity.progressTimer.start();
                    }
               }
            }
        }
        else if ("com.weldenia.fayrouz2016.Audio95636.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            activity.expandPlaylist();
        }
        else if ("com.weldenia.fayrouz2016.Audio95636.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean wasPlaying = false;

            if (activity.audioService != null) {
                Playlist activeList = activity.audioService.getPlaylist();
                if (activeList == null || activeList.isSameAs(activity.playlist))
                    wasPlaying = true;
            }

            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playlistMode = activity.getPlaylistMode();
            Playlist retainedPlaylist = Audio95636_PlaylistManager.getCurrentPlaylist();
            if (retainedPlaylist != null) {
                activity.playlist = retainedPlaylist;

                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playlistMode);

                activity.syncServicePlaylist(activity.playlist);

                activity.bindListView(activity.getListView());

                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());

                if (wasPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // The spinner stops whether or not a playlist was available.
            activity.hideProgressAction();
        }
        else if ("com.weldenia.fayrouz2016.Audio95636.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
        else if ("com.weldenia.fayrouz2016.Audio95636.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.STATUS");
            if (status != null) {
                // STATUS must be a PlaylistStatus constant name; valueOf throws
                // IllegalArgumentException otherwise. Only ERROR_EXPANDING stops the spinner.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        activity.hideProgressAction();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}

/**
 * Registered in onStart and removed in onStop for SetRingtoneService's RINGTONE_SET and ERROR
 * actions; neither action changes the screen.
 */
public class SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio95636 activity;

    public SetRingtoneReceiver(Audio95636 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.weldenia.fayrouz2016.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.weldenia.fayrouz2016.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}

public class AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio95636 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

/**
 * Hands the screen's playlist to the manager through its static setter before starting SAVE, so
 * the manager writes this object to the same file loadPlaylist reads.
 */
final void savePlaylist()
{
    Intent intent = new Intent("com.weldenia.fayrouz2016.Audio95636.PlaylistManager.action.SAVE", null, this,
        Audio95636_PlaylistManager.class);
    intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", "Audio95636_playlist.json");
    Audio95636_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data)
{
    super.onActivityResult(requestCode, resultCode, data);
}

@Override
public void onBackPressed()
{
    // ActivityTracker sees the back press before the framework finishes the activity.
    ActivityTracker.onBackPressed(this);
    super.onBackPressed();
}

/**
 * Routes the control views. The shuffle box toggles between SEQUENTIAL and SHUFFLE, and the repeat
 * box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each with a toast naming the new mode.
 */
@Override
public void onClick(View v)
{
    if (v != null) {
        int id = v.getId();
        // Play hands over this screen's playlist even if the service was playing another list, and
        // TRACK_INDEX picks its current row, or 0 without a playlist.
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                Intent intent = new Intent(
                    audioService.getPlayAction(), null, this, audioService.getClass());

                intent.putExtra("com.weldenia.fayrouz2016.extra.TRACK_INDEX", playlist != null
                    ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.weldenia.fayrouz2016.extra.PLAYER_TYPE", 0);
                startService(intent);
            }
        }
        else if (id == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(
                    audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
        }
        else if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(
                    audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
        }
        else if (id == R.id.prev) {
            // With the service on this list, prev and next become its rewind and skip actions;
            // otherwise they only move the playlist's current index and redraw, without starting
            // playback.
            if (isPlayingPlaylist()) {
                Intent intent = new Intent(
                    audioService.getRewindAction(), null, this, audioService.getClass());
                startService(intent);
            }
            else if (playlist != null) {
                playlist.moveToPrevious();
                BaseAdapter adapter = (BaseAdapter)getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.next) {
            if (isPlayingPlaylist()) {
                Intent intent = new Intent(
                    audioService.getSkipAction(), null, this, audioService.getClass());
                startService(intent);
            }
            else if (playlist != null) {
                playlist.moveToNext(AdvanceReason.MANUAL);
                BaseAdapter adapter = (BaseAdapter)getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.indicator_shuffle_box) {
            PlayOrder order = getPlaylistMode();
            if (order == PlayOrder.SEQUENTIAL) {
                setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            }
            else {
                setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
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
 * The item id holds the list position set by onCreateContextMenu, listOffset turns it into a
 * playlist index, and the group id picks the action; an id of -1 or an unknown group goes to the
 * superclass. Each branch rechecks its own preconditions, such as a feature flag, a playlist, a
 * cacheable non-live item or a bound cache service, and skips the action when they fail, some with
 * a toast.
 */
@Override
public boolean onContextItemSelected(android.view.MenuItem item)
{
    boolean retVal = true;

    int rowNdx = item.getItemId();
    if (rowNdx != -1) {
        // With listOffset 0, row position 5 addresses playlist index 5.
        rowNdx += listOffset;
        switch (item.getGroupId()) {
            case 1:
                if (ringtoneEnabled)
                    setTrackAs(rowNdx, RingtoneManager.TYPE_RINGTONE);
                break;

            case 2:
                if (notificationEnabled)
                    setTrackAs(rowNdx, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case 3:
                if (alarmEnabled)
                    setTrackAs(rowNdx, RingtoneManager.TYPE_ALARM);
                break;

            // The share text describes the chosen row's item, not the playing one, with the app
            // title as the fallback when the item yields no text.
            case 4:
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(rowNdx);
                        if (audioItem != null) {
                            String message = getNowPlayingText(audioItem);
                            if (message.length() == 0)
                                message = getString(R.string.listening_to,
                                    ActivityHelper.getAppTitle(this, themeId));
                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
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
                    if (intent != null)
                        startActivity(intent);
                }
                break;

            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(rowNdx);
                    if (audioItem != null) {
                        audioItem.getType().isLiveStream();
                        // The item is remembered for onPrepareDialog(3), which starts the metadata
                        // task when dialog 3 is shown.
                        pendingItem = audioItem;
                        showDialog(3);
                    }
                }
                break;

            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(rowNdx);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                        // Calls the bound cache service directly; without it an intent asks
                        // AudioCacheService to download, carrying the same autoplay choice, true
                        // here and false for group 12.
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false,
                                true);
                        }
                        else {
                            Intent intent = new Intent(
                                "com.weldenia.fayrouz2016.AudioCache.action.DOWNLOAD", null,
                                getApplicationContext(),
                                AudioCacheService.class);
                            intent.putExtra("com.weldenia.fayrouz2016.extra.FROM_URI",
                                audioItem.getUri());
                            intent.putExtra("com.weldenia.fayrouz2016.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;

            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(rowNdx);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false,
                                false);
                        }
                        else {
                            Intent intent = new Intent(
                                "com.weldenia.fayrouz2016.AudioCache.action.DOWNLOAD", null,
                                getApplicationContext(),
                                AudioCacheService.class);
                            intent.putExtra("com.weldenia.fayrouz2016.extra.FROM_URI",
                                audioItem.getUri());
                            intent.putExtra("com.weldenia.fayrouz2016.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;

            // Cancelling needs the bound cache service; this branch has no intent fallback.
            case 13:
                if (playlist != null) {
                    if (audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(rowNdx);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                }
                break;

            // Groups 14 and 15 both play the row.
            case 14:
                playTrackAt(rowNdx);
                break;

            case 15:
                playTrackAt(rowNdx);
                break;

            case 16:
                // Pause and stop apply only to the row the service is currently playing from this
                // list, so choosing them on another row does nothing.
                if (audioService != null
                    && playlist != null
                    && playlist.isSameAs(audioService.getPlaylist())
                    && playlist.isCurrentIndex(rowNdx))
                {
                    audioService.refresh();
                    audioService.setAutoStart(false);
                    startService(new Intent(audioService.getPauseAction(), null, this,
                        audioService.getClass()));
                }
                break;

            case 17:
                if (audioService != null
                    && playlist != null
                    && playlist.isSameAs(audioService.getPlaylist())
                    && playlist.isCurrentIndex(rowNdx))
                {
                    audioService.refresh();
                    audioService.setAutoStart(false);
                    startService(new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass()));
                }
                break;

            case 18:
                // For the row now playing, playback jumps to the start and its cached progress is
                // reset; for any other row only the cached progress is reset, which needs the
                // cache service. The rows are redrawn only if something changed.
                if (audioService != null && playlist != null) {
                    boolean listChanged = false;
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(rowNdx)) {
                        audioService.refresh();
                        audioService.setAutoStart(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(rowNdx), 0);
                        }
                        listChanged = true;
                    }
                    else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(rowNdx), 0);
                        listChanged = true;
                    }
                    if (listChanged) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;

            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(rowNdx);
                    if (audioItem != null) {
                        // Deletion goes to the bound service, or by intent to AudioCacheService
                        // when it is not bound.
                        if (audioCacheService != null) {
                            audioCacheService.deleteItem(audioItem.getUri());
                        }
                        else {
                            Intent intent = new Intent(
                                "com.weldenia.fayrouz2016.AudioCache.action.DELETE", null,
                                getApplicationContext(),
                                AudioCacheService.class);
                            intent.putExtra("com.weldenia.fayrouz2016.extra.FROM_URI",
                                audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;

            default:
                retVal = super.onContextItemSelected(item);
                break;
        }
    }
    else
        retVal = super.onContextItemSelected(item);
    return retVal;
}

/**
 * Builds the controls from a view stub, wires the buttons, applies the theme and background, and
 * restores track info and menu state from the saved bundle. If Audio95636_PlaylistManager is idle,
 * an expandable playlist is loaded through it and any other is built directly from the resource
 * arrays and bound; if it is busy, its broadcast supplies the list later and only the
 * expandability flags and the spinner are set up.
 */
@Override
public void onCreate(Bundle savedInstanceState)
{
    super.onCreate(savedInstanceState);

    setContentView(R.layout.audio_list);

    ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
    if (stub != null) {
        stub.setLayoutResource(R.layout.music_controls);
        // -1 keeps the inflated layout's own id in place.
        stub.setInflatedId(-1);
        View inflated = stub.inflate();
        if (inflated == null)
            stub.setVisibility(View.GONE);
        else {
            TextView titleView = (TextView)inflated.findViewById(R.id.track_title);
            if (titleView != null) {
                // An unparseable color leaves the default text color.
                try {
                    titleView.setTextColor(ColorParser.parse("#bebebe"));
                }
                catch (IllegalArgumentException e) {
                }
            }
        }
    }
    if (playButton == null)
        playButton = (ImageButton)findViewById(R.id.play);
    if (playButton != null)
        playButton.setOnClickListener(this);
    if (pauseButton == null)
        pauseButton = (ImageButton)findViewById(R.id.pause);
    if (pauseButton != null)
        pauseButton.setOnClickListener(this);

    ImageButton button = (ImageButton)findViewById(R.id.prev);
    if (button != null)
        button.setOnClickListener(this);

    button = (ImageButton)findViewById(R.id.next);
    if (button != null)
        button.setOnClickListener(this);

    View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
    if (shuffleIndicator != null)
        shuffleIndicator.setOnClickListener(this);

    View repeatIndicator = findViewById(R.id.indicator_repeat_box);
    if (repeatIndicator != null)
        repeatIndicator.setOnClickListener(this);

    if (themeId == -1)
        themeId = ActivityHelper.getThemeId(this);
    final ActionBar bar = getSupportActionBar();
    if (bar != null) {
        ActivityHelper.setupActionBar(bar, false,
            themeProvider.shouldUseHomeAsUp(this, "classic"));
        ActivityHelper.applyTheme(this, bar, themeId);
    }
    ListView listView = getListView();
    registerForContextMenu(listView);

    backgroundImage = (ImageView)findViewById(R.id.background_image);
    if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio95636_background_image);
    }

    boolean restoringTrackInfo = false;

    if (savedInstanceState != null) {
        showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        lastBadHtml = savedInstanceState.getString("LastBad7Html");
        String debug = "got mLastBad7Html: " + lastBadHtml;
        pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
        // A pending fetch or an open info dialog counts as restoring, which changes the load age
        // below.
        restoringTrackInfo = pendingItem != null || showingTrackInfo;
        trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
        trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
        trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
        trackInfoYear = savedInstanceState.getString("TrackInfoYear");
        trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
        trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
        trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
        statusText = savedInstanceState.getString("StatusText");
        if (statusText != null)
            setTrackTitle(statusText);

        startProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
        needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
        playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    pendingListSync = false;
    // A busy manager will report its result by broadcast, so the playlist is not requested a
    // second time.
    if (Audio95636_PlaylistManager.isLoadingOrExpanding(this) == false) {
        playlistIsExpandable = Playlist.isExpandable(this,
            R.array.Audio95636_track_types,
            R.array.Audio95636_track_files);
        if (playlistIsExpandable) {
            needRefreshAction = true;
            // One day normally, but 0 when track info is shown or being restored.
            long daily = !showingTrackInfo && !restoringTrackInfo
                            ? DateUtils.DAY_IN_MILLIS
                            : 0L;
            loadPlaylist(daily);
        }
        else {
            playlist = new PlaylistExpander(this)
                .setFolder("Audio95636/playlist_527367_499528_95636")
                .setResources(this,
                    R.array.Audio95636_track_files,
                    R.array.Audio95636_track_titles,
                    R.array.Audio95636_track_descriptions,
                    R.array.Audio95636_track_types)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName()).build();
            bindListView(listView);
        }
    }
    else {
        // Only a fresh start recomputes these; a recreated screen keeps the restored values while
        // the manager works.
        if (savedInstanceState == null) {
            playlistIsExpandable = Playlist.isExpandable(this,
                R.array.Audio95636_track_types,
                R.array.Audio95636_track_files);
            needRefreshAction = playlistIsExpandable;
        }
        if (Audio95636_PlaylistManager.isExpanding(this)) {
            showProgressAction();
        }
    }
    // Hardware volume keys adjust the music stream while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    ActivityTracker.attach(this, (LinearLayout)findViewById(R.id.contentLayout));
    ActivityHelper2.init(this);
    Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null)
        lastRotation = display.getRotation();
}

/**
 * Adds entries only for a valid playlist row, using the list position as each item id and the
 * action as the group id that onContextItemSelected switches on. The track info entry needs a
 * non-null item and the ringtone entry a phone. The cast assumes the menu comes from the list
 * registered in onCreate.
 */
@Override
public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
{
    super.onCreateContextMenu(menu, v, menuInfo);
    int rowNdx;
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    // info.position is the list row; listOffset converts it to a playlist index, while the menu
    // items keep the raw position.
    rowNdx = info.position + listOffset;
    if (playlist != null && playlist.isValidIndex(rowNdx)) {
        AudioItem audioItem = playlist.getItem(rowNdx);
        if (audioItem != null) {
            menu.setHeaderTitle(audioItem.getTitle());
            menu.add(6,
                info.position, 0, R.string.audio_context_menu_track_info);
        }
        else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        if (ringtoneEnabled && isPhone()) {
            menu.add(1,
                info.position, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationEnabled) {
            menu.add(2,
                info.position, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmEnabled) {
            menu.add(3,
                info.position, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (shareEnabled) {
            menu.add(4,
                info.position, 0, R.string.audio_context_menu_share);
        }
    }
}

/**
 * Builds the about dialog (0), the track info dialog (2) and the indeterminate fetch progress (3).
 * The framework creates each id once and reuses it, calling onPrepareDialog before each show,
 * which is why dialog 2's content is filled there and why trackInfoView is kept.
 */
@Override
protected Dialog onCreateDialog(int id)
{
    Dialog dialog = null;

    switch (id) {
        case 0:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;

        case 2:
                LayoutInflater li = LayoutInflater.from(this);
                trackInfoView = li.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                        new PlaybackStopClickListener2(this))
                    .setOnCancelListener(
                        new PlaybackCancelListener2(this))
                    .create();
            break;

        case 3:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(
                new DownloadCancelListener2(this));
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
    }
    return dialog;
}

/**
 * The share intent is built when the menu is created, so it carries the text of that moment.
 * refreshItem is kept only when a refresh action is needed, and a spinner requested earlier is
 * applied here.
 */
@Override
public boolean onCreateOptionsMenu(Menu menu)
{
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);
    if (shareMenuEnabled) {
        final MenuItem item = menu.findItem(R.id.share);
        if (item != null) {
            // The cast expects the share item's action provider to be a ShareActionProvider; the
            // history file keeps recent share targets.
            final ShareActionProvider provider =
                (ShareActionProvider)item.getActionProvider();
            if (provider != null) {
                provider.setShareHistoryFileName("share_history.xml");
                Intent intent = buildShareIntent();
                provider.setShareIntent(intent);
            }
        }
    }
    else {
        menu.removeItem(R.id.share);
    }
    inflater.inflate(R.menu.default_options_menu, menu);
    if (needRefreshAction) {
        refreshItem = menu.findItem(R.id.refresh);
        if (startProgressPending)
            showProgressAction();
    }
    else {
        refreshItem = null;
        menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menu);
}

/**
 * The tracker is told first, then the superclass; the running track info task is cancelled with
 * interruption, and the service reference and background drawables are dropped so this destroyed
 * instance no longer holds them.
 */
@Override
protected void onDestroy() {
    ActivityTracker.onDestroy(this);
    super.onDestroy();

    AudioService audioService = this.audioService;

    if (trackInfoTask != null) {
        trackInfoTask.cancel(true);
        trackInfoTask = null;
    }
    pendingItem = null;

    this.audioService = null;

    if (backgroundImage != null) {
        backgroundImage.setImageDrawable(null);
        backgroundImage.setBackgroundDrawable(null);
        backgroundImage = null;
    }
}

/**
 * Plays the tapped row; a negative playlist index is skipped.
 */
@Override
protected void onListItemClick(ListView listView, View v, int position, long id)
{
    int rowNdx = position + listOffset;
    if (rowNdx >= 0)
    {
        playTrackAt(rowNdx);
    }
    super.onListItemClick(listView, v, position, id);
}

/**
 * Repeat items return false without a playlist, so the mode is left alone and the item passes on
 * like an unhandled one.
 */
@Override
public boolean onOptionsItemSelected(MenuItem item) {
    boolean retVal = true;

    switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
            Intent intent = new Intent(this.audioService.getStopAction(), null, this,
                this.audioService.getClass());
            startService(intent);
            }
            break;

        case R.id.refresh:
            // The scroll position is saved before the list is rebuilt, so bindListView can return
            // to it.
            saveListState();
            expandPlaylist();
            break;

        case R.id.share:
            Intent intent = buildShareIntent();
            startActivity(intent);
            break;

        case R.id.shuffle_mode_on:
            setShuffleMode(PlayOrder.SHUFFLE, null);
            // Returning false lets the item also reach ActivityHelper.getAppTitle and super after the mode
            // has changed.
            retVal = false;
            break;

        case R.id.shuffle_mode_off:
            setShuffleMode(PlayOrder.SEQUENTIAL, null);
            retVal = false;
            break;

        case R.id.repeat_mode_all:
            if (playlist != null)
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
            else
                retVal = false;
            break;

        case R.id.repeat_mode_single:
            if (playlist != null)
                setRepeatMode(RepeatMode.ONE_TRACK, null);
            else
                retVal = false;
            break;

        case R.id.repeat_mode_off:
            if (playlist != null)
                setRepeatMode(RepeatMode.OFF, null);
            else
                retVal = false;
            break;

        // Selects the row of the service's current item when the service plays this list; the row
        // is that index minus listOffset. Without a playlist, with the service on another list or
        // with no track, the no_current_track toast shows.
        case R.id.goto_current_track:
            if (playlist != null) {
                AudioService service = audioService;
                // The playing row of this screen's playlist is selected instead of the toast.
                if (isPlayingPlaylist() && service.hasTrack()) {
                    getListView().setSelection(playlist.indexOf(service.getCurrentItem()) - listOffset);
                    break;
                }
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            break;

        default:
            retVal = false;
            break;
    }
    if (retVal == true)
        return true;
    // ActivityHelper.getAppTitle gets the first chance at unhandled items, then super.
    return ActivityHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
}

@Override
protected void onPause() {
    ActivityTracker.onPause(this);
    super.onPause();
    // The scroll position is written on every pause so the next bindListView can return to it.
    saveListState();
    retainingConfig = false;
}

/**
 * For dialog 2 it fills five sections, showing each heading, line and text only when its string is
 * non-empty. For dialog 3 it starts the metadata task that fits the pending item; with no pending
 * item it posts TrackInfoErrorRunnable22 instead.
 */
@Override
protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);

    TextView v;

    if (id == 2) {
        if (showingTrackInfo && trackInfoView != null) {
            v = (TextView)trackInfoView.findViewById(R.id.title_text);

            if (v != null) {
                if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                    v.setText(trackInfoTitle);
                }
                else {
                    v.setText(
                        getString(R.string.track_has_no_title));
                }
            }
            View header = trackInfoView.findViewById(R.id.artist_heading);
            View line = trackInfoView.findViewById(R.id.artist_line);
            v = (TextView)trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                if (header != null)
                    header.setVisibility(View.VISIBLE);
                if (line != null)
                    line.setVisibility(View.VISIBLE);
                if (v != null) {
                    v.setText(trackInfoArtist);
                    v.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (header != null)
                    header.setVisibility(View.GONE);
                if (line != null)
                    line.setVisibility(View.GONE);
                if (v != null)
                    v.setVisibility(View.GONE);
            }
            header = trackInfoView.findViewById(R.id.album_heading);
            line = trackInfoView.findViewById(R.id.album_line);
            v = (TextView)trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                if (header != null)
                    header.setVisibility(View.VISIBLE);
                if (line != null)
                    line.setVisibility(View.VISIBLE);
                if (v != null) {
                    v.setText(trackInfoAlbum);
                    v.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (header != null)
                    header.setVisibility(View.GONE);
                if (line != null)
                    line.setVisibility(View.GONE);
                if (v != null)
                    v.setVisibility(View.GONE);
            }
            header = trackInfoView.findViewById(R.id.year_heading);
            line = trackInfoView.findViewById(R.id.year_line);
            v = (TextView)trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
                if (header != null)
                    header.setVisibility(View.VISIBLE);
                if (line != null)
                    line.setVisibility(View.VISIBLE);
                if (v != null) {
                    v.setText(trackInfoYear);
                    v.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (header != null)
                    header.setVisibility(View.GONE);
                if (line != null)
                    line.setVisibility(View.GONE);
                if (v != null)
                    v.setVisibility(View.GONE);
            }
            header = trackInfoView.findViewById(R.id.shoutcast_heading);
            line = trackInfoView.findViewById(R.id.shoutcast_line);
            v = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                if (header != null)
                    header.setVisibility(View.VISIBLE);
                if (line != null)
                    line.setVisibility(View.VISIBLE);
                if (v != null) {
                    v.setText(trackInfoShoutcast);
                    v.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (header != null)
                    header.setVisibility(View.GONE);
                if (line != null)
                    line.setVisibility(View.GONE);
                if (v != null)
                    v.setVisibility(View.GONE);
            }
            header = trackInfoView.findViewById(R.id.description_heading);
            line = trackInfoView.findViewById(R.id.description_line);
            v = (TextView)trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                if (header != null)
                    header.setVisibility(View.VISIBLE);
                if (line != null)
                    line.setVisibility(View.VISIBLE);
                if (v != null) {
                    v.setText(trackInfoDescription);
                    v.setVisibility(View.VISIBLE);

                    final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        // Posted so the scroll happens after the view is laid out with the new
                        // text.
                        scrollView.post(new ScrollToPositionRunnable22(this, scrollView));
                    }
                }
            }
            else {
                if (header != null)
                    header.setVisibility(View.GONE);
                if (line != null)
                    line.setVisibility(View.GONE);
                if (v != null)
                    v.setVisibility(View.GONE);
            }
        }
    }
    else if (id == 3) {
        AudioItem audioItem = pendingItem;
        if (audioItem != null) {
            // When e().b() is true, metadata is fetched unless the uri equals lastBadHtml. In that
            // case the dialog shows at once with TrackMetadata.empty().
            if (audioItem.getType().isLiveStream()) {
                String uri = audioItem.getUri();
                if (differsFromLastHtml(uri)) {
                    pendingItem = audioItem;
                    PlaybackCallbackListener listener = new PlaybackCallbackListener(this, audioItem);
                    MetadataFetchTask fetchTask = new MetadataFetchTask(listener);
                    trackInfoTask = fetchTask;
                    fetchTask.execute(new String[] { audioItem.getUri() });
                }
                else
                    showTrackInfo(audioItem, TrackMetadata.empty());
            }
            else {
                pendingItem = audioItem;
                TrackInfoCallback2 dialog2 = new TrackInfoCallback2(this, audioItem);
                // Asset uris are relative to the playlist folder: folder "F" and uri "a.mp3" open
                // "F/a.mp3", and an empty or null folder opens the uri as is.
                if (audioItem.isAsset()) {
                    MetadataLoadTask loadTask = new MetadataLoadTask(dialog2);
                    trackInfoTask = loadTask;
                    try {
                        String uri = audioItem.getUri();
                        String folder = playlist.getFolder();
                        if (folder != null && !"".equals(folder))
                            uri = folder + "/" + uri;
                        AssetFileDescriptor afd = getAssets().openFd(uri);
                        loadTask.execute(new AssetFileDescriptor[] { afd });
                    }
                    catch (IOException e) {
                        // A missing asset clears the pending state and posts
                        // TrackInfoLoadedRunnable2 with the item, so the dialog still gets an
                        // answer.
                        e.printStackTrace();
                        trackInfoTask = null;
                        pendingItem = null;
                        if (uiHandler != null) {
                            uiHandler.post(new TrackInfoLoadedRunnable2(
                                this, audioItem));
                        }
                    }
                }
                else {
                    // Other items are read from their uri by FileMetadataLoader.
                    FileMetadataLoader fileLoader = new FileMetadataLoader(dialog2);
                    trackInfoTask = fileLoader;
                    fileLoader.execute(new String[] { audioItem.getUri() });
                }
            }
        }
        else if (uiHandler != null) {
            uiHandler.post(new TrackInfoErrorRunnable22(this));
        }
    }
}

/**
 * Checks the submenu items that match the stored modes each time the menu opens, so changes made
 * through the indicator boxes show up there as well.
 */
@Override
public boolean onPrepareOptionsMenu(Menu menu)
{
    MenuItem submenuItem = menu.findItem(R.id.shuffle_mode);
    if (submenuItem != null) {
        SubMenu submenu = submenuItem.getSubMenu();
        if (submenu != null) {
            PlayOrder order = getPlaylistMode();
            int id;
            if (order == PlayOrder.SEQUENTIAL)
                id = R.id.shuffle_mode_off;
            else
                id = R.id.shuffle_mode_on;
            MenuItem item = submenu.findItem(id);
            if (item != null)
                item.setChecked(true);
        }
    }
    submenuItem = menu.findItem(R.id.repeat_mode);
    if (submenuItem != null) {
        SubMenu submenu = submenuItem.getSubMenu();
        if (submenu != null) {
            RepeatMode mode = getRepeatMode();
            int repeatId;
            switch (mode) {
                case OFF:
                    repeatId = R.id.repeat_mode_off;
                    break;

                case ONE_TRACK:
                    repeatId = R.id.repeat_mode_single;
                    break;

                case ALL_TRACKS:
                    repeatId = R.id.repeat_mode_all;
                    break;

                default:
                    repeatId = R.id.repeat_mode_off;
                    break;
            }
            MenuItem item = submenu.findItem(repeatId);
            if (item != null)
                item.setChecked(true);
        }
    }
    return super.onPrepareOptionsMenu(menu);
}

/**
 * Only an expandable playlist reacts. A saved EXPANDED status triggers a new expansion, SAVED
 * reloads the file with a one-day limit (24 × 60 × 60 × 1000 = 86,400,000 ms), and other statuses
 * do nothing.
 */
@Override
protected void onRestart() {
    super.onRestart();
    if (playlistIsExpandable) {
        ActivityTracker.onRestart();
        PlaylistStatus status = Audio95636_PlaylistManager.readStatus(this);
        if (status == PlaylistStatus.EXPANDED)
        {
            expandPlaylist();
        }
        else if (status == PlaylistStatus.SAVED)
        {
            long daily = 24L * 60L * 60L * 1000L;
            loadPlaylist(daily);
        }
    }
}

@Override
protected void onRestoreInstanceState(Bundle state) {
    super.onRestoreInstanceState(state);
    // Kept until onResume, when the list and its adapter exist.
    listState = state.getParcelable("listState");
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
public Object onRetainNonConfigurationInstance()
{
    retainingConfig = true;
    return super.onRetainNonConfigurationInstance();
}

/**
 * Writes the keys that onCreate and onRestoreInstanceState read back. pendingItem is saved only
 * when non-null, so its absence restores as null, and the scroll offset is saved only while the
 * info dialog is showing.
 */
@Override
public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", listState);

    if (pendingItem != null)
        outState.putParcelable("GettingTrackInfo", pendingItem);

    outState.putString("LastBad7Html", lastBadHtml);

    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

    if (showingTrackInfo && trackInfoView != null) {
        View scroller = trackInfoView.findViewById(R.id.scrollview);
        if (scroller != null) {
            trackInfoScrollY = scroller.getScrollY();
            outState.putInt("TrackInfoScrollY", trackInfoScrollY);
        }
    }
    outState.putString("TrackInfoTitle", trackInfoTitle);
    outState.putString("TrackInfoAlbum", trackInfoAlbum);
    outState.putString("TrackInfoArtist", trackInfoArtist);
    outState.putString("TrackInfoYear", trackInfoYear);
    outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    outState.putString("TrackInfoDescription", trackInfoDescription);

    outState.putBoolean("StartProgressWhenActionReady", startProgressPending);

    outState.putBoolean("NeedRefreshAction", needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);

    outState.putString("StatusText", statusText);
}

/**
 * Binds SoundboardService through audioConnection with the START action and player type 0,
 * registers the three receivers and refreshes the playback view, so a screen coming back from stop
 * picks up the service's current state.
 */
@Override
protected void onStart() {
    super.onStart();
    ActivityTracker.onStart(this);
    ActivityHelper.refreshActionBar(getSupportActionBar(), themeId);

    playerType = PodcastPreferences.getPlayerType(this);
    // bindRequested is set before binding so repeated starts wait for the pending connection
    // instead of binding twice.
    if (!serviceBound && !bindRequested) {
        bindRequested = true;
        Intent serviceIntent = new Intent("com.weldenia.fayrouz2016.audio.action.START", null, this,
            SoundboardService.class);

        serviceIntent.putExtra("com.weldenia.fayrouz2016.extra.PLAYER_TYPE", 0);
        bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
    }

    // Receivers are registered on every start because onStop() unregisters them
    if (audioServiceReceiver == null) {
        IntentFilter filter = new IntentFilter(
                "com.weldenia.fayrouz2016.broadcast.STATE_CHANGED");
        filter.addAction("com.weldenia.fayrouz2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
        filter.addAction("com.weldenia.fayrouz2016.broadcast.POSITION_CHANGED");
        filter.addAction("com.weldenia.fayrouz2016.broadcast.TRACK_CHANGED");
        filter.addAction("com.weldenia.fayrouz2016.broadcast.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        audioServiceReceiver = new AudioServiceReceiver(this);
        if (audioServiceReceiver != null) {
            registerReceiver(audioServiceReceiver, filter);
        }
    }
    if (setRingtoneReceiver == null) {
        IntentFilter filter = new IntentFilter("com.weldenia.fayrouz2016.SetRingtoneService.RINGTONE_SET");
        filter.addAction("com.weldenia.fayrouz2016.SetRingtoneService.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        setRingtoneReceiver = new SetRingtoneReceiver(this);
        if (setRingtoneReceiver != null) {
            registerReceiver(setRingtoneReceiver, filter);
        }
    }
    if (playlistReceiver == null) {
        IntentFilter filter = new IntentFilter(
                "com.weldenia.fayrouz2016.Audio95636.PlaylistManager.broadcast.PLAYLIST_LOADED");
        filter.addAction("com.weldenia.fayrouz2016.Audio95636.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        filter.addAction("com.weldenia.fayrouz2016.Audio95636.PlaylistManager.broadcast.PLAYLIST_SAVED");
        filter.addAction("com.weldenia.fayrouz2016.Audio95636.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        filter.addAction("com.weldenia.fayrouz2016.Audio95636.PlaylistManager.broadcast.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        playlistReceiver = new PlaylistManagerReceiver(this);
        if (playlistReceiver != null) {
            registerReceiver(playlistReceiver, filter);
        }
    }
    refreshPlaybackView();
}

/**
 * Undoes onStart: saves an expandable list unless the manager is already saving or expanding,
 * cancels the cache task, unbinds, unregisters the receivers, drops the cached title view and seek
 * bar, and stops the spinner and progressTimer.
 */
@Override
protected void onStop() {
    super.onStop();

    // An expandable playlist is saved on stop unless Audio95636_PlaylistManager.isSavingOrExpanding(this) is true.
    if (playlistIsExpandable) {
        if (!Audio95636_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
    }

    if (pendingTask != null) {
        pendingTask.cancel(true);
        pendingTask = null;
    }
    // Unbinds when a bind is pending as well as when connected, since bindService was called in
    // both cases.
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
    if (playlistReceiver != null) {
        unregisterReceiver(playlistReceiver);
        playlistReceiver = null;
    }
    trackTitleView = null;
    seekBar = null;
    hideProgressAction();
    if (progressTimer != null) {
        progressTimer.stop();
    }
    ActivityTracker.onStop(this);
}

@Override
protected void onUserLeaveHint()
{
    AudioService audioService = this.audioService;
}

/**
 * Looks up the seek bar again and enables it only while the service plays this screen's playlist.
 * With a track it sets the bar's maximum to the duration, the title if the cached title view was
 * cleared, the position and both times, showing 0:00 for a value of -1. progressRunnable is posted
 * one second later only while playing, and a new SeekBarProgressListener replaces the previous one
 * each time.
 */
final void refreshPlaybackView()
{
    seekBar = (SeekBar)findViewById(R.id.seekbar);
    if (seekBar != null) {
        if (audioService != null && isPlayingPlaylist()) {
            seekBar.setEnabled(true);
            if (audioService.hasTrack()) {
                seekBar.setMax(audioService.getDuration());
                if (trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());
                int index = audioService.getPosition();
                if (index != -1) {
                    seekBar.setProgress(index);
                    setCurrentTime(TimeFormatter.format(index));
                }
                else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                // index is reused for the duration; -1 shows 0:00.
                index = audioService.getDuration();
                if (index != -1)
                    setTotalTime(TimeFormatter.format(index));
                else
                    setTotalTime("0:00");
                if (audioService.isPlaying())
                    seekBar.postDelayed(progressRunnable, 1000L);
            }
            else
                seekBar.setProgress(0);

            seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener(this));

            updatePlayPauseButtons(audioService.isPlaying());
        }
        else
            seekBar.setEnabled(false);
    }
}

// Reached from the helper classes: the service connections, the progress runnable and the
// track info callbacks.

// A fixed flag; refreshPlaybackView does the work.
static boolean syncPlaybackState()
{
    return true;
}

// A fixed flag: the connections give it to the service as its auto-start value, as
// playTrackAt does.
static boolean getPlayMode()
{
    return false;
}

// Plays the first track once a pending list sync finds the service.
static void restoreListState(Audio95636 activity)
{
    activity.playTrackAt(0);
}

/**
 * Drops a pending list sync, so bindListView will not start track 0.
 */
static void restorePosition(Audio95636 activity)
{
    activity.pendingListSync = false;
}

// Shows the stored shuffle and repeat modes once the service is connected.
static void updateViews(Audio95636 activity)
{
    activity.updateShuffleIndicator(activity.getPlaylistMode());
    activity.updateRepeatIndicator(activity.getRepeatMode());
}

// The cache state task stops with the cache service it reads.
static void onCacheDisconnected(Audio95636 activity)
{
    if (activity.pendingTask != null) {
        activity.pendingTask.cancel(true);
        activity.pendingTask = null;
    }
}

/**
 * Forgets a task that has delivered its result, so onDestroy does not cancel it.
 */
static void resetTrackInfo(Audio95636 activity)
{
    activity.trackInfoTask = null;
}

/**
 * Without a pending item, onSaveInstanceState no longer saves "GettingTrackInfo" and a recreated
 * screen does not treat track info as being restored.
 */
static void clearTrackInfoViews(Audio95636 activity)
{
    activity.pendingItem = null;
}

// A new track info dialog starts at the top of its text.
static void refreshTrackInfoViews(Audio95636 activity)
{
    activity.trackInfoScrollY = 0;
}
}
