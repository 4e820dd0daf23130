/*
 * Queues playlist work on a single IntentService worker thread. LOAD turns a saved file into a
 * playlist if it is young enough, EXPAND appends tracks from string-array resources to the shared
 * playlist, and SAVE writes the shared playlist out. Results pass between jobs through a static
 * playlist, and progress is persisted to private SharedPreferences that the static helpers read
 * from any context. Outcomes are broadcast with DEFAULT category; the actions and the preference
 * file carry the Audio95905 prefix, while the extra keys use the common PlaylistManager names.
 * CANCEL takes effect in onStartCommand on the main thread, so it can reach a job that is in
 * progress.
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

public class Audio95905_PlaylistManager extends IntentService {

    /**
     * Static, so it survives from one service instance to the next and is shared with callers of
     * getCurrentPlaylist. A successful LOAD or EXPAND overwrites it, and EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Volatile because the worker thread writes these fields while onStartCommand and onDestroy
     * read them on the main thread. loader is the PlaylistFile of the most recent load or save,
     * and expander the builder of the most recent expansion. Neither is cleared when its job ends.
     */
    private volatile PlaylistFile loader = null;
    private volatile PlaylistExpander expander = null;
    /**
     * The last value given to setStatus. Error and not-loaded broadcasts copy it, and onDestroy
     * consults it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Once CANCEL sets this, it stays true for the life of this instance. Any later LOAD, or an
     * EXPAND with a shared playlist, run by the same instance is reported as cancelled.
     */
    private volatile boolean cancelled = false;

    public Audio95905_PlaylistManager() {
        // Used to name the worker thread, important only for debugging.
        super("Audio95905_PlaylistManager");
    }

    /**
     * Null until a LOAD or EXPAND succeeds or setCurrentPlaylist stores a playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Other code can put a playlist here for EXPAND or SAVE to use, or pass null to clear it.
     */
    static void setCurrentPlaylist(Playlist newPlaylist) {
        currentPlaylist = newPlaylist;
    }

    /**
     * Produces a Playlist only if the load was not cancelled, did not fail, and has an acceptable
     * age. Otherwise it returns null with the cause recorded in status. A cancelled or failed load
     * that throws nothing leaves status as the caller set it.
     */
    private Playlist loadPlaylist(String fileName, final long maxAgeMilliSecs) {
        Playlist playlist = null;
        loader = new PlaylistFile();
        if (loader != null) {
            try {
                // The time is captured before the load, so a slow load does not add to the
                // measured age.
                long now = System.currentTimeMillis();
                loader.load(this, fileName);
                if (!loader.isCancelled()  &&  !loader.hasFailed()) {
                    long age = now - loader.timestamp;
                    // Because && binds tighter than ||, this reads as no limit when
                    // maxAgeMilliSecs is 0 or less, otherwise an age from 0 to the limit
                    // inclusive. With a limit of 86400000, a timestamp 3600000 ms old is FRESH,
                    // one 90000000 ms old is STALE, and a future timestamp yields a negative age
                    // and is STALE.
                    if (maxAgeMilliSecs <= 0 || age >= 0 && age <= maxAgeMilliSecs) {
                        playlist = loader.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException fnfex) {
                // Caught ahead of its superclass IOException, so a missing file is told apart as
                // NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioex) {
                ioex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * On success this broadcasts PLAYLIST_SAVED with the file name. With no playlist, or a null or
     * empty name, nothing is written and the error broadcast carries ERROR_SAVING plus fileName if
     * it is non-null. The loader field is replaced by the PlaylistFile doing the write.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist != null
                &&  fileName != null
                &&  !("").equals(fileName)) {
            // Needed even when the caller already set SAVING, because the EXPAND path arrives here
            // with status EXPANDED, and onDestroy leaves the loader alone only while status is
            // SAVING.
            setStatus(PlaylistStatus.SAVING);
            loader = new PlaylistFile(playlist);
            if (loader != null) {
                try {
                    loader.save(this, fileName);
                    // Stored before broadcasting, so a receiver calling readStatus already sees
                    // SAVED.
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.weldenia.fayrouz2016.Audio95905.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", fileName);
                    sendBroadcast(broadcast);
                } catch (IOException ioex) {
                    ioex.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(fileName, null);
                }
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    /**
     * Updates the field for this instance's broadcasts and the STATUS preference, stored as the
     * enum name, for readStatus. commit() returns only after the value is stored, so it is
     * readable before any broadcast that follows.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sharedPref = getSharedPreferences("com.weldenia.fayrouz2016.Audio95905.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Includes the current status name, which is why every caller sets its failing status first.
     * File name and playlist id appear only when they are non-null.
     */
    private void broadcastError(String fileName, String playlistId)  {

        Intent broadcast = new Intent();
        broadcast.setAction("com.weldenia.fayrouz2016.Audio95905.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.STATUS", this.status.name());
        if (fileName != null) {
            broadcast.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            broadcast.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        sendBroadcast(broadcast);
    }

    /**
     * Usable with any context, even while the service is not running. It gives UNKNOWN until a
     * status has been stored, and otherwise turns the stored name back into the enum with valueOf.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPref = context.getSharedPreferences("com.weldenia.fayrouz2016.Audio95905.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPref != null) {
            if (sharedPref.contains("STATUS")) {
                status = PlaylistStatus.valueOf(sharedPref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * The three checks below each reread the stored status through readStatus, so they reflect the
     * last recorded status rather than a live check of the worker.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs on the main thread ahead of the worker queue, which is why CANCEL is handled here: it
     * can mark the instance, loader and expander while another intent is still being processed.
     * The intent is still handed to the superclass, so it is queued as well and ignored later by
     * onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.weldenia.fayrouz2016.Audio95905.PlaylistManager.action.CANCEL".equals(action)) {
                this.cancelled = true;
                if (loader != null) {
                    // Marks the loader directly; onHandleIntent tests loader.isCancelled() after
                    // the load comes back.
                    loader.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping leads to onDestroy, which cancels a loader or expander that is still
                // pending or running.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Only work that is still pending or running is cancelled. The expander is cancelled whatever
     * the status is.
     */
    @Override
    public void onDestroy() {
        // Do not cancel the loader thread if it is saving.
        if (this.status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isPending()  ||  loader.isRunning()) {
                    loader.state = TaskState.CANCELLED;
                }
            }
        }
        if (expander != null)
        {
            if (expander.isPending()  ||  expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Processes queued intents one at a time on the worker thread and branches on the action.
     * Every branch stores a working status first so the helpers can report it, then broadcasts the
     * outcome.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.weldenia.fayrouz2016.Audio95905.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String resFileName = intent.getStringExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME");
                // If the caller gives no limit, files up to 86400000 ms (24 hours) old are
                // accepted; 0 or less disables the age check.
                long maxAgeMilliSecs = intent.getLongExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                final Playlist playlist;
                // A null or empty name skips loading and reports ERROR_LOADING.
                if (resFileName != null && !("").equals(resFileName)) {
                    playlist = loadPlaylist(resFileName, maxAgeMilliSecs);
                    // Cancellation is tested after loading and takes precedence, so a playlist
                    // that did load is discarded and currentPlaylist stays as it was. The expander
                    // here may be one left by an earlier EXPAND in this instance.
                    if (this.cancelled
                            || (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(resFileName, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction("com.weldenia.fayrouz2016.Audio95905.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored before broadcasting, so receivers calling
                                // getCurrentPlaylist get the freshly loaded playlist.
                                currentPlaylist = playlist;
                                broadcast.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", resFileName);
                                sendBroadcast(broadcast);
                            }
                        } else {
                            // Sends the status loadPlaylist left, for example STALE, NOT_FOUND or
                            // ERROR_LOADING, so receivers know why no playlist came back.
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.weldenia.fayrouz2016.Audio95905.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.STATUS", this.status.name());
                            broadcast.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", resFileName);

                            sendBroadcast(broadcast);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(resFileName, null);
                }
            } else if ("com.weldenia.fayrouz2016.Audio95905.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // The shared playlist serves as the shell; if there is none, expansion ends with
                // ERROR_EXPANDING and an error broadcast without an id.
                Playlist shell = currentPlaylist;
                final Playlist playlist;

                if (shell != null) {
                    String shellId = shell.getId();

                    // The four ids name string-array resources for files, titles, descriptions and
                    // types, which go together into addTracks; any id not supplied is 0.
                    final int mediaFilesResId = intent.getIntExtra(
                            "com.weldenia.fayrouz2016.PlaylistManager.extra.FILES_RES_ID",
                            0
                    );
                    final int mediaTitlesResId = intent.getIntExtra(
                            "com.weldenia.fayrouz2016.PlaylistManager.extra.TITLES_RES_ID",
                            0
                    );
                    final int mediaDescriptionsResId = intent.getIntExtra(
                            "com.weldenia.fayrouz2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            0
                    );
                    final int mediaTypesResId = intent.getIntExtra(
                            "com.weldenia.fayrouz2016.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            0
                    );
                    final String resFileName = intent.getStringExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME");
                    // Requires the SAVE_AFTER_EXPANDING flag and a file name that is not empty. An
                    // absent name still passes this test, and savePlaylist then reports
                    // ERROR_SAVING.
                    final boolean savePlaylist = (!("").equals(resFileName) &&
                            intent.getBooleanExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                    false));

                    // A cancel seen before building is reported here, and the status test after
                    // the build skips a second report.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, shell.getId());
                        playlist = null;
                    } else if (shell != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The result takes the shell's id, title, description, owner and
                            // existing tracks, with the resource tracks appended after them.
                            expander = new PlaylistExpander(shell.getId(), shell.getTitle());
                            if (expander != null) {
                                String[] mediaFiles = res.getStringArray(mediaFilesResId);
                                String[] mediaTitles = res.getStringArray(mediaTitlesResId);
                                String[] mediaDescriptions = res.getStringArray(mediaDescriptionsResId);
                                String[] mediaTypes = res.getStringArray(mediaTypesResId);

                                playlist = expander.withDescription(shell.getDescription())
                                        .setOwner(shell.getOwner())
                                        .withTracks(shell.getTracks())
                                        .addTracks(mediaFiles, mediaTitles, mediaDescriptions, mediaTypes)
                                        .build();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    } else {
                        playlist = null;
                    }

                    // The checks run in this order: an early cancel already reported, then a
                    // cancel during the build reported with the shell's id, then success. Any
                    // other outcome, such as a null build, becomes ERROR_EXPANDING.
                    if (this.status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported when the cancel was seen before building.
                    } else if (expander != null
                            && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, shellId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.weldenia.fayrouz2016.Audio95905.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Updated ahead of the broadcast, so receivers read the expanded
                            // playlist through getCurrentPlaylist.
                            currentPlaylist = playlist;
                            broadcast.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());

                            sendBroadcast(broadcast);
                        }
                        // The save runs only after PLAYLIST_EXPANDED is sent, so receivers get
                        // that first and then PLAYLIST_SAVED or the error broadcast.
                        if (savePlaylist) {
                            savePlaylist(playlist, resFileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, shellId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.weldenia.fayrouz2016.Audio95905.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets SAVING again and reports ERROR_SAVING when there is no shared
                // playlist or no file name.
                setStatus(PlaylistStatus.SAVING);
                final String resFileName = intent.getStringExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, resFileName);
            } else if ("com.weldenia.fayrouz2016.Audio95905.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }
}
