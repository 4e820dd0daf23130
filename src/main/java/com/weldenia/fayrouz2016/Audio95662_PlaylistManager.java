/*
 * Runs playlist actions from intents on the IntentService worker thread: LOAD reads a file and
 * keeps the playlist only if it is recent enough, EXPAND adds tracks from four string-array
 * resources to the current playlist and can save the result, and SAVE writes the current playlist
 * out. The static currentPlaylist links the actions, since LOAD and EXPAND set it and EXPAND and
 * SAVE use it. Status is kept in a field for broadcasts and in private SharedPreferences for the
 * static queries. A CANCEL is taken in onStartCommand on the main thread, which flags the running
 * task through the volatile fields and stops the service. Here an EXPAND cancelled before building
 * returns at once.
 */
package com.weldenia.fayrouz2016;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio95662_PlaylistManager extends IntentService {

    /**
     * Shared between the worker thread that creates it and the main thread that may cancel it,
     * hence volatile; replaced on each load or save.
     */
    private volatile PlaylistFile playlistStore;
    /**
     * The expander from the latest EXPAND; it stays set afterwards, so a LOAD later in this
     * instance also checks whether it was cancelled.
     */
    private volatile PlaylistExpander expander;
    /**
     * Raised only by a CANCEL in onStartCommand; LOAD checks it after reading and EXPAND before
     * building, and no code in this class lowers it again.
     */
    private volatile boolean cancelled;
    /**
     * Last status set; broadcastError and PLAYLIST_NOT_LOADED send its name, so it must be set
     * before they are sent.
     */
    private volatile PlaylistStatus status;

    /**
     * Static, so a playlist set by one intent is there for the next one even in a new service
     * instance.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist newPlaylist) {
        currentPlaylist = newPlaylist;
    }

    /**
     * Uses the stored status, so it works from any context, even when no service instance exists.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = Audio95662_PlaylistManager.readStatus(context);

        return ( status == PlaylistStatus.LOADING ) || ( status == PlaylistStatus.EXPANDING );
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = Audio95662_PlaylistManager.readStatus(context);

        return ( status == PlaylistStatus.SAVING ) || ( status == PlaylistStatus.EXPANDING );
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = Audio95662_PlaylistManager.readStatus(context);

        return status == PlaylistStatus.EXPANDING;
    }

    public Audio95662_PlaylistManager() {
        // super names the worker thread that IntentService creates.
        super("Audio95662_PlaylistManager");

        // UNKNOWN until the first setStatus, so a broadcast sent before that still has a status
        // name.
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * UNKNOWN when nothing was stored yet; otherwise the stored name is parsed with valueOf and
     * must match a PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences settings = context.getSharedPreferences("com.weldenia.fayrouz2016.Audio95662.PlaylistManager", Context.MODE_PRIVATE);

        if (settings != null) {
            if (settings.contains("STATUS")) {
                status = PlaylistStatus.valueOf(settings.getString("STATUS", status.name()));
            }
        }

        return status;
    }

    /**
     * commit() is synchronous, so once this returns the preferences hold the new value for
     * readStatus.
     */
    private void setStatus(PlaylistStatus newStatus) {

        status = newStatus;

        SharedPreferences settings = getSharedPreferences("com.weldenia.fayrouz2016.Audio95662.PlaylistManager", Context.MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();

            if (editor != null) {
                editor.putString("STATUS", newStatus.name());

                editor.commit();
            }
        }
    }

    /**
     * Gives back a playlist only after a successful, uncancelled read that passes the age limit;
     * otherwise null, with status set to STALE, NOT_FOUND or ERROR_LOADING.
     */
    private Playlist loadPlaylist(String inputFileName, long maxAgeMillisecs) {

        Playlist playlist = null;

        // Assigned to the field before loading so onStartCommand can cancel this object mid-read.
        playlistStore = new PlaylistFile();

        if ( playlistStore != null ) {

            try {

                // Read before load, so a slow read does not make a file look older.
                long now = System.currentTimeMillis( );

                playlistStore.load(this,inputFileName);

                // Status stays LOADING on a cancel. The caller turns a cancel into CANCELLED_LOADING,
                // and a failed load reaches PLAYLIST_NOT_LOADED carrying ERROR_LOADING.
                if (playlistStore.isCancelled() || playlistStore.hasFailed()) {
                    // Not a problem. Don't change the status to error.
                    if (!playlistStore.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {

                    long age = now - playlistStore.timestamp;

                    // The limit applies only when maxAgeMillisecs is positive, and a timestamp
                    // ahead of now, giving a negative age, also fails. For example, with
                    // maxAgeMillisecs 3600000 and a file saved two hours ago, age is 7200000, over
                    // the limit, so STALE is set and no playlist is built.
                    if ( ( maxAgeMillisecs > 0 ) && ( ( age < 0 ) || ( age > maxAgeMillisecs ) ) ) {

                        setStatus( PlaylistStatus.STALE );

                    } else {

                        playlist = playlistStore.toPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);
                    }
                }

            } catch (FileNotFoundException e) {
                // Caught ahead of IOException, its superclass; the other order does not compile.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);
            }

        }

        return playlist;
    }

    /**
     * Needs a playlist and a non-empty filename; on success PLAYLIST_SAVED is sent, and a bad
     * argument or IOException leads to ERROR_SAVING plus an ERROR broadcast with the filename.
     */
    private void savePlaylist(Playlist playlist, String outputFileName) {

        if ((playlist != null) && (outputFileName != null) && (!"".equals(outputFileName))) {

            // SAVING is in place before the file task is created, so onDestroy leaves the write
            // uncancelled.
            setStatus(PlaylistStatus.SAVING);

            playlistStore = new PlaylistFile(playlist);

            if ( playlistStore != null ) {

                try {
                    playlistStore.save(this, outputFileName);

                    setStatus(PlaylistStatus.SAVED);

                    Intent intent = new Intent();

                    intent.setAction("com.weldenia.fayrouz2016.Audio95662.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);

                    intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", outputFileName);

                    sendBroadcast(intent);

                    // The early return keeps the error status and broadcast below for failures
                    // only.
                    return;

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);

        broadcastError(outputFileName, null);
    }

    /**
     * Sends the status field as the error reason, so callers set the status before calling;
     * optional extras are attached only when non-null.
     */
    private void broadcastError(String outputFileName, String playlistId) {

        Intent intent = new Intent();

        intent.setAction("com.weldenia.fayrouz2016.Audio95662.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.STATUS", status.name());

        if (outputFileName != null) {
            intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", outputFileName);
        }

        if (playlistId != null) {
            intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        sendBroadcast(intent);
    }

    @Override
    public void onCreate() {

        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // Uses the field; the file task is stopped by setting its state to CANCELLED.
        if ( status != PlaylistStatus.SAVING ) {
            // Don't cancel a save in progress.
            if ((playlistStore != null) && ( (playlistStore.isPending()) || (playlistStore.isRunning()) ) ) {
                playlistStore.state = TaskState.CANCELLED;
            }
        }

        // Any running or pending expander is cancelled, whatever the status.
        if ( ( expander != null ) && ( ( expander.isRunning() ) || ( expander.isPending() ) ) ) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            final String action = intent.getAction();

            if ("com.weldenia.fayrouz2016.Audio95662.PlaylistManager.action.LOAD".equals(action)) {

                // Always use this method to set the status so that it's saved in the SharedPreferences.
                setStatus(PlaylistStatus.LOADING);

                // Replaced at once by the extras; a missing FILENAME extra gives null.
                String inputFileName = "";
                long maxAgeMillisecs = 0;

                inputFileName = intent.getStringExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME");

                // 86400000 ms, 24 hours, applies when no max age is sent; zero or less disables
                // the check in loadPlaylist.
                maxAgeMillisecs = intent.getLongExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);

                // Null and empty names both end in ERROR_LOADING and an ERROR broadcast carrying
                // the name.
                if (inputFileName != null) {

                    if (!"".equals(inputFileName)) {

                        Playlist newPlaylist = loadPlaylist(inputFileName, maxAgeMillisecs);

                        // Any of three signals counts as a cancel: the CANCEL flag, the file
                        // task's cancelled state, or a cancelled expander left by an earlier
                        // EXPAND.
                        if (cancelled || ( ( playlistStore != null ) && ( playlistStore.isCancelled() ) ) || ( ( expander != null ) && ( expander.isCancelled() ) ) ) {
                            setStatus(PlaylistStatus.CANCELLED_LOADING);

                            this.broadcastError(inputFileName, null);

                        } else {

                            if (newPlaylist != null) {

                                if (newPlaylist != null) {

                                    Intent i = new Intent();

                                    i.setAction("com.weldenia.fayrouz2016.Audio95662.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                    i.addCategory(Intent.CATEGORY_DEFAULT);

                                    // Stored before the broadcast, so receivers calling
                                    // getCurrentPlaylist find the loaded playlist.
                                    setCurrentPlaylist(newPlaylist);

                                    i.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", inputFileName);

                                    sendBroadcast(i);
                                }

                            } else {

                                Intent i = new Intent();

                                i.setAction("com.weldenia.fayrouz2016.Audio95662.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                                i.addCategory(Intent.CATEGORY_DEFAULT);

                                // Carries the reason loadPlaylist set: STALE, NOT_FOUND or
                                // ERROR_LOADING.
                                i.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.STATUS", status.name());
                                i.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", inputFileName);

                                sendBroadcast(i);

                            }
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_LOADING);

                        broadcastError(inputFileName, null);
                    }
                } else {

                    setStatus(PlaylistStatus.ERROR_LOADING);

                    broadcastError(inputFileName, null);
                }

            } else if ("com.weldenia.fayrouz2016.Audio95662.PlaylistManager.action.EXPAND".equals(action)) {

                // Written first so the static isExpanding queries report this run.
                setStatus(PlaylistStatus.EXPANDING);

                Playlist oldPlaylist = getCurrentPlaylist();

                Playlist expandedPlaylist = null;

                String playlistId = null;

                // With no current playlist the request ends as ERROR_EXPANDING and carries no
                // playlist id.
                if (oldPlaylist != null) {

                    playlistId = oldPlaylist.getId();

                    // Four string-array ids, used in this order for addTracks; an absent extra
                    // gives 0.
                    int filesResId = intent.getIntExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    String outputFileName = intent.getStringExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME");

                    boolean saveExpandedPlaylist = false;

                    // "".equals(null) is false, so a null filename gets here too; a requested save
                    // then fails in savePlaylist with ERROR_SAVING.
                    if (!"".equals(outputFileName)) {
                        saveExpandedPlaylist = intent.getBooleanExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }

                    if (cancelled) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        this.broadcastError(null, oldPlaylist.getId());

                        // Returning ends this intent at once, so the checks below run only after a
                        // build was attempted.
                        return;

                    } else if ( ( oldPlaylist != null ) && ( getResources( ) != null ) ) {

                        // Built from the old playlist's id and title; its title, description and
                        // owner are copied before the tracks are added.
                        expander = new PlaylistExpander(oldPlaylist.getId(), oldPlaylist.getTitle());

                        if (expander != null) {

                            String[] files = getResources().getStringArray(filesResId);
                            String[] titles = getResources().getStringArray(titlesResId);
                            String[] descriptions = getResources().getStringArray(descriptionsResId);
                            String[] trackTypes = getResources().getStringArray(trackTypesResId);

                            expandedPlaylist = expander.withTitle(oldPlaylist.getTitle())
                                    .withDescription(oldPlaylist.getDescription())
                                    .setOwner(oldPlaylist.getOwner())
                                    .addTracks(files, titles, descriptions, trackTypes)
                                    .build();
                        }
                    }

                    // Only a CANCEL during build() reaches this, since an earlier one returned
                    // above; the built playlist is then dropped.
                    if ( ( expander != null ) && ( expander.isCancelled() ) ) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        this.broadcastError(null, playlistId);

                    } else {

                        if (expandedPlaylist != null) {

                            // Set before the broadcast and any save; savePlaylist then changes the
                            // status to SAVING, then SAVED or ERROR_SAVING.
                            setStatus(PlaylistStatus.EXPANDED);

                            if (expandedPlaylist != null) {

                                Intent i = new Intent();

                                i.setAction("com.weldenia.fayrouz2016.Audio95662.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                i.addCategory(Intent.CATEGORY_DEFAULT);

                                // Replaced before broadcasting, so receivers read the expanded
                                // playlist.
                                setCurrentPlaylist(expandedPlaylist);

                                i.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());

                                sendBroadcast(i);
                            }

                            if (saveExpandedPlaylist) {
                                savePlaylist(expandedPlaylist, outputFileName);
                            }

                        } else {

                            // Happens when getResources() returned null or build() returned null.
                            setStatus(PlaylistStatus.ERROR_EXPANDING);

                            this.broadcastError(null, playlistId);
                        }
                    }
                } else {

                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    this.broadcastError(null, null);
                }

            } else if ("com.weldenia.fayrouz2016.Audio95662.PlaylistManager.action.SAVE".equals(action)) {

                // savePlaylist sets SAVING itself too; with no current playlist it ends in
                // ERROR_SAVING with the filename.
                setStatus(PlaylistStatus.SAVING);

                Playlist playlist = getCurrentPlaylist();
                String outputFileName = intent.getStringExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME");

                savePlaylist(playlist, outputFileName);

            } else if ("com.weldenia.fayrouz2016.Audio95662.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    /**
     * Called on the main thread for every intent before it is queued, which lets a CANCEL act on
     * the current task at once.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Highest precedence to the cancel action.
        if ( intent != null ) {
            String action = intent.getAction();
            if ("com.weldenia.fayrouz2016.Audio95662.PlaylistManager.action.CANCEL".equals(action)) {
                // The flag and task states are set before stopSelf(), so the worker finds the
                // cancel when its current call returns.
                cancelled = true;

                if ( playlistStore != null ) {
                    playlistStore.state = TaskState.CANCELLED;
                }

                if ( expander != null ) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The CANCEL intent is still queued by super, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
