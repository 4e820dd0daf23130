/*
 * Serves playlist requests one at a time on an IntentService worker thread. LOAD reads a stored
 * playlist and keeps it as the shared in-memory playlist when it is young enough, and EXPAND
 * appends tracks from four string-array resources and can save the result. SAVE writes the
 * in-memory playlist to the named file. Each step writes a PlaylistStatus to a field and to
 * SharedPreferences, which the static helpers read from any ContextWrapper, and outcomes go out as
 * broadcasts with failures sharing one ERROR action. CANCEL is caught on the main thread in
 * onStartCommand and marks the storage and expander objects that the worker checks after loading
 * or expanding.
 */
package com.weldenia.fayrouz2016;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

// This Intent Service loads, expands and saves a playlist, reporting its progress through broadcasts
// and a status value kept in SharedPreferences.

public class Audio95656_PlaylistManager extends IntentService {

    /**
     * Holds the last status set. The worker thread writes it and onDestroy reads it on the main
     * thread, which is why it is volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Being static, it survives service instances and is shared with the static accessors. Only a
     * successful LOAD or EXPAND, or setCurrentPlaylist, replaces it.
     */
    private static Playlist currentPlaylist; // Current state of playlist in memory
    /**
     * Each load and each save replaces it. onStartCommand may mark it CANCELLED from the main
     * thread while it is in use.
     */
    private volatile PlaylistFile storage; // Manages storage functions (saving/loading playlist)
    private volatile PlaylistExpander expander; // Expands playlist data with tracks from resource arrays

    /**
     * Never cleared within an instance, so after a cancel every later LOAD, and every later EXPAND
     * with a current playlist, on this instance ends as cancelled.
     */
    private volatile boolean cancelled; // Set once a cancel action has been received

    public Audio95656_PlaylistManager() {
        super("Audio95656_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Uses private-mode preferences, so callers need only an app context and no running service.
     * It returns UNKNOWN when no value is stored, and a stored string that is not a constant name
     * makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences settings =
                contextWrapper.getSharedPreferences("com.weldenia.fayrouz2016.Audio95656.PlaylistManager", 0);
        if (settings != null && settings.contains("STATUS"))
            status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // Just to be on the safe side, we'll cancel storage, if there is an object still using it
        if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning())) {
            // A save in progress is spared by the SAVING test, so only other storage work is
            // marked cancelled here.
            storage.state = TaskState.CANCELLED;
        }
        // The expander is cancelled in any status.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    // Cancel requests are handled here so they take effect at once instead of waiting in the intent queue.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();
            if ("com.weldenia.fayrouz2016.Audio95656.PlaylistManager.action.CANCEL".equals(action)) {
                // The flag covers work that has not started yet, and the cancel calls reach
                // objects the worker thread already holds.
                cancelled = true;
                if (storage != null) {
                    storage.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf() with no start id stops the service regardless of intents still in the
                // queue.
                stopSelf();
            }
        }

        // The CANCEL intent is still queued by the base class, and onHandleIntent does nothing
        // with it.
        return super.onStartCommand(intent, flags, startId);
    }

    // Handles the LOAD, EXPAND and SAVE actions
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        if ("com.weldenia.fayrouz2016.Audio95656.PlaylistManager.action.LOAD".equals(action)) {

            setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME");
            // Defaults to one day
            final long maxAge = intent.getLongExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

            Playlist playlist = null;

            // A null or empty filename never reaches loadPlaylist and ends as ERROR_LOADING. The
            // FILENAME extra is omitted from the error only when it is null.
            if (filename != null && !"".equals(filename)) {
                playlist = loadPlaylist(filename, maxAge);

                // A cancelled load first gets ERROR_LOADING from loadPlaylist, and this branch
                // then overwrites it with CANCELLED_LOADING. An expander that an earlier EXPAND on
                // this instance left cancelled also leads here.
                if (cancelled || storage != null && storage.isCancelled() || expander != null && expander.isCancelled()) { // If the work has been cancelled, the loaded playlist is no longer useful
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
                else {
                    // On success the status stays FRESH, as set by loadPlaylist.
                    if (playlist != null) {
                        if (playlist != null) {
                            final Intent broadcastResult = new Intent();
                            broadcastResult.setAction("com.weldenia.fayrouz2016.Audio95656.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastResult.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist is stored before the broadcast is sent, so receivers
                            // reading getCurrentPlaylist see it.
                            currentPlaylist = playlist;
                            broadcastResult.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastResult);
                        }
                    }
                    else {
                        final Intent broadcastResult = new Intent();
                        broadcastResult.setAction("com.weldenia.fayrouz2016.Audio95656.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastResult.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the status left by loadPlaylist: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        broadcastResult.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.STATUS", status.name());
                        broadcastResult.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastResult);
                    }
                }
            }
            else {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            }
        }
        else if ("com.weldenia.fayrouz2016.Audio95656.PlaylistManager.action.EXPAND".equals(action)) {

            // Expands the current playlist with the tracks described by the string-array resources in the extras
            setStatus(PlaylistStatus.EXPANDING);

            // Takes a local copy, so a concurrent setCurrentPlaylist cannot swap the playlist in
            // the middle of the expansion.
            final Playlist currentPlaylist = this.currentPlaylist;
            if (currentPlaylist != null) {

                final String playlistId = currentPlaylist.getId();
                // An absent extra gives an id of 0, and getStringArray throws
                // Resources.NotFoundException for it. This method does not catch that exception.
                final int fileURIStringArrayResourceId = intent.getIntExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILES_RES_ID", 0);
                final int titleStringArrayResourceId = intent.getIntExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.TITLES_RES_ID", 0);
                final int descriptionStringArrayResourceId = intent.getIntExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                final int trackTypeArrayResourceId = intent.getIntExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                final String filename = intent.getStringExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME");
                // A null filename is not ruled out here, because !"".equals(null) is true. With
                // the flag set, savePlaylist then reports ERROR_SAVING.
                final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                Playlist expandedPlaylist = null;

                // A cancel that arrived before this point ends the request before any resources
                // are read.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylist.getId());
                    return;
                }
                else {
                    if (currentPlaylist != null) {

                        final Resources res = getResources();
                        if (res != null) {

                            // A fresh expander per request, kept in the field so onStartCommand
                            // and onDestroy can cancel it while build runs.
                            expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getTitle());

                            if (expander != null) {
                                final String[] fileURIs = res.getStringArray(fileURIStringArrayResourceId);
                                final String[] titles = res.getStringArray(titleStringArrayResourceId);
                                final String[] descriptions = res.getStringArray(descriptionStringArrayResourceId);
                                final String[] trackTypes = res.getStringArray(trackTypeArrayResourceId);

                                // Tracks, owner and description of the current
                                // playlist are carried over before the resource tracks are added.
                                expandedPlaylist = expander.withTracks(currentPlaylist.getTracks()).setOwner(currentPlaylist.getOwner()).withDescription(currentPlaylist.getDescription())
                                        .addTracks(fileURIs, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                }

                // A cancel that reached the expander during build discards the result even when
                // build returned a playlist.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                }
                else {
                    if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (expandedPlaylist != null) {
                            final Intent broadcastResult = new Intent();
                            broadcastResult.setAction("com.weldenia.fayrouz2016.Audio95656.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastResult.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist is replaced before the broadcast and before the
                            // optional save, so receivers and the saved file see the same
                            // playlist.
                            Audio95656_PlaylistManager.currentPlaylist = expandedPlaylist;
                            broadcastResult.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(broadcastResult);
                        }

                        // Saving moves the status on to SAVING and then to SAVED or ERROR_SAVING,
                        // so EXPANDED remains only when no save is requested.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            }
            else {
                // With no current playlist, the ERROR broadcast carries just the status.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        }
        else if ("com.weldenia.fayrouz2016.Audio95656.PlaylistManager.action.SAVE".equals(action)) {

            // savePlaylist sets SAVING again itself. A null playlist or a null or empty filename
            // ends as ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(currentPlaylist, intent.getStringExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME"));
        }
        else if ("com.weldenia.fayrouz2016.Audio95656.PlaylistManager.action.CANCEL".equals(action)) {
            // Cancelling is handled in onStartCommand
        }
    }

    private Playlist loadPlaylist(String filename, long maxAge) {

        Playlist playlist = null;

        // Replacing the field lets a CANCEL sent from now on reach this load.
        storage = new PlaylistFile();

        if (storage != null) {
            try {
                // The time is read before loading, so the age counts from the start of the
                // request.
                final long now = System.currentTimeMillis();
                storage.load(this, filename);

                // Both a cancelled and a failed load are reported as ERROR_LOADING and return
                // null.
                if (storage.isCancelled() || storage.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    playlist = null;
                } else {
                    final long age = now - storage.timestamp;
                    // For example, with maxAge 86400000 and a timestamp 90000000 ms before now,
                    // the file is STALE. A timestamp ahead of now gives a negative age, which is
                    // also STALE. A maxAge of 0 or less disables the check.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                        playlist = null; // playlist should be null because it's now invalid
                    } else {
                        playlist = storage.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }

            } catch (FileNotFoundException e) {
                // FileNotFoundException, an IOException subclass, is caught first so a missing
                // file gets NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
                playlist = null;
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
                playlist = null;
            }
        }

        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {

        // Any path that misses the success return below ends as ERROR_SAVING with an ERROR
        // broadcast.
        if (playlist != null && filename != null && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);

            // Stored in the field so a CANCEL can reach it, though onDestroy skips it while the
            // status is SAVING.
            storage = new PlaylistFile(playlist);
            if (storage == null) {
                return;
            }
            try {
                storage.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                final Intent broadcastResult = new Intent();
                broadcastResult.setAction("com.weldenia.fayrouz2016.Audio95656.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastResult.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastResult.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcastResult);
                // This return stops the success path from reaching the error report below.
                return;

            } catch (IOException e) {
                // The exception is only printed, and the status becomes ERROR_SAVING after the
                // block.
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The field is set first because broadcastError reads it. commit writes synchronously, so
     * readStatus sees the new value as soon as this returns. This runs on the worker thread, where
     * blocking is acceptable.
     */
    private void setStatus(PlaylistStatus status) {

        this.status = status;

        // Add equivalent value to SharedPrefs
        final SharedPreferences settings =
                getSharedPreferences("com.weldenia.fayrouz2016.Audio95656.PlaylistManager", 0);

        if (settings != null) {

            final SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                // Stored as the enum name so readStatus can turn it back with valueOf.
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Failures and cancellations share this action and are told apart by the STATUS extra.
     * FILENAME and PLAYLIST_ID appear only when they are not null.
     */
    private void broadcastError(String filename, String playlistId) {

        final Intent broadcastResult = new Intent();
        broadcastResult.setAction("com.weldenia.fayrouz2016.Audio95656.PlaylistManager.broadcast.ERROR");
        broadcastResult.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastResult.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.STATUS", status.name());

        if (filename != null) {
            broadcastResult.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", filename);
        }

        if (playlistId != null) {
            broadcastResult.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        sendBroadcast(broadcastResult);
    }

    /**
     * Reads only the persisted value, which this class never clears when the service stops, so
     * these helpers report the last status written.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {

        final PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    // If the service is currently expanding a playlist
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {

        final PlaylistStatus status = readStatus(contextWrapper);
        // Expand-then-save passes through EXPANDED between EXPANDING and SAVING, so this test is
        // briefly false at that point.
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Replaces the in-memory playlist without going through LOAD. An expansion already running
     * keeps its own local copy.
     */
    static void setCurrentPlaylist(Playlist playlist) {

        currentPlaylist = playlist;
    }
}
