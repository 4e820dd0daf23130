/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * keeps the result in a process-wide static playlist and reports each outcome by broadcast. LOAD
 * reads a PlaylistFile and accepts it only when its timestamp is within a maximum age; EXPAND
 * builds a new playlist from the current one plus four string-array resources; SAVE writes the
 * current playlist to a file. LOAD, EXPAND and SAVE each record a PlaylistStatus in private
 * SharedPreferences, read by the static helpers. A CANCEL intent is caught on the main thread in
 * onStartCommand, which marks running tasks cancelled and stops the service; onDestroy cancels
 * remaining work but lets a save finish.
 */
package com.weldenia.fayrouz2016;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The static playlist is shared by every instance and by callers of getCurrentPlaylist and
 * setCurrentPlaylist. The instance fields are volatile because onStartCommand and onDestroy touch
 * them on the main thread while onHandleIntent runs on the worker thread.
 */
public class Audio95641_PlaylistManager extends IntentService {


    // The current playlist
    private static Playlist currentPlaylist;

    // The current status
    private volatile PlaylistStatus status;

    // Reads and writes the current playlist file
    private volatile PlaylistFile storage;

    // Expands the current playlist
    private volatile PlaylistExpander expander;

    /**
     * Set only in onStartCommand and never cleared, so after a CANCEL every later request on this
     * instance sees it.
     */
    private volatile boolean cancelled;

    public Audio95641_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio95641_PlaylistManager");

        // Only the in-memory status starts as UNKNOWN; the preferences keep whatever was last
        // written, possibly by an earlier instance, until writeStatus runs.
        status = PlaylistStatus.UNKNOWN;
    }


    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }


    /**
     * Reads the status written by writeStatus, which must use the same preferences name and key. A
     * missing key gives UNKNOWN; a stored name that is no PlaylistStatus constant makes valueOf
     * throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus s = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences("com.weldenia.fayrouz2016.Audio95641.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs !=null && prefs.contains("STATUS")) {
            s = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return s;
    }


    /**
     * These helpers test the persisted status: after writeStatus(EXPANDING) all three return true,
     * after writeStatus(LOADING) only isLoadingOrExpanding does.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus s = readStatus(context);

        return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
    }


    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus s = readStatus(context);

        return s == PlaylistStatus.EXPANDING;
    }


    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus s = readStatus(context);

        return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is left running so the file is completely written; in any other
        // status a pending or running load is marked cancelled.
        if (status != PlaylistStatus.SAVING) {
            // Don't cancel a file save task
            if (storage != null && (storage.isPending() || storage.isRunning())) {
                storage.state = TaskState.CANCELLED;
            }
        }

        // The expander is cancelled whatever the status is.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a CANCEL reaches running tasks
        // even while the worker is busy.
        if (intent!=null) {
            String action = intent.getAction();
            if ("com.weldenia.fayrouz2016.Audio95641.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;

                if (storage != null) {
                    storage.state = TaskState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                stopSelf();
            }
        }

        // The superclass still queues the CANCEL intent, and onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.weldenia.fayrouz2016.Audio95641.PlaylistManager.action.LOAD".equals(action)) {
                // Written first so isLoadingOrExpanding is true for the whole load.
                writeStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME");
                // Default is 1000*60*60*24 = 86,400,000 ms, one day.
                final long maxAgeMillis = intent.getLongExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000*60*60*24);

                // A null or empty name gives ERROR_LOADING; broadcastError omits FILENAME when it
                // is null.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                    // Any of the flag, a cancelled storage task or a cancelled expander counts as
                    // a cancel; the expander may be left from an earlier EXPAND.
                    if (!cancelled && (storage == null || !storage.isCancelled()) && (expander==null || !expander.isCancelled())) {
                        // Status stays FRESH from loadPlaylist; currentPlaylist is set before
                        // broadcasting so receivers reading getCurrentPlaylist get this playlist.
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcastLoadedIntent = new Intent();
                                broadcastLoadedIntent.setAction("com.weldenia.fayrouz2016.Audio95641.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // Remember this playlist
                                currentPlaylist = playlist;

                                broadcastLoadedIntent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(broadcastLoadedIntent);
                            }
                        }
                        else {
                            // STATUS carries what loadPlaylist wrote, such as STALE or NOT_FOUND,
                            // so receivers can tell why nothing was loaded.
                            Intent broadcastNotLoadedIntent = new Intent();
                            broadcastNotLoadedIntent.setAction("com.weldenia.fayrouz2016.Audio95641.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            broadcastNotLoadedIntent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.STATUS", status.name());
                            broadcastNotLoadedIntent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastNotLoadedIntent);
                        }
                    }
                    else {
                        // Written before broadcastError, which reads the status field for its
                        // STATUS extra.
                        writeStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
                else {
                    writeStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if ("com.weldenia.fayrouz2016.Audio95641.PlaylistManager.action.EXPAND".equals(action)) {
                writeStatus(PlaylistStatus.EXPANDING);

                Playlist expanded = null;
                // Read once into a local so a concurrent setCurrentPlaylist cannot change the
                // playlist being expanded.
                final Playlist playlist = currentPlaylist;
                String expandedID = null;

                if (playlist != null) {
                    expandedID = playlist.getId();

                    // All four array resource IDs are required; a missing extra reads as 0, which
                    // is not a valid resource ID.
                    final int filesRes = intent.getIntExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesRes = intent.getIntExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descrRes = intent.getIntExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesRes = intent.getIntExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME");
                    // A null filename passes the empty-string test, leaving the boolean to decide;
                    // savePlaylist then rejects the null name. Example: SAVE_AFTER_EXPANDING true
                    // without FILENAME gives PLAYLIST_EXPANDED, then ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    if (cancelled) {
                        writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());

                        expanded = null;
                    }
                    else {
                        if (playlist != null) {
                            final Resources res = getResources();
                            if (res != null) {
                                // Kept in the field so a CANCEL or onDestroy can cancel it during
                                // the build.
                                expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());

                                if (expander != null) {
                                    final String[] files = res.getStringArray(filesRes);
                                    final String[] titles = res.getStringArray(titlesRes);
                                    final String[] descriptions = res.getStringArray(descrRes);
                                    final String[] trackTypes = res.getStringArray(trackTypesRes);

                                    // Starts from the current tracks, owner and description,
                                    // appends the tracks described by the four resource arrays,
                                    // then builds the expanded playlist.
                                    expanded = expander.withTracks(playlist.getTracks())
                                                    .setOwner(playlist.getOwner())
                                                    .withDescription(playlist.getDescription())
                                                    .addTracks(files, titles, descriptions, trackTypes)
                                                    .build();
                                }
                            }
                        }
                    }

                    // The status can only be CANCELLED_EXPANDING here if the early-cancel branch
                    // wrote it, because this request began with EXPANDING and onStartCommand never
                    // writes status. That stops a second report and skips the expander test, whose
                    // field may hold an expander from an earlier request.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported as CANCELLED_EXPANDING above
                    }
                    else if (expander != null && expander.isCancelled()) {
                        writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, expandedID);
                    }
                    else if (expanded != null) {
                        // EXPANDED is written and currentPlaylist replaced before receivers get
                        // the new playlist ID.
                        writeStatus(PlaylistStatus.EXPANDED);

                        if (expanded != null) {
                            Intent broadcastExpandedIntent = new Intent();
                            broadcastExpandedIntent.setAction("com.weldenia.fayrouz2016.Audio95641.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Remember this playlist
                            currentPlaylist = expanded;

                            broadcastExpandedIntent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
                            sendBroadcast(broadcastExpandedIntent);
                        }

                        // Runs after the broadcast on the same worker thread, replacing EXPANDED
                        // with SAVING and then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expanded, filename);
                        }
                    }
                    else {
                        // Reached when the build gave null or resources were unavailable, with no
                        // cancel.
                        writeStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, expandedID);
                    }
                }
                else {
                    // With no current playlist expandedID is null, so only STATUS is broadcast.
                    writeStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, expandedID);
                }
            }
            else if ("com.weldenia.fayrouz2016.Audio95641.PlaylistManager.action.SAVE".equals(action)) {
                // SAVING is written even if savePlaylist then rejects its input.
                writeStatus(PlaylistStatus.SAVING);

                final String filename = intent.getStringExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME");
                // Saves whatever currentPlaylist holds; null leads to ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            }
            else if ("com.weldenia.fayrouz2016.Audio95641.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }


    /**
     * Returns a playlist only when the file loads and is young enough; otherwise null, with the
     * status saying why.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;

        // Held in the field so a CANCEL can mark it cancelled mid-load.
        storage = new PlaylistFile();
        if (storage != null) {
            try {
                // Sampled before loading, so reading time does not add to the playlist's age.
                final long currentMillis = System.currentTimeMillis();
                storage.load(this, filename);

                // Tested after load because onStartCommand may set storage.state to CANCELLED from
                // the main thread while it reads.
                if (!storage.isCancelled() && !storage.hasFailed()) {
                    final long playlistMillis = storage.timestamp;
                    final long lastAgeMillis = currentMillis - playlistMillis;

                    // maxAgeMillis of zero or less accepts any age. Example with the default: a
                    // timestamp 3,600,000 ms before the start gives that age, under 86,400,000, so
                    // FRESH; a timestamp later than the start gives a negative age, so STALE.
                    if (maxAgeMillis <= 0 || ((lastAgeMillis >= 0) && (lastAgeMillis <= maxAgeMillis))) {
                        playlist = storage.toPlaylist(this);

                        writeStatus(PlaylistStatus.FRESH);
                    }
                    else {
                        writeStatus(PlaylistStatus.STALE);
                    }
                }
                else {
                    writeStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // Caught ahead of IOException, its superclass, so a missing file reports
                // NOT_FOUND.
                writeStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                writeStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }


    /**
     * Checks the input, writes through a new PlaylistFile, then broadcasts PLAYLIST_SAVED or
     * reports ERROR_SAVING through broadcastError.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean saved = false;

        if (playlist != null && filename!=null && !"".equals(filename)) {
            writeStatus(PlaylistStatus.SAVING);

            // With the status at SAVING, onDestroy leaves this storage task alone.
            storage = new PlaylistFile(playlist);
            if (storage != null) {
                try {
                    storage.save(this, filename);
                    // Reached only when save returns without an exception.
                    saved = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (saved) {
            writeStatus(PlaylistStatus.SAVED);

            Intent broadcastSavedIntent = new Intent();
            broadcastSavedIntent.setAction("com.weldenia.fayrouz2016.Audio95641.PlaylistManager.broadcast.PLAYLIST_SAVED");
            broadcastSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);

            broadcastSavedIntent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(broadcastSavedIntent);
        }
        else {
            // Covers a null playlist, a null or empty filename and an IOException from the write.
            writeStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }


    /**
     * STATUS is read from the status field, so callers write the status first; FILENAME and
     * PLAYLIST_ID are added only when non-null.
     */
    private void broadcastError(String filename, String playlistID) {
        Intent broadcastError = new Intent();
        broadcastError.setAction("com.weldenia.fayrouz2016.Audio95641.PlaylistManager.broadcast.ERROR");
        broadcastError.addCategory(Intent.CATEGORY_DEFAULT);

        broadcastError.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcastError.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", filename);
        }

        if (playlistID != null) {
            broadcastError.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        }

        sendBroadcast(broadcastError);
    }


    /**
     * Updates the field and persists the name; commit is synchronous, so readStatus in this
     * process sees the value as soon as it returns.
     */
    private void writeStatus(PlaylistStatus s) {
        status = s;

        SharedPreferences prefs = getSharedPreferences("com.weldenia.fayrouz2016.Audio95641.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor e = prefs.edit();
            if (e != null) {
                e.putString("STATUS", s.name());
                e.commit();
            }
        }
    }


    /**
     * Installs a playlist for later EXPAND or SAVE requests without a LOAD; an expansion already
     * running uses its own local copy.
     */
    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }
}
