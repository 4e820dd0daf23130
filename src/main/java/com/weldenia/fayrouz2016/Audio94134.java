/*
 * Runs the audio playlist screen: a track list with play, pause, skip, shuffle and repeat
 * controls, a seek bar and a title line. It is backed by a bound playback service, an optional
 * cache service and a playlist manager service. onCreate builds the controls and either builds the
 * playlist from resource arrays or asks the manager to load a saved one. onStart binds the
 * playback service and registers three receivers that keep the UI in step, and onStop saves,
 * unbinds and unregisters them. Shuffle and repeat modes live in shared preferences and are pushed
 * to both the screen's playlist and the service's. Long-press actions set ringtones, share, manage
 * cached downloads and show track info through dialogs 3 and 2.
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
 * Acts as the click listener for the playback controls that onCreate wires up. Its list, context
 * menu and options menu come from SherlockListActivity.
 */
public class Audio94134 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Bound playback service; onDestroy sets it to null. Uses are guarded by a null check or by
     * isPlayingOurPlaylist, which is false while it is null.
     */
    AudioService audioService;

    boolean cacheBound;
    /**
     * Cache service when bound. The download and delete actions fall back to starting
     * AudioCacheService with an intent while it is null; cancel and restart do nothing on the
     * cache side.
     */
    AudioCacheService cacheService;
    
    /**
     * The three receivers are created and registered in onStart, then unregistered and set to null
     * in onStop. Null means not registered, which is how onStart avoids registering twice.
     */
    private Audio94134$AudioServiceReceiver audioReceiver;
    private Audio94134$SetRingtoneReceiver ringtoneReceiver;
    private Audio94134$PlaylistManagerReceiver playlistManagerReceiver;

    PlaylistFile playlistLoader;

    // State that needs to persist across configuration changes
    private boolean retainingConfig;
    /**
     * Last stream URI that isNewMetadata compares against. It is saved and restored under the
     * LastBad7Html key, and a live stream whose URI equals it skips the network lookup.
     */
    volatile String lastMetadataHtml;
    /**
     * Running lookup for the track info dialog. loadTrackInfo and the asset-open failure path
     * clear it, and onDestroy cancels it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Whether the track info dialog is being shown. It is saved across recreation; onPrepareDialog
     * needs it to fill dialog 2, and onCreate passes age 0 to loadPlaylist when it is set.
     */
    boolean showingTrackInfo;
    /**
     * Set false in onCreate. While true, updateList with a bound service may start track 0 and
     * then clears it.
     */
    boolean needsListRefresh;
    /**
     * Whether the track arrays need the manager service. It decides whether onRestart re-syncs
     * with the manager and whether onStop saves, and it is kept across recreation.
     */
    private boolean playlistExpandable;
    /**
     * progressVisible records a spinner request made before the refresh item existed, so
     * onCreateOptionsMenu can replay it. needRefreshAction keeps the refresh item in the menu.
     */
    private boolean progressVisible, needRefreshAction;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, then cleared so it is
     * applied only once.
     */
    private Parcelable listState;
    /**
     * Track whose info is being fetched. It is set before showDialog(3), read by onPrepareDialog,
     * and parcelled on save so a recreated screen can resume the lookup.
     */
    AudioItem pendingTrack;
    /**
     * Text for the track info dialog rows. setTrackInfo fills these fields, onPrepareDialog shows
     * them, and they are saved and restored with the instance state.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear;
    String trackInfoShoutcast, trackInfoDescription;
    /**
     * Vertical scroll of the track info dialog, saved in onSaveInstanceState and read back in
     * onCreate.
     */
    int trackInfoScrollY;
    /**
     * Added to list positions to get playlist indices. It has no assignment in this class, so it
     * stays 0 and list positions equal playlist indices.
     */
    private int listOffset;

    /**
     * Shared by all instances. onCreate asks it whether the action bar home button acts as up.
     */
    private static HomeUpPolicy themeProvider = new HomeUpPolicy();
    /**
     * Theme id. It is -1 until onCreate reads it from ActivityHelper, and it is also passed to
     * ActivityHelper.getAppTitle for fallback share text.
     */
    int theme = -1;

    /**
     * The screen's own playlist. It is compared with the service's through isSameAs to decide
     * whether the controls reflect the service.
     */
    Playlist playlist;
    /**
     * Cancelled and set to null in onStop and in clearCacheState.
     */
    private CacheStateRefreshTask metadataTask;

    /**
     * Re-read from PodcastPreferences in every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Refresh action item. It is non-null only while the menu is built with needRefreshAction, and
     * it hosts the spinner from showProgress.
     */
    private MenuItem refreshMenuItem;

    /**
     * Play and pause swap visibility in updatePlayPauseButtons. Both are looked up on first need
     * and then cached.
     */
    private ImageButton playButton, pauseButton;
    /**
     * Package-visible so the receivers can reset it. onStop sets it to null, and bindSeekBar
     * always looks it up again.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    /**
     * playTrack and onStop set trackTitleView to null, so the next setTrackTitle and bindSeekBar
     * find it again.
     */
    private TextView timeTotalView, trackTitleView;
    private ImageView backgroundImage;

    /**
     * One toast reused by showToast, so quick repeated toggles replace the message instead of
     * queueing new toasts.
     */
    private Toast toast = null;

    boolean serviceBound = false;
    /**
     * onStop clears both flags after unbinding. bindRequested stops onStart and playTrack from
     * binding a second time before serviceBound is set.
     */
    private boolean bindRequested = false;
    /**
     * All flags start true and this class never clears them. So every context action is offered,
     * except the ringtone item on devices without a phone radio.
     */
    private boolean ringtoneEnabled = true, notificationEnabled = true, alarmEnabled = true;
    private boolean shareEnabled = true, shareMenuEnabled = true;
    boolean pendingRestore = false;

    /**
     * Root of the layout inflated for dialog 2. onPrepareDialog and onSaveInstanceState look up
     * its child views.
     */
    private View trackInfoView;
    
    // Text shown in the track title view
    String statusText;

    /**
     * Created with the activity on the thread that builds it. Track info results and errors are
     * posted through it so they run after the current message.
     */
    private final Handler handler = new Handler();

    /**
     * Started only while paused; every other state and onStop stop it.
     */
    ProgressTimer progressIndicator = new ProgressTimer(new AltBlinkRunnable(this));
    
    /**
     * Posted on the seek bar one second after bindSeekBar finds the service playing.
     */
    Runnable progressRunnable = new AltProgressUpdateRunnable(this);

    /**
     * Display rotation, read at the end of onCreate.
     */
    private int rotation = -1;

    /**
     * Kept in fields so unbindService in onStop gets the same connection instance that bindService
     * was given.
     */
    private ServiceConnection playbackConnection = new AltPlaybackServiceConnection(this);
    private ServiceConnection cacheConnection = new AltCacheServiceConnection(this);

    /**
     * Builds the share text for a track. A track with a title gives the title, then its getArtist,
     * getAlbum and getYear values in brackets with the null or empty ones left out. Example: title
     * "Song", artist "A", album empty and year "1999" give "Song (A, 1999)". With none of the
     * three there are no brackets, and a track with no title gives just its URI. The text always
     * goes through the listening_to string, so even a null track returns that string with an empty
     * argument.
     */
    private String describeTrack(AudioItem metadata)
    {
        String who = null;
        StringBuilder info = new StringBuilder();
        
        if (metadata != null)
        {
            who = metadata.getTitle();

            if ((who != null) && (who.length() > 0))
            {
                String title = metadata.getArtist();
                String artist = metadata.getAlbum();
                String album = metadata.getYear();
                boolean t = (title != null) && (title.length() > 0);
                boolean a = (artist != null) && (artist.length() > 0);
                boolean b = (album != null) && (album.length() > 0);
                
                info.append(who);

                if (t || a || b)
                {
                    info.append(" (");
                    
                    if (t)
                    {
                        info.append(title);

                        if (a)
                        {
                            info.append(", ").append(artist);
                        }

                        if (b)
                        {
                            info.append(", ").append(album);
                        }
                    }
                    else
                    {
                        if (a)
                        {
                            info.append(artist);
                            
                            if (b)
                            {
                                info.append(", ").append(album);
                            }
                        }
                        else if (b)
                        {
                            info.append(album);
                        }
                    }
                    
                    info.append(")");
                }

                // For tracks whose showsUri is true, the URI is appended after a space.
                if (metadata.showsUri())
                {
                    if (info.length() > 0)
                    {
                        info.append(" ");
                    }

                    info.append(metadata.getUri());
                }
            }
            else
            {
                String url = metadata.getUri();

                if ((url != null) && (url.length() > 0))
                {
                    info.append(metadata.getUri());
                }
            }
        }

        return getString(R.string.listening_to, info.toString());
    }

    /**
     * Hands a track to SetRingtoneService as a ringtone, notification or alarm sound; code is one
     * of RingtoneManager's TYPE_ constants. The checks run in order: storage mounted, playlist
     * present, index valid, track not a live stream, and for a ringtone a phone radio present.
     * Each failed check shows a long toast and nothing is sent.
     */
    private void setAsSound(int position, int code)
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                AudioItem metadata = null;

                if (playlist.isValidIndex(position))
                {
                   metadata = playlist.getItem(position);
                }

                if (metadata != null)
                {
                   if (metadata.getType().isLiveStream())
                   {
                       // typeLabel accepts only the three RingtoneManager types, so callers pass
                       // only those.
                       Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeLabel(code)),
                                      Toast.LENGTH_LONG).show();
                   }
                   else if (!isPhoneAvailable() && (code == RingtoneManager.TYPE_RINGTONE))
                   {
                       Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                      Toast.LENGTH_LONG).show();
                   }
                   else
                   {
                       // The track goes to the service as a parcelable extra, together with the
                       // playlist folder and the sound type.
                       Intent serviceIntent = new Intent(this, SetRingtoneService.class);

                       serviceIntent.putExtra("com.weldenia.fayrouz2016.SetRingtoneService.AUDIO_ITEM", metadata);
                       serviceIntent.putExtra("com.weldenia.fayrouz2016.SetRingtoneService.AUDIO_FOLDER",
                                              playlist.getFolder());
                       serviceIntent.putExtra("com.weldenia.fayrouz2016.SetRingtoneService.RINGTONE_TYPE", code);
                       startService(serviceIntent);
                   }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                   Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeLabel(code)),
                           Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager service to load the saved playlist file, passing maxAge in milliseconds.
     * onCreate and onRestart pass 86400000, which is 24 hours; onCreate passes 0 while track info
     * is shown or being restored. PlaylistManagerReceiver handles the PLAYLIST_LOADED and
     * PLAYLIST_NOT_LOADED broadcasts.
     */
    private void loadPlaylist(long maxAge)
    {
        Intent broadcastIntent = new Intent("com.weldenia.fayrouz2016.Audio94134.PlaylistManager.action.LOAD",
                null, this, Audio94134_PlaylistManager.class);

        broadcastIntent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME",
                "Audio94134_playlist.json");
        broadcastIntent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

        startService(broadcastIntent);
    }

    /**
     * Shows the current playlist in the list. The first call creates the PlaylistAdapter; later
     * calls only swap its playlist. It then scrolls back to the listIndex and listTop pair that
     * savePosition stored. A null list view makes the whole call do nothing.
     */
    void updateList(ListView listView)
    {
        if (listView != null)
        {
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio94134));
            }
            else
            {
                PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();

                if (listAdapter != null)
                {
                    listAdapter.setPlaylist(playlist);
                }
            }

            SharedPreferences preferences = getPreferences(0);

            if (preferences != null)
            {
                // Both default to 0, so before anything is saved the list opens at its top.
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);

                getListView().setSelectionFromTop(index, top);
            }

            // Starts track 0 once both playlist and service exist: when the service is stopped
            // (live holds isStopped), or when it is paused on another playlist. A service paused
            // on this playlist is left alone. The flag is cleared only inside this branch, so it
            // waits until both exist.
            if (needsListRefresh && (playlist != null) && (audioService != null))
            {
                boolean ourPlaylist = playlist.isSameAs(audioService.getPlaylist());
                boolean live = audioService.isStopped();

                if (live || (audioService.isPaused() && !ourPlaylist))
                {
                    playTrack(0);
                }

                needsListRefresh = false;
            }
        }
    }

    // Fills the track info fields, adding the Shoutcast status when there is any
    void setTrackInfo(AudioItem metadata, TrackMetadata trackMetadata)
    {
        // Compared by identity with TrackMetadata.empty(). onPrepareDialog passes that exact value
        // when it skips a lookup, so it takes the plain-title branch.
        if ((trackMetadata != null) && (trackMetadata != TrackMetadata.empty()))
        {
            // Separator used both between the title and the song title and between the stream
            // status lines.
            String newline = System.getProperty("line.separator");

            // With a song title, the title becomes "name", a blank line, then that title. Example: "Track"
            // and "Live" give "Track\n\nLive".
            if (trackMetadata.getSongTitle().length() > 0)
            {
                trackInfoTitle = metadata.getTitle() + newline + newline + trackMetadata.getSongTitle();
            }
            else
            {
                trackInfoTitle = metadata.getTitle();
            }

            // Five lines joined by the platform separator, with no trailing separator. A non-zero
            // getStreamStatus() selects the online text, and zero selects offline.
            trackInfoShoutcast = new StringBuilder()
                    .append(trackMetadata.getStreamStatus() != 0 ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(trackMetadata.getCurrentListeners()), Integer.valueOf(trackMetadata.getUniqueListeners()))).append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(trackMetadata.getPeakListeners()))).append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(trackMetadata.getMaxListeners()))).append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(trackMetadata.getBitrate()))).toString();
        }
        else
        {
            // Without stream data, the dialog gets the plain title, and the empty stream text
            // makes onPrepareDialog hide the stream rows.
            trackInfoTitle = metadata.getTitle();
            trackInfoShoutcast = "";
        }

        // Artist, album and year are blanked for every track, so onPrepareDialog hides those rows.
        // Only the title, stream and description rows can show.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = metadata.getDescription();
    }

    // Whether the cache service holds a downloaded copy of the given track
    boolean isCached(String uri)
    {
        // False while the cache service is unbound or the URI is null or empty. Otherwise it is
        // true when a file exists at the cache path the service reports for that URI.
        return (cacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * Ends a track info lookup. It clears the task and pending track so a later save no longer
     * parcels them, then posts AltPlaybackStartRunnable with the results to run after the current
     * message.
     */
    void loadTrackInfo(AudioItem metadata, TrackMetadata trackMetadata)
    {
        trackInfoTask = null;
        pendingTrack = null;
        
        if (handler != null)
        {
            handler.post(new AltPlaybackStartRunnable(this, metadata, trackMetadata));
        }
    }

    // Hands the new playlist to the service, keeping the service's current track selected
    void syncServicePlaylist(Playlist newPlaylist)
    {
        // Does nothing without a bound service or a new playlist.
        if ((audioService != null) && (newPlaylist != null))
        {
            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null)
            {
                Playlist.beginSync();

                // When the service playlist matches the screen's current playlist, the index
                // handling below is skipped. Otherwise the service must hold the same playlist as
                // newPlaylist, or the method returns without handing anything over.
                if (!servicePlaylist.matches((Object) playlist))
                {
                    if (!servicePlaylist.isSameAs(newPlaylist))
                    {
                        return;
                    }

                    // The service playlist's own index is kept only if its item is the track the
                    // service is playing. Otherwise that track is searched for in newPlaylist,
                    // first by identity and then by URI. Example: service index 4 holds a
                    // different item than the playing track, and the new playlist has that track
                    // at 2; the result is 2.
                    int currentIndex = servicePlaylist.getCurrentIndex();

                    if ((currentIndex == -1) ||
                        !AudioItem.isSameTrack(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem()))
                    {
                        // Find the service's current track in the new playlist
                        AudioItem currentMetadata = audioService.getCurrentItem();

                        if (currentMetadata != null)
                        {
                            currentIndex = newPlaylist.indexOf(currentMetadata);

                            if (currentIndex == -1)
                            {
                                currentIndex = newPlaylist.indexOfUri(currentMetadata.getUri());
                            }
                        }
                        else
                        {
                            currentIndex = -1;
                        }
                    }

                    // An index that isn't valid in newPlaylist, including -1, leaves newPlaylist's
                    // own current index unchanged.
                    if (newPlaylist.isValidIndex(currentIndex))
                    {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }

                // Copied whenever the service already had a playlist, including when the index
                // handling was skipped.
                newPlaylist.setPlayerState(audioService.getState());
            }

            // A service with no playlist gets newPlaylist directly. refresh follows setPlaylist
            // here, as it does everywhere else in this class.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Chooses the shuffle icon; any mode other than SHUFFLE shows it off. Nothing happens while
     * the layout lacks the indicator view.
     */
    void updateShuffleIndicator(PlayOrder mode)
    {
         ImageView shuffleImage = (ImageView) findViewById(R.id.indicator_shuffle);

         if (shuffleImage != null)
         {
             switch (mode)
             {
                 case SEQUENTIAL:
                     shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                     break;
                 case SHUFFLE:
                     shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                     break;
                 default:
                     shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                     break;
             }
         }
    }

    /**
     * Applies a play order to both the screen playlist and the service playlist, stores it as
     * PLAYLIST_MODE and toasts when given text. The screen playlist is reshuffled for SHUFFLE. The
     * service playlist is reshuffled only when there is no screen playlist or hasSameOrder reports
     * that the two differ.
     */
    private void setShuffleMode(PlayOrder mode, String toastMessage)
    {
        if (playlist != null)
        {
            playlist.setPlayOrder(mode);
            
            if (mode == PlayOrder.SHUFFLE)
            {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = (audioService != null ? audioService.getPlaylist() : null);
        
        if (servicePlaylist != null)
        {
            servicePlaylist.setPlayOrder(mode);

            if ((mode == PlayOrder.SHUFFLE) && ((playlist == null) || !servicePlaylist.hasSameOrder(playlist)))
            {
                servicePlaylist.shuffle();
            }
        }

        updateShuffleIndicator(mode);
        
        // Same preference file and key that getShuffleMode reads. commit writes synchronously
        // before returning.
        SharedPreferences prefs = getSharedPreferences("com.weldenia.fayrouz2016.AudioActivity", 0);

        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", mode.name());

                editor.commit();
            }
        }

        if ((toastMessage != null) && (toastMessage.length() > 0))
        {
            showToast(toastMessage);
        }
    }

    /**
     * Chooses the repeat icon for the three modes; any other value shows it off.
     */
    void updateRepeatIndicator(RepeatMode mode)
    {
         ImageView repeatImage = (ImageView) findViewById(R.id.indicator_repeat);

         if (repeatImage != null)
         {
             switch (mode)
             {
                 case OFF:
                     repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                     break;
                 case ONE_TRACK:
                     repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                     break;
                 case ALL_TRACKS:
                     repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                     break;
                 default:
                     repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                     break;
             }
         }
    }

    /**
     * Repeat counterpart of setShuffleMode. The mode is set on the service, the screen playlist
     * and the icon, stored as REPEAT_MODE, and then toasted when text is given. The service is
     * told through its own setRepeatMode rather than through its playlist.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null)
        {
            playlist.setRepeatMode(repeatMode);
        }

        updateRepeatIndicator(repeatMode);
        
        SharedPreferences prefs = getSharedPreferences("com.weldenia.fayrouz2016.AudioActivity", 0);

        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null)
            {
                editor.putString("REPEAT_MODE", repeatMode.name());

                editor.commit();
            }
        }

        if ((toastMessage != null) && (toastMessage.length() > 0))
        {
            showToast(toastMessage);
        }
    }

    /**
     * Shows pause only when isPlaying is true and the service holds this screen's playlist; in
     * every other case play shows. Example: with the service playing another playlist, isPlaying
     * is true but ourPlaylist is false, so play stays visible.
     */
    void updatePlayPauseButtons(boolean isPlaying)
    {
        boolean ourPlaylist = isPlaying && isPlayingOurPlaylist();

        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        
        if (playButton != null)
        {
            if (ourPlaylist)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        
        if (pauseButton != null)
        {
            if (ourPlaylist)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True when the string is non-null and differs from lastMetadataHtml. onPrepareDialog passes a
     * stream URI and skips the lookup when this is false. While lastMetadataHtml is null, every
     * non-null string counts as new.
     */
    boolean isNewMetadata(String metadata)
    {
        return ((metadata != null) && !metadata.equals(lastMetadataHtml));
    }
 
    /**
     * Starts a track by list position. It marks the track current in the screen playlist, hands
     * the playlist to the service and sends the service's play action with the index. It then
     * binds the service if not yet bound, or rebinds the seek bar. Without a service nothing is
     * sent, but the current index has already moved.
     */
    private void playTrack(int position)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(position);
        }

        AudioItem metadata = (AudioItem) getListAdapter().getItem(position);
        
        if ((metadata != null) && (audioService != null))
        {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            // Auto-start is turned off before each command this screen sends.
            audioService.setAutoStart(false);
            
            // The intent targets the bound service's own class and its play action, so it reaches
            // whichever service instance is bound.
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

            playIntent.putExtra("com.weldenia.fayrouz2016.extra.TRACK_INDEX", position);
            startService(playIntent);
            
            // Look the title view up again so the new track title is shown
            trackTitleView = null;

            // The play intent is reused for binding. bindRequested keeps onStart from binding
            // again before the connection reports.
            if (!serviceBound)
            {
                bindRequested = true;
                bindService(playIntent, playbackConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                bindSeekBar();
            }
        }
    }

    /**
     * Null or empty text shows nothing. Otherwise the single cached toast gets the new text, so
     * repeated messages replace each other.
     */
    private void showToast(String msg)
    {
        if ((msg != null) && (msg.length() > 0))
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null)
            {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Names the sound type for the failure toasts in setAsSound.
     */
    private String typeLabel(int code)
    {
        switch (code)
        {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + code);
        }
    }
 
    /**
     * Looks the view up on first use and ignores the value while the layout lacks it.
     */
    private void setTimeTotal(String value)
    {
        if (timeTotalView == null)
        {
            timeTotalView  = (TextView) findViewById(R.id.time_total);
        }

        if (timeTotalView != null)
        {
            timeTotalView.setText(value);
        }
    }

    /**
     * Same lazy lookup as setTimeTotal. It is package-visible so the service receiver can write
     * "0:00" and formatted positions.
     */
    final void setTimeCurrent(String value)
    {
        if (timeCurrentView == null)
        {
            timeCurrentView  = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrentView != null)
        {
            timeCurrentView.setText(value);
        }
    }

    /**
     * Rebuilds the playlist from the track resource arrays through the manager service. The built
     * playlist is first set as the manager's current playlist. The manager is then started with
     * the four array ids, the file name and the save-after-expanding flag, and the spinner is
     * shown. If PlaylistExpander returns null, a toast shows and the list is refreshed with the
     * existing playlist.
     */
    final void expandPlaylist()
    {
        // Ask the playlist manager service to expand the playlist
        Intent broadcastIntent = new Intent("com.weldenia.fayrouz2016.Audio94134.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio94134_PlaylistManager.class);
        // The builder gets the stored shuffle and repeat modes, and this class's name as owner.
        Playlist newPlaylist = new PlaylistExpander(this)
            .setFolder("Audio94134/playlist_527367_499528_94134")
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();

        if (newPlaylist != null)
        {
            Audio94134_PlaylistManager.setCurrentPlaylist(newPlaylist);

            broadcastIntent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio94134_track_files);
            broadcastIntent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio94134_track_titles);
            broadcastIntent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio94134_track_descriptions);
            broadcastIntent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio94134_track_types);
            broadcastIntent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME",
                    "Audio94134_playlist.json");
            broadcastIntent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(broadcastIntent);

            // If the menu doesn't exist yet, this only sets progressVisible, and the spinner
            // appears once onCreateOptionsMenu runs.
            showProgress();
        }
        else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }
 
    /**
     * Stores the title in statusText before touching the view, so the text is saved by
     * onSaveInstanceState even when the view can't be found.
     */
    final void setTrackTitle(String title)
    {
        statusText =  title;
        
        if (trackTitleView == null)
        {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null)
        {
            trackTitleView.setText(title);
        }
    }

    /**
     * Reads REPEAT_MODE from preferences, with OFF as the default. valueOf never returns null, so
     * the playlist, service and OFF fallbacks apply only when no preferences object comes back.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode mode = null;
        SharedPreferences prefs = getSharedPreferences("com.weldenia.fayrouz2016.AudioActivity", 0);

        if (prefs != null)
        {
            mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
                    RepeatMode.OFF.name()));
        }

        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.getRepeatMode();
            }
            else if (audioService != null)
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

    /**
     * Same as getRepeatMode for PLAYLIST_MODE, with SEQUENTIAL as the default.
     */
    final PlayOrder getShuffleMode()
    {
        PlayOrder order = null;
        SharedPreferences prefs = getSharedPreferences("com.weldenia.fayrouz2016.AudioActivity", 0);

        if (prefs != null)
        {
            order = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE",
                PlayOrder.SEQUENTIAL.name()));
        }

        if (order == null)
        {
            if (playlist != null)
            {
                order = playlist.getPlayOrder();
            }
            else
            {
                order = (audioService != null ? audioService.getPlayOrder() : PlayOrder.SEQUENTIAL);
            }
        }

        return order;
    }

    /**
     * Stores the first visible row and its pixel offset, which updateList restores with
     * setSelectionFromTop. When a playlist exists, it also stores the player state name and
     * current index. Example: row 12 scrolled 30 pixels past the top gives listIndex 12 and
     * listTop -30.
     */
    private void savePosition()
    {
        int i = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        // getPreferences(0) is this activity's own file, separate from the AudioActivity file that
        // holds the modes.
        SharedPreferences prefs = getPreferences(0);

        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null)
            {
                editor.putInt("listIndex", i);
                editor.putInt("listTop", top);

                if (playlist != null)
                {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * False while either the service or the screen playlist is null; otherwise the result of
     * isSameAs on the two playlists. The service receiver and most UI updates depend on this
     * check.
     */
    final boolean isPlayingOurPlaylist()
    {
        boolean result = false;

        if ((audioService != null) && (playlist != null))
        {
            result = playlist.isSameAs(audioService.getPlaylist());
        }

        return result;
    }

    /**
     * True when there is no TelephonyManager; otherwise false only for PHONE_TYPE_NONE. False
     * hides the ringtone menu item and makes setAsSound refuse ringtones.
     */
    private boolean isPhoneAvailable()
    {
        boolean result = true;
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        
        if (manager != null)
        {
            result = (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        }

        return result;
    }

    /**
     * Text priority: the service's now-playing text when E() holds (excluding the no_track
     * placeholder), plus b() when j() holds. Failing that, the playlist's current item when one is
     * selected. If the result is still empty, the fallback uses ActivityHelper.getAppTitle(this, theme).
     */
    private Intent buildShareIntent()
    {
        Intent shareIntent = null;

        String nowPlaying = "";

        // A service with a track wins even when it is on another playlist. Its text is skipped
        // when it equals the no_track placeholder, and its URI is appended after a space when
        // showsUri holds.
        if ((audioService != null) && audioService.hasTrack())
        {
            String playerMessage = audioService.getNowPlayingText();

            if ((playerMessage != null) && (playerMessage.length() > 0) &&
                !playerMessage.equals(getString(R.string.no_track)))
            {
                nowPlaying = getString(R.string.listening_to, playerMessage);
            }

            AudioItem metadata = audioService.getCurrentItem();

            if ((metadata != null) && metadata.showsUri())
            {
                if (nowPlaying.length() > 0)
                {
                    nowPlaying += " ";
                }

                nowPlaying += metadata.getUri();
            }
        }
        else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
        {
            nowPlaying = describeTrack(playlist.getCurrentItem());
        }

        // With nothing from either source, the app title for the current theme fills the
        // listening_to string.
        if (nowPlaying.length() == 0)
        {
            nowPlaying = getString(R.string.listening_to,
                    ActivityHelper.getAppTitle(this, theme));
        }

        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

        return shareIntent;
    }

    /**
     * Puts the indeterminate spinner on the refresh item when the menu exists. Otherwise it sets
     * progressVisible so onCreateOptionsMenu calls this again once the item is created. Example:
     * expandPlaylist called from onCreate runs before the menu is built, so the spinner appears
     * later.
     */
    private void showProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);

            progressVisible = false;
        }
        else
        {
            progressVisible = true;
        }
    }

    /**
     * Removes the spinner and clears progressVisible, so a request made before the menu existed is
     * dropped too.
     */
    final void hideProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }

        progressVisible = false;
    }

    /**
     * Always looks the view up again rather than trusting the cached field. On this screen's
     * playlist, the bar is enabled and filled from the service, a change listener is attached and
     * the buttons are updated; otherwise the bar is disabled.
     */
    final void bindSeekBar()
    {
        // Bind seek bar, if playing our playlist
        seekBar  = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null)
        {
            if ((audioService != null) && isPlayingOurPlaylist())
            {
                seekBar.setEnabled(true);

                if (audioService.hasTrack())
                {
                    // The duration becomes the bar's maximum, so positions from the service and
                    // from POSITION_CHANGED share its scale.
                    seekBar.setMax(audioService.getDuration());

                    // The title is filled here only when the view hasn't been looked up yet;
                    // playTrack and onStop arrange that by clearing trackTitleView.
                    if (trackTitleView == null)
                    {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int serviceCurrent = audioService.getPosition();

                    // -1 means the service has no position yet, so the bar and label show zero.
                    if (serviceCurrent != -1)
                    {
                        seekBar.setProgress(serviceCurrent);
                        setTimeCurrent(TimeFormatter.format(serviceCurrent));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }

                    int serviceTotal = audioService.getDuration();

                    // An unknown duration of -1 shows "0:00" as the total.
                    if (serviceTotal != -1)
                    {
                        setTimeTotal(TimeFormatter.format(serviceTotal));
                    }
                    else
                    {
                        setTimeTotal("0:00");
                    }

                    if (audioService.isPlaying())
                    {
                        // postDelayed runs progressRunnable on the main thread after 1000 ms;
                        // nothing is scheduled while paused or preparing.
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                }
                else
                {
                    seekBar.setProgress(0);
                }

                // Each call attaches a new listener, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new AltSeekBarChangeHandler(this));
                
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else
            {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The intent carries only the file name; the playlist itself reaches the manager through
     * setCurrentPlaylist before the SAVE action starts.
     */
    final void savePlaylist()
    {
        Intent broadcastIntent = new Intent("com.weldenia.fayrouz2016.Audio94134.PlaylistManager.action.SAVE",
                null, this, Audio94134_PlaylistManager.class);

        broadcastIntent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME",
                "Audio94134_playlist.json");

        Audio94134_PlaylistManager.setCurrentPlaylist(playlist);

        startService(broadcastIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed()
    {
        // ActivityTracker is told before the default handling finishes the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches the playback controls by view id. Play hands the screen playlist to the service
     * and starts its current index, or 0 without a playlist; pause and stop only send actions.
     * Previous and next go through the service when it is on this playlist. Otherwise they only
     * move the screen playlist's selection and redraw the list, without starting playback.
     */
    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            int vid = view.getId();
            
            if (vid == R.id.play)
            {
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // The index comes from the screen playlist, so a track picked with previous or
                    // next while idle is the one that starts.
                    int newTrackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;

                    playIntent.putExtra("com.weldenia.fayrouz2016.extra.TRACK_INDEX", newTrackIndex);
                    playIntent.putExtra("com.weldenia.fayrouz2016.extra.PLAYER_TYPE", 0);
                    startService(playIntent);
                }
            }
            else if (vid == R.id.pause)
            {
                // Pause the current track
                if (audioService != null)
                {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }
            else if (vid == R.id.stop)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }
            else if (vid == R.id.prev)
            {
                // A true result here also guarantees audioService is non-null for the call below.
                if (isPlayingOurPlaylist())
                {
                    // Let the service go to the previous track
                    startService(new Intent(audioService.getRewindAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null)
                {
                    playlist.moveToPrevious();
                    
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();

                    if (listAdapter != null)
                    {
                        listAdapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (vid == R.id.next)
            {
                if (isPlayingOurPlaylist())
                {
                    // Let the service go to the next track
                    startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null)
                {
                    // Advance playlist to next item
                    playlist.moveToNext(AdvanceReason.MANUAL);

                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();

                    if (listAdapter != null)
                    {
                        listAdapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (vid == R.id.indicator_shuffle_box)
            {
                // Toggles the mode: SEQUENTIAL goes to SHUFFLE, and anything else goes back to
                // SEQUENTIAL.
                if (getShuffleMode() == PlayOrder.SEQUENTIAL)
                {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (vid == R.id.indicator_repeat_box)
            {
                // Toggle repeat indicator
                RepeatMode newMode = RepeatMode.OFF;
                // Cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, toasting each new mode.
                RepeatMode currentMode = getRepeatMode();

                switch (currentMode)
                {
                    case OFF:
                        newMode = RepeatMode.ONE_TRACK;
                        setRepeatMode(newMode, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        newMode = RepeatMode.ALL_TRACKS;
                        setRepeatMode(newMode, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        newMode = RepeatMode.OFF;
                        setRepeatMode(newMode, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * Handles long-press actions. The item id is the row position and the group id is the action.
     * Groups 1 to 4 and 6 are the ones onCreateContextMenu adds; the cases for 11 to 19 handle
     * download, cancel, play, pause, stop, restart and delete. Unknown groups and an id of -1 go
     * to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean result = true;
        int selectedItem = item.getItemId();

        if (selectedItem != -1)
        {
            // Example: position 3 with listOffset 0 gives playlist index 3.
            selectedItem += listOffset;
            
            switch (item.getGroupId())
            {
                case 1:
                    // Set ringtone
                    if (ringtoneEnabled)
                    {
                        setAsSound(selectedItem, RingtoneManager.TYPE_RINGTONE);
                    }

                    break;
                case 2:
                    // Set notification sound
                    if (notificationEnabled)
                    {
                        setAsSound(selectedItem, RingtoneManager.TYPE_NOTIFICATION);
                    }

                    break;
                case 3:
                    // Set alarm
                    if (alarmEnabled)
                    {
                        setAsSound(selectedItem, RingtoneManager.TYPE_ALARM);
                    }

                    break;
                case 4:
                    // Share
                    if (shareEnabled)
                    {
                        Intent shareIntent = null;

                        if (playlist != null)
                        {
                            AudioItem metadata = playlist.getItem(selectedItem);

                            if (metadata != null)
                            {
                                // describeTrack always runs the text through listening_to, and the
                                // result becomes the text of a plain-text ACTION_SEND intent.
                                String nowPlaying = describeTrack(metadata);

                                if (nowPlaying.length() == 0)
                                {
                                    nowPlaying = getString(R.string.listening_to,
                                            ActivityHelper.getAppTitle(this, theme));
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                            }
                            else
                            {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                               Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null)
                        {
                            // A bare ACTION_SEND intent leaves the choice of target app to the
                            // system.
                            startActivity(shareIntent);
                        }
                    }

                    break;
                case 6:
                    // Track info
                    if (playlist != null)
                    {
                        AudioItem metadata = playlist.getItem(selectedItem);

                        if (metadata != null)
                        {
                            metadata.getType().isLiveStream();

                            // The track is held in pendingTrack, and showing dialog 3 makes
                            // onPrepareDialog start the lookup.
                            pendingTrack = metadata;
                            showDialog(3);
                        }
                    }

                    break;
                case 11:
                    // Download, then play
                    if (playlist != null)
                    {
                        AudioItem metadata = playlist.getItem(selectedItem);

                        // Only cacheable tracks that aren't live streams are downloaded. A bound
                        // cache service downloads directly; otherwise AudioCacheService is started
                        // with a DOWNLOAD intent carrying the URI and autoplay set to true.
                        if ((metadata != null) && metadata.isCacheable() &&
                           !metadata.getType().isLiveStream())
                        {
                            if (cacheService != null)
                            {
                                cacheService.download(metadata.getUri(), false, true);
                            }
                            else
                            {
                                Intent serviceIntent =
                                        new Intent("com.weldenia.fayrouz2016.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(), AudioCacheService.class);

                                serviceIntent.putExtra("com.weldenia.fayrouz2016.extra.FROM_URI", metadata.getUri());
                                serviceIntent.putExtra("com.weldenia.fayrouz2016.extra.AUTOPLAY", true);

                                startService(serviceIntent);
                            }
                        }
                    }

                    break;
                case 12:
                    // Download without playing
                    if (playlist != null)
                    {
                        AudioItem metadata = playlist.getItem(selectedItem);

                        if ((metadata != null) && metadata.isCacheable() &&
                           !metadata.getType().isLiveStream())
                        {
                            // Same as the previous case, with autoplay false in the fallback
                            // intent.
                            if (cacheService != null)
                            {
                                cacheService.download(metadata.getUri(), false, false);
                            }
                            else
                            {
                                Intent serviceIntent =
                                        new Intent("com.weldenia.fayrouz2016.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(), AudioCacheService.class);

                                serviceIntent.putExtra("com.weldenia.fayrouz2016.extra.FROM_URI", metadata.getUri());
                                serviceIntent.putExtra("com.weldenia.fayrouz2016.extra.AUTOPLAY", false);

                                startService(serviceIntent);
                            }
                        }
                    }
                    
                    break;
                case 13:
                    // Cancelling needs the bound cache service; while it is unbound this item does
                    // nothing.
                    if ((playlist != null) && (cacheService != null))
                    {
                        AudioItem metadata = playlist.getItem(selectedItem);

                        if (metadata != null)
                        {
                            cacheService.cancelDownload(metadata.getUri());
                        }
                    }

                    break;
                case 14:
                    // Play
                    playTrack(selectedItem);

                    break;
                case 15:
                    // Same action as group 14.
                    playTrack(selectedItem);

                    break;
                case 16:
                    // Pause
                    if (audioService != null)
                    {                        
                        // Pause is sent only when the long-pressed row is the current track of
                        // this playlist in the service; nextTrack holds that test.
                        boolean nextTrack = false;

                        if (playlist != null)
                        {
                            nextTrack = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedItem);
                        }

                        if (nextTrack)
                        {
                            audioService.refresh();
                            audioService.setAutoStart(false);
                            
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }

                    break;
                case 17:
                    // Stop
                    if (audioService != null)
                    {                        
                        // Same guard as pause, held in prevTrack, before the stop action is sent.
                        boolean prevTrack = false;

                        if (playlist != null)
                        {
                            prevTrack = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedItem);
                        }

                        if (prevTrack)
                        {
                            audioService.refresh();
                            audioService.setAutoStart(false);
                            
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }

                    break;
                case 18:
                    if (audioService != null)
                    {
                        // Resets a track to zero. For the current track on this playlist, the
                        // service seeks to 0 and a bound cache service gets stored progress 0. For
                        // any other row, only the cache service is reset. Without a cache service
                        // and a non-current row, moreWork stays false and nothing happens.
                        boolean moreWork = false;

                        if (playlist != null)
                        {
                            if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedItem))
                            {
                                audioService.refresh();
                                audioService.setAutoStart(false);
                               
                                audioService.seekTo(0);

                                if (cacheService != null)
                                {
                                    cacheService.setProgress(playlist.getUri(selectedItem), 0);
                                }

                                moreWork = true;
                            }
                            else if (cacheService != null)
                            {
                                cacheService.setProgress(playlist.getUri(selectedItem), 0);
                                
                                moreWork = true;
                            }
                        }

                        if (moreWork)
                        {
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();

                            if (listAdapter != null)
                            {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    break;
                case 19:
                    // Delete
                    if (playlist != null)
                    {
                        AudioItem metadata = playlist.getItem(selectedItem);

                        if (metadata != null)
                        {
                            // A bound cache service deletes directly; otherwise a DELETE intent
                            // carries the URI.
                            if (cacheService != null)
                            {
                                cacheService.deleteItem(metadata.getUri());
                            }
                            else
                            {
                                Intent serviceIntent =
                                        new Intent("com.weldenia.fayrouz2016.AudioCache.action.DELETE", null,
                                                getApplicationContext(), AudioCacheService.class);

                                serviceIntent.putExtra("com.weldenia.fayrouz2016.extra.FROM_URI", metadata.getUri());
                                startService(serviceIntent);
                            }
                        }
                    }
            
                    break;
                default:
                    // The superclass handles group ids this switch doesn't know.
                    result = super.onContextItemSelected(item);
            }
        }
        else
        {
            result = super.onContextItemSelected(item);
        }
        
        return result;
    }

    
    /**
     * Builds the screen in a fixed order: the layout and inflated controls, click listeners, theme
     * and action bar, context menu registration and background, restored state, the playlist, and
     * finally the volume stream, tracker and rotation. Restored state must be read before the
     * playlist step, because showingTrackInfo and pendingTrack decide the age passed to
     * loadPlaylist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {        
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);

        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);

        if (musicControlsStub != null)
        {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            // NO_ID leaves the inflated root with its own id instead of one taken from the stub.
            musicControlsStub.setInflatedId(View.NO_ID);

            View playbackView = musicControlsStub.inflate();

            if (playbackView != null)
            {
                TextView titleView = (TextView) playbackView.findViewById(R.id.track_title);

                if (titleView != null)
                {
                    // If ColorParser rejects the string, the title keeps its layout color.
                    try
                    {
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException ex)
                    {
                    }
                }
            }
            else
            {
                musicControlsStub.setVisibility(View.GONE);
            }   
        }

        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }
        
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }

        ImageButton previousButton = (ImageButton) findViewById(R.id.prev);

        if (previousButton != null)
        {
            previousButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);

        if (nextButton != null)
        {
            nextButton.setOnClickListener(this);
        }

        View shuffleBox = findViewById(R.id.indicator_shuffle_box);

        if (shuffleBox != null)
        {
            shuffleBox.setOnClickListener(this);
        }

        View repeatBox = findViewById(R.id.indicator_repeat_box);

        if (repeatBox != null)
        {
            repeatBox.setOnClickListener(this);
        }

        if (theme == -1)
        {
            // Kept at -1 only until here; later steps pass the resolved theme to the action bar
            // helpers.
            theme = ActivityHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        
        if (actionBar != null)
        {
            ActivityHelper.setupActionBar(actionBar, false, themeProvider.shouldUseHomeAsUp(this, "classic"));
            ActivityHelper.applyTheme(this, actionBar, theme);
        }
        
        ListView listView = getListView();
        
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);

        if (backgroundImage != null)
        {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio94134_background_image);
        }

        boolean restoringTrackInfo;

        // Restores what onSaveInstanceState wrote under the same keys.
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastMetadataHtml = savedInstanceState.getString("LastBad7Html");

            String logMessage = "got mLastBad7Html: " + lastMetadataHtml;

            pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");

            // Track info was being fetched or shown before the restart
            restoringTrackInfo = (pendingTrack != null) || showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            
            // A restored title is shown at once instead of waiting for the next broadcast.
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }
            
            progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else
        {
            restoringTrackInfo = false;
        }

        // Starts false, so the updateList calls made during onCreate never start a track.
        needsListRefresh = false;
        
        // While the manager is already loading or expanding, no new request is sent; the playlist
        // receiver picks up that job's result.
        if (!Audio94134_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio94134_track_types, R.array.Audio94134_track_files);

            if (playlistExpandable)
            {
                needRefreshAction = true;
           
                // A saved file is loaded with a 24-hour age of 86400000 ms. Age 0 is passed when
                // track info is shown or being restored.
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            }
            else
            {
                // Otherwise the playlist is built synchronously from the four resource arrays with
                // the stored modes and shown at once.
                PlaylistExpander expander = new PlaylistExpander(this);
                playlist = expander.setFolder("Audio94134/playlist_527367_499528_94134")
                 .setResources(this, R.array.Audio94134_track_files,
                           R.array.Audio94134_track_titles,
                           R.array.Audio94134_track_descriptions,
                           R.array.Audio94134_track_types)
                       .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                       .setPlayOrder(getShuffleMode())
                       .setRepeatMode(getRepeatMode())
                       .setOwner(getClass().getName())
                       .build();

                updateList(listView);
            }
        }
        else
        {
            // Currently loading/expanding playlist
            if (savedInstanceState == null)
            {
                // On a fresh start during a manager job, expandability is worked out again; a
                // restored instance already has it from the bundle.
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio94134_track_types, R.array.Audio94134_track_files);
                needRefreshAction = playlistExpandable;
            }

            // Only an expansion shows the spinner; a load in progress doesn't.
            if (Audio94134_PlaylistManager.isExpanding(this))
            {
                showProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.attach(this, (LinearLayout) findViewById(R.id.contentLayout));
        ActivityHelper2.init(this);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();

        if (d != null)
        {
            rotation = d.getRotation();
        }
    }

    /**
     * Builds the long-press menu for a list row. Each item's id is the row position and its group
     * is the action that onContextItemSelected dispatches on. Nothing is added for a position
     * outside the playlist. The track info item needs a track at that row, and the ringtone item
     * also needs a phone radio.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View source, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, source, menuInfo);

        // The cast holds because onCreate registers only the list view for context menus.
        AdapterView.AdapterContextMenuInfo adapterMenuInfo =
            (AdapterView.AdapterContextMenuInfo) menuInfo;

        AudioItem metadata = null;
        int selectedItem = adapterMenuInfo.position + listOffset;

        if ((playlist != null) && playlist.isValidIndex(selectedItem))
        {
            metadata = playlist.getItem(selectedItem);
            
            if (metadata != null)
            {
                menu.setHeaderTitle(metadata.getTitle());
                
                menu.add(6, adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && isPhoneAvailable())
            {
                menu.add(1, adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled)
            {
                menu.add(2, adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled)
            {
                menu.add(3, adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled)
            {
                menu.add(4, adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates dialogs by id. 3 is the indeterminate progress dialog shown during a lookup, 2 wraps
     * the inflated track info layout kept in trackInfoView, and 0 is the about dialog. Their
     * contents are filled in onPrepareDialog, which runs before each showing.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        
        switch (id)
        {
            case 3:
            {
                ProgressDialog progressDialog = new ProgressDialog(this);

                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new TrackInfoLoadCancelListener(this));

                break;
            }
            case 2:
            {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
                    .setOnCancelListener(new TrackInfoCancelListener(this))
                    .create();

                break;
            }
            case 0:
                
                dialog = AboutDialogFactory.createAboutDialog(this);

                break;
          
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * Builds the menu from two menu resources. The share item's intent is built now, so it
     * reflects what was playing when the menu was created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled)
        {
            MenuItem shareItem = menu.findItem(R.id.share);

            if (shareItem != null)
            {
                ShareActionProvider shareProvider = (ShareActionProvider)
                        shareItem.getActionProvider();

                if (shareProvider != null)
                {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(buildShareIntent());
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        
        inflater.inflate(R.menu.default_options_menu, menu);
        
        // refreshMenuItem is kept only when the refresh action stays in the menu; a spinner
        // requested earlier through showProgress is replayed now.
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (progressVisible)
            {
                showProgress();
            }
        }
        else
        {
            refreshMenuItem = null;

            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running track info lookup and drops the service reference and the background
     * image. Unbinding and receiver removal are done in onStop.
     */
    @Override
    protected void onDestroy()
    {
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        AudioService oldService = audioService;
        
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrack = null;
        audioService = null;

        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View listItem, int index, long rowId)
    {
        // Negative positions are skipped; with listOffset at 0, taps on list rows always give a
        // position of 0 or more.
        int position = index + listOffset;

        if (position >= 0)
        {
            playTrack(position);
        }

        super.onListItemClick(listView, listItem, index, rowId);
    }

    /**
     * Handles options menu actions. Returns true when a case set refresh or changed; otherwise
     * ActivityHelper and then the superclass get the item. The repeat items need a playlist and
     * the shuffle items don't. The shuffle cases leave both flags false, so the item still passes
     * on to ActivityHelper.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean refresh = false;
        boolean changed = false;
        int menuItemId = item.getItemId();

        switch (menuItemId)
        {
            case R.id.goto_current_track:
                if (playlist != null)
                {
                    AudioService service = audioService;
                    // The service's current track is located in the screen playlist; subtracting
                    // listOffset turns that index back into a list row.
                    int current = isPlayingOurPlaylist() ? playlist.indexOf(service.getCurrentItem()) : -1;

                    if (current != -1)
                    {
                        getListView().setSelection(current - listOffset);
                        return true;
                    }
                }

                // Reached with no playlist, with the service on another playlist, or when the
                // track isn't in this playlist.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                changed = true;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                    changed = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    changed = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    changed = true;
                }

                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                break;

            case R.id.refresh:

                // The scroll position is saved first so the rebuilt list can return to the same
                // rows.
                savePosition();
                expandPlaylist();
                refresh = true;

                break;

            case R.id.stop:

                // Stop playback
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }

                refresh = true;

                break;

            case R.id.share:

                // Share what is currently playing
                Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);

                refresh = true;
        }

        return refresh || changed || ActivityHelper.handleMenuItem(this, item) ||
               super.onOptionsItemSelected(item);
    }

    /**
     * Saves scroll and player state on every pause and clears retainingConfig, which
     * onRetainNonConfigurationInstance sets.
     */
    @Override
    protected void onPause()
    {
        ActivityTracker.onPause(this);
        super.onPause();

        savePosition();
        retainingConfig = false;
    }

    /**
     * Fills dialogs before each showing. For 2, each non-empty trackInfo field shows its heading,
     * divider and text, and an empty field hides all three; the title falls back to a placeholder.
     * For 3, a lookup starts for pendingTrack: live streams are queried unless isNewMetadata is
     * false, assets are opened from the playlist folder, and other tracks load by URI. With no
     * track, TrackInfoEmptyRunnable is posted.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        if (id == 2)
        {
            // Nothing is filled unless showingTrackInfo is set and the layout exists.
            if (showingTrackInfo && (trackInfoView != null))
            {
                TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);

                if (title != null)
                {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
                    {
                        title.setText(trackInfoTitle);
                    }
                    else
                    {
                        title.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);

                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.VISIBLE);
                    }

                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.VISIBLE);
                    }

                    if (artist != null)
                    {
                        artist.setText(trackInfoArtist);
                        artist.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.GONE);
                    }

                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.GONE);
                    }

                    if (artist != null)
                    {
                        artist.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);

                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.VISIBLE);
                    }

                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.VISIBLE);
                    }

                    if (album != null)
                    {
                        album.setText(trackInfoAlbum);
                        album.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.GONE);
                    }

                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.GONE);
                    }

                    if (album != null)
                    {
                        album.setVisibility(View.GONE);
                    }
                }
                
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);

                if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.VISIBLE);
                    }

                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.VISIBLE);
                    }

                    if (year != null)
                    {
                        year.setText(trackInfoYear);
                        year.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.GONE);
                    }

                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.GONE);
                    }

                    if (year != null)
                    {
                        year.setVisibility(View.GONE);
                    }
                }
                
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }

                    if (shoutcast != null)
                    {
                        shoutcast.setText(trackInfoShoutcast);
                        shoutcast.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.GONE);
                    }

                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.GONE);
                    }

                    if (shoutcast != null)
                    {
                        shoutcast.setVisibility(View.GONE);
                    }
                }
                
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);

                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }

                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }

                    if (description != null)
                    {
                        description.setText(trackInfoDescription);
                        description.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                        // Maintain saved scroll position
                        if (scrollView != null)
                        {
                            // Posted to the scroll view so it runs after the pending layout pass
                            // of the newly set text.
                            scrollView.post(new TrackInfoScrollRunnable(this, scrollView));
                        }
                    }
                }
                else
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.GONE);
                    }

                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.GONE);
                    }

                    if (description != null)
                    {
                        description.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3)
        {
            AudioItem track = pendingTrack;

            if (track != null)
            {
                if (track.getType().isLiveStream())
                {
                    // Skip the lookup when this stream's last response was bad
                    if (isNewMetadata(track.getUri()))
                    {
                        // Kept in pendingTrack so a recreation during the lookup parcels the
                        // track. The task is kept so onDestroy can cancel it.
                        pendingTrack = track;

                        AltTrackResolveCallback callback = new AltTrackResolveCallback(this, track);
                        MetadataFetchTask trackInfoTask = new MetadataFetchTask(callback);

                        this.trackInfoTask = trackInfoTask;
                        trackInfoTask.execute(track.getUri());
                    }
                    else
                    {
                        // TrackMetadata.empty() makes setTrackInfo use the plain title with no
                        // stream block.
                        this.loadTrackInfo(track, TrackMetadata.empty());
                    }
                }
                else
                {
                    pendingTrack = track;

                    AltTrackInfoLoadCallback callback =
                        new AltTrackInfoLoadCallback(this, track);

                    if (track.isAsset())
                    {
                        MetadataLoadTask loadTask = new MetadataLoadTask(callback);

                        trackInfoTask = loadTask;

                        try
                        {
                            String fileName = track.getUri();
                            // The asset path is the folder, a slash, then the URI; without a
                            // playlist, the fixed folder is used. Example: a.mp3 with no playlist
                            // opens Audio94134/playlist_527367_499528_94134/a.mp3. An empty folder
                            // leaves the URI unchanged.
                            String folder = (playlist != null) ? playlist.getFolder()
                                    : "Audio94134/playlist_527367_499528_94134";
                            
                            if ((folder != null) && !"".equals(folder))
                            {
                                fileName = folder + "/" + fileName;
                            }

                            AssetFileDescriptor afd = getAssets().openFd(fileName);

                            loadTask.execute(afd);
                        }
                        catch (IOException ex)
                        {
                            // openFd fails for a missing or compressed asset. The lookup is then
                            // dropped and TrackInfoFileErrorRunnable is posted.
                            ex.printStackTrace();
                            trackInfoTask = null;
                            pendingTrack = null;
                            
                            if (handler != null)
                            {
                                handler.post(new TrackInfoFileErrorRunnable(this, track));
                            }
                        }
                    }
                    else
                    {
                        // Tracks outside the assets are read by URI.
                        FileMetadataLoader loadTask = new FileMetadataLoader(callback);

                        trackInfoTask = loadTask;
                        loadTask.execute(track.getUri());
                    }
                }
            }
            else
            {
                if (handler != null)
                {
                    handler.post(new TrackInfoEmptyRunnable(this));
                }
            }
        }
    }

    /**
     * Each time the menu opens, checks the shuffle and repeat submenu items that match the stored
     * modes; any unknown repeat mode checks Off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu optionsMenu)
    {
        // Set required shuffle mode
        MenuItem shuffleMode = optionsMenu.findItem(R.id.shuffle_mode);

        if (shuffleMode != null)
        {
            SubMenu shuffleModeMenu = shuffleMode.getSubMenu();

            if (shuffleModeMenu != null)
            {
                int selectedShuffleModeItem = (getShuffleMode() == PlayOrder.SEQUENTIAL ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on);

                MenuItem item = shuffleModeMenu.findItem(selectedShuffleModeItem);

                if (item != null)
                {
                    item.setChecked(true);
                }
            }
        }

        // Set required repeat mode
        MenuItem repeatMode = optionsMenu.findItem(R.id.repeat_mode);

        if (repeatMode != null)
        {
            SubMenu repeatModeMenu = repeatMode.getSubMenu();

            if (repeatModeMenu != null)
            {
                int selectedRepeatModeItem = R.id.repeat_mode_off;
                RepeatMode mode = getRepeatMode();

                switch (mode)
                {
                    case OFF:
                        selectedRepeatModeItem = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        selectedRepeatModeItem = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        selectedRepeatModeItem = R.id.repeat_mode_all;
                        break;
                    default:
                        selectedRepeatModeItem = R.id.repeat_mode_off;
                        break;
                }

                MenuItem item = repeatModeMenu.findItem(selectedRepeatModeItem);

                if (item != null)
                {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(optionsMenu);
    }

    /**
     * Returning from stopped, an expandable playlist is re-synced with the manager's stored
     * status. EXPANDED triggers a fresh expansion, SAVED triggers a load accepting a 24-hour-old
     * file, and any other status does nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (playlistExpandable)
        {
            ActivityTracker.onRestart();

            PlaylistStatus status = Audio94134_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // Held until onResume applies it to the list view.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        
        ActivityTracker.onResume(this);
    }

    /**
     * Marks that a configuration change is under way; nothing extra is retained for the new
     * instance.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        retainingConfig = true;

        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll, the pending lookup track, lastMetadataHtml, the dialog flag and
     * contents, the progress and refresh flags, expandability and the title. onCreate reads the
     * same keys back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingTrack != null)
        {
            // Written only when set; on restore the absent key gives null, so no lookup resumes.
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        }

        outState.putString("LastBad7Html", lastMetadataHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && (trackInfoView != null))
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null)
            {
                // Remember scroll position (at least, y)
                int y = scrollView.getScrollY();
                trackInfoScrollY = y;
                outState.putInt("TrackInfoScrollY", y);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        
        outState.putBoolean("StartProgressWhenActionReady", progressVisible);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the playback service once per start cycle, registers each of the three receivers that
     * isn't registered yet, and rebinds the seek bar.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        
        ActivityTracker.onStart(this);
        ActivityHelper.refreshActionBar(getSupportActionBar(), theme);
        
        playerType = PodcastPreferences.getPlayerType(this);

        // Skipped while a bind is already pending or done, so repeated starts don't bind twice.
        if (!serviceBound && !bindRequested)
        {
            // Bind to the audio service, creating it if needed
            bindRequested = true;
            
            Intent startIntent = new Intent("com.weldenia.fayrouz2016.audio.action.START", null, this,
                    SoundboardService.class);

            startIntent.putExtra("com.weldenia.fayrouz2016.extra.PLAYER_TYPE", 0);

            // BIND_AUTO_CREATE creates SoundboardService if it isn't running.
            bindService(startIntent, playbackConnection, Context.BIND_AUTO_CREATE);
        }

        // Register receivers if necessary
        if (audioReceiver == null)
        {
            IntentFilter audioFilter = new IntentFilter("com.weldenia.fayrouz2016.broadcast.STATE_CHANGED");

            audioFilter.addAction("com.weldenia.fayrouz2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.weldenia.fayrouz2016.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.weldenia.fayrouz2016.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.weldenia.fayrouz2016.broadcast.ERROR");
            // An intent with no categories still matches a filter that lists CATEGORY_DEFAULT.
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new Audio94134$AudioServiceReceiver(this);
            
            if (audioReceiver != null)
            {
                registerReceiver(audioReceiver, audioFilter);
            }
        }
        
        if (ringtoneReceiver == null)
        {
            IntentFilter ringtoneFilter =
                    new IntentFilter("com.weldenia.fayrouz2016.SetRingtoneService.RINGTONE_SET");

            ringtoneFilter.addAction("com.weldenia.fayrouz2016.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            
            ringtoneReceiver = new Audio94134$SetRingtoneReceiver(this);
            
            if (ringtoneReceiver != null)
            {
                registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistManagerReceiver == null)
        {
            IntentFilter playlistManagerFilter = new IntentFilter(
                    "com.weldenia.fayrouz2016.Audio94134.PlaylistManager.broadcast.PLAYLIST_LOADED");

            playlistManagerFilter.addAction(
                    "com.weldenia.fayrouz2016.Audio94134.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction(
                    "com.weldenia.fayrouz2016.Audio94134.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction(
                    "com.weldenia.fayrouz2016.Audio94134.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction(
                    "com.weldenia.fayrouz2016.Audio94134.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Audio94134$PlaylistManagerReceiver(this);
            
            if (playlistManagerReceiver != null)
            {
                registerReceiver(playlistManagerReceiver, playlistManagerFilter);
            }
        }

        // Runs even before the bind completes; without a service it only disables the bar.
        bindSeekBar();
    }

    /**
     * Undoes onStart. It saves an expandable playlist unless the manager is already saving or
     * expanding, cancels the metadata task, unbinds, unregisters the receivers, clears the cached
     * views and stops the spinner and indicator.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        if (playlistExpandable && !Audio94134_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }

        if (metadataTask != null)
        {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        // Also unbinds when a bind was only requested, matching the bindService call from onStart
        // or playTrack.
        if (serviceBound || bindRequested)
        {
            unbindService(playbackConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioReceiver != null)
        {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        
        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Cleared so the next setTrackTitle and bindSeekBar look them up again in the current
        // layout.
        trackTitleView = null;
        seekBar = null;

        hideProgress();
        
        if (progressIndicator != null)
        {
            progressIndicator.stop();
        }
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService service = audioService;
    }

    // A fixed flag the service connection and the progress runnable query.
    static boolean refreshUi()
    {
        return true;
    }

    // The auto-start value the service connection hands to the service: off, as before every
    // command this screen sends.
    static boolean getCurrentTrackIndex()
    {
        return false;
    }

    // Once the service is bound, the indicators show the stored shuffle and repeat modes.
    static void updateControls(Audio94134 activity)
    {
        activity.updateShuffleIndicator(activity.getShuffleMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    // The cache service went away, so the task that syncs the rows with it stops.
    static void clearCacheState(Audio94134 activity)
    {
        if (activity.metadataTask != null)
        {
            activity.metadataTask.cancel(true);
            activity.metadataTask = null;
        }
    }
}
