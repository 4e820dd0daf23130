/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome by broadcast. A LOAD reads a playlist file, rejects it when too old, and
 * publishes it in the static currentPlaylist. An EXPAND builds a new playlist from currentPlaylist
 * plus tracks from four string-array resources and may then save it, while a SAVE writes
 * currentPlaylist to a file. Each step records a PlaylistStatus both in a field and in a private
 * preferences file, so other components can poll it through the static helpers. A CANCEL intent is
 * acted on in onStartCommand, before queueing, so it can reach work already in progress.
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
 * An IntentService subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio95539_PlaylistManager extends IntentService {

    /**
     * Written by the worker thread and read by onDestroy on the main thread, hence volatile;
     * broadcastError reports whatever this holds, so setStatus must run before it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL in onStartCommand and not cleared anywhere in this class, so once set,
     * each later LOAD or EXPAND handled by this instance reports a cancellation.
     */
    private volatile boolean cancelled;
    /**
     * The file task of the latest load or save, replaced on each call and kept so onStartCommand
     * and onDestroy can mark it cancelled from the main thread.
     */
    private volatile PlaylistFile playlistFile;
    /**
     * The builder of the latest expansion, kept for the same reason so cancellation from the main
     * thread can reach it.
     */
    private volatile PlaylistExpander expander;

    /**
     * Static, so it outlives any one service instance and is shared with every caller of
     * getCurrentPlaylist and setCurrentPlaylist in the process; this class replaces it only after
     * a successful LOAD or EXPAND.
     */
    private static Playlist currentPlaylist;

    public Audio95539_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio95539_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    private Playlist loadPlaylist(String aPlaylistFileName, long maxAgeMillisecs) {
        // Load the given playlist file. If loaded successfully, returns the playlist. If the
        // given playlist file is older than maxAgeMillisecs, don't load it and instead
        // return null and set status to PlaylistStatus.STALE. If the file is missing, returns
        // null and sets status to PlaylistStatus.NOT_FOUND; on any other read error, returns
        // null and sets status to PlaylistStatus.ERROR_LOADING.
        // Note: a new playlistFile object is created on every call.

        Playlist newPlaylist = null;

        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // Captured before load so the time spent reading is not counted as file age.
                long now = System.currentTimeMillis();
                playlistFile.load(this, aPlaylistFileName);
                // If the file reports failure without throwing, status becomes ERROR_LOADING and
                // null is returned.
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    // load only if not cancelled or failed loading
                    long millisecs = now - playlistFile.timestamp;
                    // With the default 86,400,000 ms and a file stamped 25 hours ago, millisecs is
                    // 90,000,000, so the file is STALE; a stamp in the future gives a negative age
                    // and is STALE too.
                    if (maxAgeMillisecs > 0 &&  // ignore lastModifiedDate if maxAgeMillisecs <= 0
                            (millisecs < 0 || millisecs > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        newPlaylist = playlistFile.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistFile.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                // FileNotFoundException is an IOException, so it must be caught first to tell a
                // missing file from other read errors.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        // A file that reports cancelled but not failed leaves status at LOADING and returns null;
        // onHandleIntent then sees isCancelled and reports CANCELLED_LOADING.
        return newPlaylist;
    }

    /**
     * Reads what setStatus last persisted from any instance, so it works without a running
     * service; it returns UNKNOWN when nothing has been written, and the value remains after the
     * service stops.
     */
    static PlaylistStatus readStatus(ContextWrapper aContextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences = aContextWrapper.getSharedPreferences(
                "com.weldenia.fayrouz2016.Audio95539.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS"))
            status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

        return status;
    }

    /**
     * Installs the playlist that later EXPAND and SAVE requests act on.
     */
    static void setCurrentPlaylist(Playlist aPlaylist) { currentPlaylist = aPlaylist; }

    /**
     * Success returns early after SAVED and PLAYLIST_SAVED; a null playlist, a null or empty name,
     * and an IOException all fall through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new PlaylistFile(playlist);
            if (playlistFile == null)
                return;

            try {
                playlistFile.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.weldenia.fayrouz2016.Audio95539.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", fileName);
                sendBroadcast(broadcastIntent);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * commit writes synchronously, so a readStatus call made right after this sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences preferences = getSharedPreferences(
                "com.weldenia.fayrouz2016.Audio95539.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra is the current field value; the file name and playlist id extras are added
     * only when non-null, so receivers must treat them as optional.
     */
    private void broadcastError(String aPlaylistFileName, String aPlaylistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.weldenia.fayrouz2016.Audio95539.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.STATUS", status.name());
        if (aPlaylistFileName != null)
            broadcastIntent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", aPlaylistFileName);
        if (aPlaylistId != null)
            broadcastIntent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.PLAYLIST_ID", aPlaylistId);
        sendBroadcast(broadcastIntent);
    }

    /**
     * These helpers re-read the persisted status on every call rather than using the field.
     */
    static boolean isExpanding(ContextWrapper aContextWrapper) {
        return readStatus(aContextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper aContextWrapper) {
        PlaylistStatus status = readStatus(aContextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper aContextWrapper) {
        PlaylistStatus status = readStatus(aContextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While saving, the file task is left alone so a save in progress is not marked cancelled
        // by destruction.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning()))
                playlistFile.state = TaskState.CANCELLED;
        }

        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    }

    /**
     * Runs on the worker thread one intent at a time, so LOAD, EXPAND and SAVE never overlap
     * within one instance.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.weldenia.fayrouz2016.Audio95539.PlaylistManager.action.LOAD".equals(action)) {
                String fileName;
                setStatus(PlaylistStatus.LOADING);
                fileName = intent.getStringExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME");
                // 24*60*60*1000 is 86,400,000, which fits in an int before widening to long.
                long millisecs = intent.getLongExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        24*60*60*1000); // 24 hours default
                if (fileName != null && !"".equals(fileName)) {
                    Playlist newPlaylist = loadPlaylist(fileName, millisecs);
                    // Cancellation is checked before the result, so a playlist loaded just before
                    // a CANCEL is discarded and currentPlaylist keeps its old value.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (newPlaylist != null) {
                        if (newPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.weldenia.fayrouz2016.Audio95539.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast goes out, so receivers calling
                            // getCurrentPlaylist see the new playlist.
                            currentPlaylist = newPlaylist;
                            broadcastIntent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.weldenia.fayrouz2016.Audio95539.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries whatever status loadPlaylist left: STALE, NOT_FOUND,
                        // or ERROR_LOADING.
                        broadcastIntent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", fileName);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    // A null or empty name ends here; broadcastError omits FILENAME for null but
                    // sends an empty name as given.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else if ("com.weldenia.fayrouz2016.Audio95539.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                String fileName;
                // Read once so the whole expansion works on one playlist even if
                // setCurrentPlaylist is called meanwhile.
                Playlist sourcePlaylist = currentPlaylist;
                if (sourcePlaylist != null) {
                    String currentPlaylistId = sourcePlaylist.getId();
                    Playlist newPlaylist = null;
                    int titlesResId, descriptionsResId, trackTypesResId, filesResId;
                    // Absent ids read as 0; all four must name string-array resources, since
                    // Resources.getStringArray throws Resources.NotFoundException for an id it
                    // cannot find.
                    filesResId = intent.getIntExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILES_RES_ID", 0);
                    titlesResId = intent.getIntExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.TITLES_RES_ID", 0);
                    descriptionsResId = intent.getIntExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    trackTypesResId = intent.getIntExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    fileName = intent.getStringExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpanding = false;
                    // A null name passes this test, leaving the flag to the extra; savePlaylist
                    // then ends in ERROR_SAVING for it.
                    if (!"".equals(fileName))
                        saveAfterExpanding = intent.getBooleanExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // After this branch the result checks below are skipped.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.getId());
                    } else {
                        if (sourcePlaylist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                expander = new PlaylistExpander(sourcePlaylist.getId(),
                                        sourcePlaylist.getTitle());
                                if (expander != null) {
                                    String[] fileNames = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    // The expander starts from the source id and title, copies its
                                    // tracks, title, timestamp and owner, then adds tracks built
                                    // from the four arrays.
                                    newPlaylist = expander.withTracks(sourcePlaylist.getTracks())
                                            .withTitle(sourcePlaylist.getTitle())
                                            .withTimestamp(sourcePlaylist.getTimestamp())
                                            .setOwner(sourcePlaylist.getOwner())
                                            .addTracks(fileNames, titles, descriptions, trackTypes)
                                            .build();
                                }
                            }
                        }
                    }
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // The cancellation has already been reported above.
                    } else if (expander != null && expander.isCancelled()) {
                        // A cancel that reached the expander while build ran is reported here,
                        // even if a playlist was built.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    } else if (newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (newPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.weldenia.fayrouz2016.Audio95539.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = newPlaylist;
                            broadcastIntent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // Runs after PLAYLIST_EXPANDED, so on success receivers get EXPANDED then
                        // PLAYLIST_SAVED, and status ends at SAVED or ERROR_SAVING.
                        if (saveAfterExpanding)
                            savePlaylist(newPlaylist, fileName);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                } else {
                    // With no current playlist there is no id to report, so both optional extras
                    // are left out.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.weldenia.fayrouz2016.Audio95539.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets SAVING again; a null currentPlaylist or a missing name ends in
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME"));
            } else if ("com.weldenia.fayrouz2016.Audio95539.PlaylistManager.action.CANCEL".equals(action)) {
                // do nothing
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before super queues it, so a CANCEL reaches
     * work already running on the worker thread; the queued CANCEL then does nothing in
     * onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null && "com.weldenia.fayrouz2016.Audio95539.PlaylistManager.action.CANCEL".equals(intent.getAction())) {

            // Marking the file task and cancelling the expander let a running load or expansion
            // stop early, while the flag covers requests handled later by this instance.
            cancelled = true;
            if (playlistFile != null)
                playlistFile.state = TaskState.CANCELLED;

            if (expander != null)
                expander.cancel();

            // Once the service stops, onDestroy repeats the cancellation for any task still
            // pending or running.
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
