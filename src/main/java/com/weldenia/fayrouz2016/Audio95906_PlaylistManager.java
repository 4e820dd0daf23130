package com.weldenia.fayrouz2016;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio95906_PlaylistManager extends IntentService
{
    /* private constants */
    private static final String APP_PREFS_NAME =
            "com.weldenia.fayrouz2016.Audio95906.PlaylistManager";
    private static final String DEFAULT_ACTION =
            APP_PREFS_NAME + ".action";
    private static final String DEFAULT_BROADCAST =
            APP_PREFS_NAME + ".broadcast";
    private static final String DEFAULT_EXTRA =
            "com.weldenia.fayrouz2016.PlaylistManager.extra";

    /* constants */
    /**
     * Preference key used to store the current status of the
     * Audio95906_PlaylistManager instance.
     */
    public static final String PREF_STATUS = "STATUS";
    /**
     * Action applicable to an intent in order to cancel any playlist-related
     * operation currently in progress.
     */
    public static final String ACTION_CANCEL = DEFAULT_ACTION + ".CANCEL";
    /**
     * Action applicable to an intent in order to expand the current playlist
     * and optionally save the expanded playlist to a file.
     */
    public static final String ACTION_EXPAND = DEFAULT_ACTION + ".EXPAND";
    /**
     * Action applicable to an intent in order to load a playlist (either a URLs-only
     * playlist or a full playlist) from a file.
     */
    public static final String ACTION_LOAD = DEFAULT_ACTION + ".LOAD";
    /**
     * Action applicable to an intent in order to save the current playlist to a file.
     */
    public static final String ACTION_SAVE = DEFAULT_ACTION + ".SAVE";
    /**
     * Broadcast action fired by this IntentService after expanding the current playlist.
     */
    public static final String PLAYLIST_EXPANDED = DEFAULT_BROADCAST +
            ".PLAYLIST_EXPANDED";
    /**
     * Broadcast action fired by this IntentService when an operation fails or is cancelled.
     */
    public static final String ERROR = DEFAULT_BROADCAST + ".ERROR";
    /**
     * Broadcast action fired by this IntentService after loading a playlist from a file.
     */
    public static final String PLAYLIST_LOADED = DEFAULT_BROADCAST + ".PLAYLIST_LOADED";
    /**
     * Broadcast action fired by this IntentService when a playlist is *not* loaded from
     * a file. The current status is also indicated.
     */
    public static final String PLAYLIST_NOT_LOADED = DEFAULT_BROADCAST + ".PLAYLIST_NOT_LOADED";
    /**
     * Broadcast action fired by this IntentService after saving a playlist to a file.
     */
    public static final String PLAYLIST_SAVED = DEFAULT_BROADCAST + ".PLAYLIST_SAVED";
    /**
     * Extra used in conjunction with broadcast actions and thematic intent actions.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = DEFAULT_EXTRA +
            ".MAX_AGE_MILLISECS";
    public static final String EXTRA_FILENAME = DEFAULT_EXTRA + ".FILENAME";
    public static final String EXTRA_STATUS = DEFAULT_EXTRA + ".STATUS";
    public static final String EXTRA_PLAYLIST_ID = DEFAULT_EXTRA + ".PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID = DEFAULT_EXTRA + ".FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = DEFAULT_EXTRA + ".TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = DEFAULT_EXTRA + ".DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = DEFAULT_EXTRA + ".TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = DEFAULT_EXTRA +
            ".SAVE_AFTER_EXPANDING";

    /* current playlist (shared among activities via static methods) */
    private static Playlist currentPlaylist;

    /* Current status of this IntentService instance via the most recently completed
       operations */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /* This flag is set to true by onStartCommand(Intent, int, int) when it finds an Intent's
       action equal to ACTION_CANCEL; the save playlist operation does not check it */
    private volatile boolean cancelled;

    /**
     * Currently running playlist file handler used by loading and saving operations.
     */
    private volatile PlaylistFile playlistFile;
    /**
     * Currently running playlist expander.
     */
    private volatile PlaylistExpander expander;

    /**
     * Creates an PlaylistManager instance.
     */
    public Audio95906_PlaylistManager()
    {
        // IntentService uses this name for its worker thread.
        super(Audio95906_PlaylistManager.class.getSimpleName());
    }


    /* static methods */

    /**
     * Gets the current playlist.
     */
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Sets the current playlist.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * Tells whether this IntentService is in a PlaylistStatus.EXPANDING state.
     */
    @SuppressWarnings("unused")
    static boolean isExpanding(ContextWrapper context)
    {
        // This reads the persisted value, so it can be called without a running instance. The
        // stored status also outlives the service.
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Tells whether this IntentService is in a PlaylistStatus.LOADING or a
     * PlaylistStatus.EXPANDING state.
     */
    @SuppressWarnings("unused")
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Tells whether this IntentService is in a PlaylistStatus.SAVING or a
     * PlaylistStatus.EXPANDING state.
     */
    @SuppressWarnings("unused")
    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Gets the stored status of this IntentService.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        /* initialize the return value */
        PlaylistStatus ret = PlaylistStatus.UNKNOWN;

        /* gets hold to application preferences */
        SharedPreferences prefs =
                context.getSharedPreferences(APP_PREFS_NAME,
                        Context.MODE_PRIVATE);
        // Only setStatus writes this key, and it writes enum names, so valueOf finds a match. An
        // absent key yields UNKNOWN.
        if (prefs != null && prefs.contains(PREF_STATUS))
            ret = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        return ret;
    }


    /* non-static methods */

    /* >>> BEGIN :: Playlist operations */

    /**
     * Loads the playlist (either a URLs-only playlist or a full playlist) from the given file
     * name. When maxAgeMilliSecs is positive, older playlists are marked stale and not returned.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs)
    {
        /* initialize the return value */
        Playlist ret = null;

        /* initialize the playlist file handler */
        playlistFile = new PlaylistFile();
        if (playlistFile != null)
        {
            try
            {
                /* capture load time */
                long loadTime = System.currentTimeMillis();
                playlistFile.load(this, filename);

                /* when cancelled or failed... */
                if (playlistFile.isCancelled() || playlistFile.hasFailed())
                    return ret;

                // loadTime is taken before the read, so the time spent reading does not add to the
                // playlist's age.
                long playlistAgeMilliSecs = loadTime - playlistFile.timestamp;
                // A zero or negative maximum age turns the staleness check off. For example, with
                // loadTime 100000 and a file timestamp of 40000 the age is 60000, which is fresh
                // under the one-day default of 86400000. A timestamp later than loadTime gives a
                // negative age and counts as stale.
                if (maxAgeMilliSecs > 0
                        && (playlistAgeMilliSecs < 0 /* timestamp in the future */
                        || playlistAgeMilliSecs > maxAgeMilliSecs) /* playlist too old */)
                    setStatus(PlaylistStatus.STALE);
                else
                {
                    ret = playlistFile.toPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            }
            catch (FileNotFoundException e)
            {
                // FileNotFoundException is an IOException, so it has to be caught first to get its
                // own NOT_FOUND status.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return ret;
    }

    /**
     * Saves a playlist to the file system.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        /* parameters check */
        if (playlist == null || filename == null || "".equals(filename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            // The filename may be null or empty here. broadcastError leaves out extras that are
            // null.
            broadcastError(filename, null);
        }
        else
        {
            // This is set again here because after an expand the status is EXPANDED. onDestroy
            // relies on SAVING to leave an active write alone.
            setStatus(PlaylistStatus.SAVING);

            playlistFile = new PlaylistFile(playlist);
            if (playlistFile == null)
                return;

            // The error is broadcast after the try, so a failure anywhere in writing or
            // broadcasting gives a single ERROR_SAVING.
            boolean broadcastError = false;
            try
            {
                /* save the playlist to disk */
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                /* broadcast the saved playlist's file name */
                Intent intent = new Intent();
                // PLAYLIST_SAVED is sent only after write returns without throwing.
                intent.setAction(PLAYLIST_SAVED);
                // CATEGORY_DEFAULT is added so that receivers whose filters declare the default
                // category match.
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(intent);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                broadcastError = true;
            }

            if (broadcastError)
            {
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /* <<< END :: Playlist operations */

    /**
     * Sets a status for this IntentService and stores it in shared preferences.
     */
    private void setStatus(PlaylistStatus status)
    {
        // The in-memory field is set first, so broadcastError reports the new status. commit
        // writes synchronously, so readStoredStatus sees the value once this returns.
        this.status = status;

        /* gets hold to application preferences */
        SharedPreferences prefs = getSharedPreferences(APP_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString(PREF_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts an error along with the affected URLs-only playlist file name or the affected full
     * playlist identifier.
     */
    private void broadcastError(String filename, String playlistId)
    {
        /* notify the current status */
        Intent intent = new Intent();
        intent.setAction(ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Callers set the status before calling, so receivers learn why the operation failed or
        // was cancelled.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(intent);
    }


    /* service stuff */

    /**
     * Handles intents as appropriate and optionally broadcasts the result of the operation.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        /* consistence check */
        if (intent == null)
            return;

        String action = intent.getAction();
        if (ACTION_LOAD.equals(action))
        {
            /* sets current status */
            setStatus(PlaylistStatus.LOADING);
            /* gets extras */
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // With no extra, a playlist older than one day is treated as stale.
            long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                    DateUtils.DAY_IN_MILLIS);
            if (filename == null || "".equals(filename))
            {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            }
            else
            {
                /* load the playlist from disk */
                Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
                // Cancellation is checked before the null test. loadPlaylist also returns null
                // when cancelled, and without this order a cancelled load would be broadcast as
                // PLAYLIST_NOT_LOADED.
                if (cancelled || (playlistFile != null && playlistFile.isCancelled()) ||
                        (expander != null && expander.isCancelled()))
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
                else if (playlist != null)
                {
                    /* broadcast that the playlist has been loaded */
                    if (playlist != null)
                    {
                        Intent broadcast = new Intent();
                        broadcast.setAction(PLAYLIST_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The shared playlist is replaced before the broadcast, so receivers
                        // calling getCurrentPlaylist see the loaded one.
                        currentPlaylist = playlist;
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcast);
                    }
                }
                else
                {
                    /* broadcast that no playlist has been loaded, along with the status */
                    Intent broadcast = new Intent();
                    broadcast.setAction(PLAYLIST_NOT_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status is whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
                    // It is still LOADING when the handler reported failure without throwing.
                    broadcast.putExtra(EXTRA_STATUS, status.name());
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcast);
                }
            }
        }
        else if (ACTION_SAVE.equals(action))
        {
            /* sets current status */
            setStatus(PlaylistStatus.SAVING);
            /* gets extras */
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            /* saves the playlist to disk */
            savePlaylist(currentPlaylist, filename);
        }
        else if (ACTION_EXPAND.equals(action))
        {
            /* sets current status */
            setStatus(PlaylistStatus.EXPANDING);

            /* gets current playlist */
            Playlist playlist = currentPlaylist;

            if (playlist != null)
            {
                // The id is taken before expansion so that every error broadcast below can name
                // the playlist.
                String playlistId = playlist.getId();

                /* gets extras */
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                boolean saveAfterExpanding = false;
                // A null filename passes this test, so saving can still be requested. savePlaylist
                // then rejects the null name with ERROR_SAVING.
                if (!"".equals(filename))
                    saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                            saveAfterExpanding);

                /* expand the current playlist */
                Playlist expandedPlaylist = null;
                if (cancelled)
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    // No expander is created once cancelled, so expandedPlaylist stays null.
                    broadcastError(null, playlist.getId());
                    return;
                }
                else
                {
                    Resources res = getResources();
                    if (res != null)
                    {
                        expander = new PlaylistExpander(playlist.getId(),
                                playlist.getTitle());

                        if (expander != null)
                        {
                            /* gets string arrays from resources */
                            String[] media = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] desc = res.getStringArray(descsResId);
                            String[] trackTypes = res.getStringArray(trackTypesResId);
                            {
                                expandedPlaylist = expander.withTitle(playlist.getTitle()).withDescription(
                                        playlist.getDescription()).withTimestamp(
                                        playlist.getTimestamp()).addTracks(
                                        media, titles, desc, trackTypes).build();
                            }
                        }
                    }
                }

                // The expander's cancelled state wins over a built result, so a playlist finished
                // after a cancel is dropped and not published.
                if (expander != null && expander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                }
                else if (expandedPlaylist != null)
                {
                    setStatus(PlaylistStatus.EXPANDED);
                    /* broadcast the expanded playlist's identifier */
                    if (expandedPlaylist != null)
                    {
                        Intent broadcast = new Intent();
                        broadcast.setAction(PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The shared playlist is replaced before the broadcast, so receivers see
                        // the expanded playlist under the broadcast id.
                        currentPlaylist = expandedPlaylist;
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                        sendBroadcast(broadcast);
                    }

                    /* when successfully expanded and additionally requiring to
                       save it:
                       save the expanded playlist to disk */
                    if (saveAfterExpanding)
                        savePlaylist(expandedPlaylist, filename);
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
            else
            {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        }
    }

    /**
     * Handles some actions on behalf of a started service; on ACTION_CANCEL it:
     * <ul>
     * <li>marks any playlist file handler currently existing as cancelled;</li>
     * <li>cancels any playlist expander currently existing;</li>
     * <li>stops this IntentService.</li>
     * </ul>
     */

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            // This runs on the main thread while onHandleIntent works through its queue on the
            // worker thread, so a cancel is seen here at once rather than after the current
            // operation. The intent is still passed to super below and queued, where
            // onHandleIntent matches no action and ignores it.
            if (ACTION_CANCEL.equals(action))
            {
                // Nothing shown ever sets this back to false, so it stays set for every intent
                // this instance still handles.
                cancelled = true;
                if (playlistFile != null)
                    playlistFile.state = TaskState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                /* stops the service */
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Performs several creation duties.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    /**
     * Cleans up any resources this IntentService class uses.
     */
    @Override
    public void onDestroy()
    {
        /*  Cancels either the playlist file
            handler or the playlist expander currently existing */
        if (status != PlaylistStatus.SAVING)
        {
            // Only a handler that has not finished is marked, so a completed load keeps its state.
            if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning()))
                playlistFile.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    }
}
