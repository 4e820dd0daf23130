/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread, with
 * the intent's action choosing the job, and reports each outcome by broadcast. A load reads a
 * stored playlist file and rejects it when it is older than a maximum age. On success it publishes
 * the playlist as the static current playlist. An expand builds a new playlist from the current
 * one plus tracks from four string-array resources, and can go on to save it; a save writes the
 * current playlist to a named file. Each step's status is kept in a field and in private shared
 * preferences, so static helpers can query progress from any context without a service instance. A
 * cancel intent is handled as soon as it arrives rather than in queue order: it sets a flag, marks
 * the running file or expander task cancelled and stops the service.
 */
package com.weldenia.fayrouz2016;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio94121_PlaylistManager extends IntentService {
    /**
     * Action strings choose the job in onHandleIntent; ACTION_CANCEL is instead acted on in
     * onStartCommand as soon as it is delivered.
     */
    public static final String ACTION_LOAD = "com.weldenia.fayrouz2016.Audio94121.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.weldenia.fayrouz2016.Audio94121.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.weldenia.fayrouz2016.Audio94121.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.weldenia.fayrouz2016.Audio94121.PlaylistManager.action.CANCEL";

    /**
     * Outcome broadcasts are sent with sendBroadcast and CATEGORY_DEFAULT. LOADED and SAVED carry
     * EXTRA_FILENAME, EXPANDED carries EXTRA_PLAYLIST_ID, and NOT_LOADED and ERROR carry
     * EXTRA_STATUS.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.weldenia.fayrouz2016.Audio94121.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.weldenia.fayrouz2016.Audio94121.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.weldenia.fayrouz2016.Audio94121.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.weldenia.fayrouz2016.Audio94121.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.weldenia.fayrouz2016.Audio94121.PlaylistManager.broadcast.ERROR";

    public static final String EXTRA_STATUS = "com.weldenia.fayrouz2016.PlaylistManager.extra.STATUS";
    /**
     * A value in milliseconds; zero or a negative value turns off the age check in loadPlaylist.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.weldenia.fayrouz2016.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Ids of string-array resources read by the expand job; each defaults to 0 when absent, so a
     * caller is expected to pass all four.
     */
    public static final String EXTRA_FILES_RES_ID = "com.weldenia.fayrouz2016.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.weldenia.fayrouz2016.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.weldenia.fayrouz2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.weldenia.fayrouz2016.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    public static final String EXTRA_FILENAME = "com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = "com.weldenia.fayrouz2016.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.weldenia.fayrouz2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Preferences file holding the last status under PREF_STATUS; its name includes this class's
     * prefix.
     */
    private static final String PREFS_NAME = "com.weldenia.fayrouz2016.Audio94121.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * Written on the worker thread and read by onDestroy on the main thread, hence volatile;
     * setStatus also copies it into preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The most recent load or save task; onStartCommand and onDestroy mark it cancelled through
     * its state field.
     */
    private volatile PlaylistFile storage;
    private volatile PlaylistExpander expander;
    /**
     * Static, so the playlist is shared by every instance and read or replaced from outside
     * through getCurrentPlaylist and setCurrentPlaylist; load and expand replace it, and save
     * reads it.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Set by a cancel intent and not cleared anywhere in this class.
     */
    private volatile boolean cancelled = false;


    public Audio94121_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio94121_PlaylistManager");
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Returns a playlist only when the file loads, is neither cancelled nor failed, and is young
     * enough; otherwise it returns null and leaves the reason in status for onHandleIntent to
     * broadcast.
     */
    private Playlist loadPlaylist(String filename, long maxAge)
    {
        Playlist playlist = null;

        storage = new PlaylistFile();
        if (storage != null) {
            try {
                // The clock is read before loading, so the time spent reading the file is not
                // counted in the age.
                long now = System.currentTimeMillis();
                storage.load(this, filename);
                if (!storage.isCancelled() && !storage.hasFailed()) {
                    long age = now - storage.timestamp;
                    // Example: with the default limit of 86,400,000 ms, a file stamped 25 hours
                    // earlier has an age of 90,000,000 and is STALE; a timestamp later than now
                    // gives a negative age and is STALE too.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = storage.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (storage.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException ex) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the persisted status, so it works from any context and reflects the last setStatus
     * call of any instance. It returns UNKNOWN when nothing is stored; valueOf throws
     * IllegalArgumentException if the stored text is not a status name.
     */
    static PlaylistStatus readStatus(ContextWrapper cw)
    {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = cw.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            result = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty file name, ends at ERROR_SAVING; otherwise the file is
     * written and SAVED is broadcast, or ERROR_SAVING on an IOException.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replacing storage makes the save task the one that onStartCommand and onDestroy act
            // on.
            storage = new PlaylistFile(playlist);
            if (storage != null) {
                try {
                    storage.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    // Announce that the playlist has been saved.
                    Intent localIntent = new Intent();
                    localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    localIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(localIntent);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    // broadcastError reads the status field, so setStatus has to run first for the
                    // broadcast to carry ERROR_SAVING.
                    broadcastError(filename, null);
                }
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Stores the status in the field and in preferences with commit, which writes synchronously,
     * so readStatus elsewhere sees the new value once this returns.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
            SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putString(PREF_STATUS, status.name());
                    editor.commit();
                }
            }
    }

    // Broadcasts an error carrying the current status, and the file name and
    // playlist identifier when they are known.
    private void broadcastError(String filename, String playlistIdentifier)
    {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_ERROR);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            localIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistIdentifier != null) {
            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistIdentifier);
        }
        sendBroadcast(localIntent);
    }

    /**
     * These static checks read the persisted status, so they work whether or not an instance is
     * running.
     */
    static boolean isExpanding(ContextWrapper cw)
    {
        return(readStatus(cw) == PlaylistStatus.EXPANDING);
    }
    static boolean isLoadingOrExpanding(ContextWrapper cw)
    {
        PlaylistStatus status = readStatus(cw);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper cw)
    {
        PlaylistStatus status = readStatus(cw);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
            // The file task is not marked cancelled while status is SAVING; a pending or running
            // expander is cancelled regardless of status.
            if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning())) {
                storage.state = TaskState.CANCELLED;
            }
            if (expander != null && (expander.isPending() || expander.isRunning())) {
                expander.cancel();
            }
        super.onDestroy();
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService calls this on its single worker thread for each queued intent in turn, so
        // jobs do not overlap.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // 24 * 60 * 60 * 1000 = 86,400,000 ms, computed in int without overflow and
                // widened to long.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000); // default max age = 1 day
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked before the result, so a playlist loaded just before
                    // a cancel is discarded and CANCELLED_LOADING is broadcast instead.
                    if (cancelled || (storage != null && storage.isCancelled() || (expander != null && expander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent localIntent = new Intent();
                            localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The current playlist is replaced before the broadcast is sent, so
                            // receivers can fetch it with getCurrentPlaylist.
                            setCurrentPlaylist(playlist);
                            localIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(localIntent);
                        }
                    } else {
                        Intent localIntent = new Intent();
                        localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the reason loadPlaylist left in status, such as STALE or
                        // NOT_FOUND.
                        localIntent.putExtra(EXTRA_STATUS, status.name());
                        localIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(localIntent);
                    }
                } else {
                    // A null or empty file name fails here without creating a file task.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion starts from the playlist set by an earlier load or setCurrentPlaylist;
                // without one it ends at ERROR_EXPANDING.
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    String playlistIdentifier = playlist.getId();
                    int tracklistFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int tracklistTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int tracklistDescrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int tracklistTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty name is excluded here; with a null name the flag can still be
                    // true, and savePlaylist then ends at ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist newPlaylist = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                    } else {
                        Resources res = null;
                        // The expander is stored in the field before the resources are read, so a
                        // cancel intent can reach it while it builds.
                        if (playlist != null && (res = getResources()) != null && (expander = new PlaylistExpander(playlist.getId(), playlist.getTitle())) != null) {
                            String[] files = res.getStringArray(tracklistFilesResId);
                            String[] titles = res.getStringArray(tracklistTitlesResId);
                            String[] descriptions = res.getStringArray(tracklistDescrResId);
                            String[] types = res.getStringArray(tracklistTypesResId);
                            // Keeps the current playlist's description, tracks and owner, then
                            // appends tracks built from the four resource arrays.
                            newPlaylist = expander.withDescription(playlist.getDescription())
                                    .withTracks(playlist.getTracks())
                                    .setOwner(playlist.getOwner())
                                    .addTracks(files, titles, descriptions, types)
                                    .build();
                        }
                    }
                    // A cancelled expander overrides its result: status becomes
                    // CANCELLED_EXPANDING even if build returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistIdentifier);
                    } else if (newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (newPlaylist != null) {
                            Intent localIntent = new Intent();
                            localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The current playlist is replaced before EXPANDED is broadcast, and
                            // the optional save runs afterwards, so EXPANDED is sent even if that
                            // save fails.
                            setCurrentPlaylist(newPlaylist);
                            localIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.getId());
                            sendBroadcast(localIntent);
                        }
                        if (saveAfterExpanding) {
                            savePlaylist(newPlaylist, filename);
                        }
                    } else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistIdentifier);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current when this intent is reached in the queue;
                // savePlaylist sets SAVING again, or ERROR_SAVING for a missing playlist or name.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as the intent arrives, ahead of queued work, so a job in
        // progress sees the flag and its task marked cancelled.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (storage != null) {
                storage.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }

            // Stopping the service leads to onDestroy, which also cancels a running expander.
            stopSelf();
        }
        // The cancel intent is still handed to IntentService, which queues it; onHandleIntent does
        // nothing for it.
        return super.onStartCommand(intent, flags, startId);
    }
}
