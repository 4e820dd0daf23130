/*
 * Handles LOAD, EXPAND, SAVE and CANCEL requests for a playlist on an IntentService worker thread.
 * LOAD keeps a saved file only within an age limit, EXPAND adds tracks from string-array resources
 * to the current playlist, and SAVE writes the current playlist out. Every result is recorded by
 * setStatus in a field and a private SharedPreferences store, which the static helpers query, and
 * is reported by broadcast. CANCEL is intercepted in onStartCommand on the main thread, so the
 * fields it touches are volatile.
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

public class Audio94133_PlaylistManager extends IntentService {
    public Audio94133_PlaylistManager() {
        // The name IntentService gives its worker thread.
        super("Audio94133_PlaylistManager");
    }

    // Currently loaded playlist
    private static Playlist currentPlaylist;
    // Tasks & states
    private volatile PlaylistFile        fileTask;
    /**
     * A new expander is stored here on each EXPAND run; the main thread may cancel it through
     * onStartCommand or onDestroy while the worker builds.
     */
    private volatile PlaylistExpander expandTask;
    /**
     * Only a CANCEL intent sets it and this class never clears it, so every later LOAD or EXPAND
     * handled by this instance ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Its name is sent by broadcastError and by PLAYLIST_NOT_LOADED, so each path updates it
     * through setStatus before broadcasting.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * A static shared across instances and callers; it stays null until a successful LOAD or
     * EXPAND or a setCurrentPlaylist call.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Produces a playlist from filename only when the read succeeds and the file is within maxAge.
     * On a cancelled read it returns null and leaves status as it was. Otherwise it returns null
     * with ERROR_LOADING, STALE or NOT_FOUND stored.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        fileTask = new PlaylistFile();
        if (fileTask != null) {
            try {
                // Captured before reading, so time spent in load does not count toward the file's
                // age.
                long timestamp = System.currentTimeMillis();
                fileTask.load(this, filename);
                // A cancelled read leaves the status untouched for onHandleIntent to report. A
                // failed read is reported as ERROR_LOADING.
                if (fileTask.isCancelled())
                    return null;
                // Reached only by reads that were not cancelled, so a read both cancelled and
                // failed leaves the status to onHandleIntent's CANCELLED_LOADING.
                if (fileTask.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    return null;
                }
                long age = timestamp - fileTask.timestamp;
                // maxAge at or below zero skips the check. Otherwise a negative age or one beyond
                // the limit means STALE with no playlist. Under the default 86,400,000 ms, a file
                // 100,000,000 ms old is STALE, one 60,000 ms old is FRESH.
                if (maxAge > 0 && (age < 0 || age > maxAge))
                    setStatus(PlaylistStatus.STALE);
                else {
                    playlist = fileTask.toPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            }
            catch (FileNotFoundException e) {
                // This catch precedes the IOException one because FileNotFoundException extends
                // it; the order separates NOT_FOUND from ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * The status field belongs to a running instance, so outside components read the persisted
     * copy instead; an unwritten key yields UNKNOWN.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = cw.getSharedPreferences("com.weldenia.fayrouz2016.Audio94133.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            // valueOf throws IllegalArgumentException for a stored string that is not a
            // PlaylistStatus constant.
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Sets the playlist that later EXPAND and SAVE requests work on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves playlist to filename and sends PLAYLIST_SAVED. Invalid input (null playlist, null or
     * empty filename) or an IOException stores ERROR_SAVING and sends ERROR.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // Validate parameters
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // Repeated here because the save-after-expanding path enters this method without passing
        // through the SAVE action.
        setStatus(PlaylistStatus.SAVING);
        fileTask = new PlaylistFile(playlist);
        if (fileTask == null) {
            return;
        }
        try {
            fileTask.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            // Broadcast the PLAYLIST_SAVED event
            Intent intent = new Intent();
            intent.setAction("com.weldenia.fayrouz2016.Audio94133.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(intent);
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Keeps the field used for this service's broadcasts and the STATUS preference used by
     * readStatus in step; both places must use the same preference file name.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences("com.weldenia.fayrouz2016.Audio94133.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs == null)
            return;
        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null)
            return;
        editor.putString("STATUS", status.name());
        // commit() blocks until the write completes, so the stored status is current before any
        // broadcast that follows.
        editor.commit();
    }

    /**
     * The ERROR intent always carries the status name at call time and adds the filename or
     * playlist id only when given; EXPAND paths pass an id, LOAD and SAVE a filename.
     */
    private void broadcastError(String filename, String id) {
        Intent intent = new Intent();
        intent.setAction("com.weldenia.fayrouz2016.Audio94133.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", filename);
        }
        if (id != null) {
            intent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.PLAYLIST_ID", id);
        }
        sendBroadcast(intent);
    }

	/**
	 * These three helpers read only the persisted status, so callers need just a ContextWrapper,
	 * not a reference to the service.
	 */
	static boolean isExpanding(ContextWrapper cw) {
		return readStatus(cw) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    // overridden IntentService methods

	@Override
	public void onCreate() {
		super.onCreate();
    }

    /**
     * On shutdown, cancels a pending or running expander, and the file task unless status is
     * SAVING, so an active save is not interrupted.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING && fileTask != null && (fileTask.isPending() || fileTask.isRunning())) {
            fileTask.state = TaskState.CANCELLED; // make sure we do cancel the playlist file task
        }
        if (expandTask != null && (expandTask.isPending() || expandTask.isRunning())) {
            expandTask.cancel(); // make sure we do cancel the playlist expanding task
        }
        super.onDestroy();
    }

    /**
     * IntentService delivers intents here one by one on its worker thread; an action matching none
     * of the branches is ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist playlist = null;
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.weldenia.fayrouz2016.Audio94133.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME");
                // 86,400,000 is within int range, so computing it in int arithmetic is exact
                // before it becomes a long.
                final long oneDayInMilliSecs = 24*60*60*1000; // 1 Day in milliseconds
                final long maxAge = intent.getLongExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.MAX_AGE_MILLISECS", oneDayInMilliSecs);
                // LOADING is already stored, so a null or empty filename changes it to
                // ERROR_LOADING and sends ERROR.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                playlist = loadPlaylist(filename, maxAge);
                // Any cancel seen after the read replaces the status loadPlaylist set, so
                // listeners receive ERROR with CANCELLED_LOADING.
                if (cancelled || (fileTask != null && fileTask.isCancelled()) || (expandTask != null && expandTask.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if (playlist != null) {
                    // Broadcast the PLAYLIST_LOADED event
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.weldenia.fayrouz2016.Audio94133.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // Only a fresh, successfully read playlist replaces the shared one; failed
                    // loads leave it unchanged.
                    currentPlaylist = playlist;
                    broadcast.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcast);
                } else {
                    // Broadcast the PLAYLIST_NOT_LOADED event
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.weldenia.fayrouz2016.Audio94133.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status gives the reason: STALE, NOT_FOUND or ERROR_LOADING.
                    broadcast.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.STATUS", status.name());
                    broadcast.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcast);
                }
            } else if ("com.weldenia.fayrouz2016.Audio94133.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Uses the playlist left by the last LOAD, EXPAND or setCurrentPlaylist; when
                // there is none, ERROR_EXPANDING is broadcast without an id.
                Playlist sourcePlaylist = currentPlaylist;
				if (sourcePlaylist != null) {
                    final String id = sourcePlaylist.getId();
                    // All four ids must refer to string-array resources; a missing extra gives 0.
                    final int    filesResId  = intent.getIntExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILES_RES_ID",    0);
                    final int titlesResId  = intent.getIntExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.TITLES_RES_ID",  0);
                    final int descsResId  = intent.getIntExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID",  0);
                    final int typesResId  = intent.getIntExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.TRACK_TYPES_RES_ID",  0);
                    final  String filename = intent.getStringExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpanding = false;
                    // An empty filename disables saving; a null one may still enable it, and
                    // savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    Resources resources = null;
                    // A CANCEL that arrived before this intent ran ends the expansion without
                    // touching resources.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.getId());
                        playlist = null;
                    } else if (sourcePlaylist == null || (resources = getResources()) == null) {
						playlist = null;
					} else {
						// Held in the field so the main thread can cancel it through
						// onStartCommand or onDestroy while build runs.
						expandTask = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getTitle());
                        if (expandTask != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descsResId);
                            String[] types = resources.getStringArray(typesResId);
                            // Copies the source playlist's tracks, description and owner into the
                            // builder, then adds the four resource arrays, which are expected to
                            // line up entry for entry.
                            playlist = expandTask
                                       .withTracks(sourcePlaylist.getTracks())
                                       .withDescription(sourcePlaylist.getDescription())
                                       .setOwner(sourcePlaylist.getOwner())
                                       .addTracks(files,
                                          titles,
                                          descriptions,
                                          types)
                                       .build();
                        } else {
                            playlist = null;
                        }
					}
					// Cancellation during the build wins over a built result, so the shared
					// playlist is not replaced and nothing is saved.
					if (expandTask != null  && expandTask.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					} else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
						// Broadcast the PLAYLIST_EXPANDED event
						Intent broadcast = new Intent();
						broadcast.setAction("com.weldenia.fayrouz2016.Audio94133.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						broadcast.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
						sendBroadcast(broadcast);
                        // Saving follows the PLAYLIST_EXPANDED broadcast, so receivers get that
                        // before PLAYLIST_SAVED or a save ERROR.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
                        // Not reached when the early cancel branch already stored
                        // CANCELLED_EXPANDING, which avoids a second ERROR broadcast.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.weldenia.fayrouz2016.Audio94133.PlaylistManager.action.SAVE".equals(action)) {
                // Stored before savePlaylist checks its arguments, so queries see SAVING even when
                // the request is rejected.
                setStatus(PlaylistStatus.SAVING);
                Playlist sourcePlaylist = currentPlaylist;
                final String filename  = intent.getStringExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME");
                savePlaylist(sourcePlaylist, filename);
            } else if ("com.weldenia.fayrouz2016.Audio94133.PlaylistManager.action.CANCEL".equals(action)) {
                // Handled in onStartCommand()
            }
        }
    }

    /**
     * Called on the main thread as each intent arrives, before it is queued, so a CANCEL acts
     * while the worker is still on an earlier request.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        final String action = intent.getAction();
        if ("com.weldenia.fayrouz2016.Audio94133.PlaylistManager.action.CANCEL".equals(action)) {
            // The worker reads this flag and the task states only between its steps.
            cancelled = true; // propagate the cancel event everywhere...
            if (fileTask != null) {
                fileTask.state = TaskState.CANCELLED; // cancel any running playlist file task
            }
            if (expandTask != null) {
                expandTask.cancel(); // cancel any running playlist expander task
            }
            // Stopping the service triggers onDestroy, which cancels any task still pending or
            // running.
            stopSelf(); // exit worker thread as soon as possible
        }
        // The CANCEL intent is still handed to super and queued, and onHandleIntent takes no
        // action for it.
        return super.onStartCommand(intent, flags, startId);
    }
}
