/*
 * Handles playlist requests one at a time on the IntentService worker thread: loading a saved
 * playlist file with an age check, expanding the active playlist with tracks from string-array
 * resources, and saving it. The active playlist sits in a static field that load and expand
 * replace and save reads. Each step records progress with setStatus, which updates the in-memory
 * status and writes it to private shared preferences so readStatus and the is... helpers can
 * report it to other components. Results go out as broadcasts carrying the status and, when known,
 * the filename or playlist id, while a cancel intent is caught in onStartCommand on the main
 * thread.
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
 * <p>
 * An {@link IntentService} subclass for handling load, expand and save requests for
 * {@link Playlist} objects of the "Audio94134" task.
 * <p>
 * The current status is persisted in the private shared preferences and results are
 * reported through broadcasts.
 */
public class Audio94134_PlaylistManager extends IntentService {

	// returns current playlist and set the playlist to be current
	
    static Playlist getCurrentPlaylist() {
		// Plain static read: the value is shared by every instance of this service in the process
		// and is kept after the service is destroyed, so it stays available between requests.
		return currentPlaylist;
	}
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Set by each expand request on the worker thread and read on the main thread in
	 * onStartCommand and onDestroy; volatile so those reads see the latest expander.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Replaced by every load and save; the main thread marks it cancelled through its state field,
	 * so the current reference must be visible across threads.
	 */
	private volatile PlaylistFile store;
	/**
	 * Set by a cancel intent and never cleared, so every later load or expand handled by this
	 * instance is reported as cancelled.
	 */
	private volatile boolean cancelled = false;
    /**
     * Static, so it outlives the service instance; it is written before the loaded or expanded
     * broadcast is sent, letting receivers call getCurrentPlaylist on receipt.
     */
    private static Playlist currentPlaylist = null;
    
    /**
     * Name of the shared-preferences file holding the persisted status; readStatus and setStatus
     * must open the same name.
     */
    private static final String TAG_PREFS = "com.weldenia.fayrouz2016.Audio94134.PlaylistManager";
    
    public static final String ACTION_LOAD = "com.weldenia.fayrouz2016.Audio94134.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.weldenia.fayrouz2016.Audio94134.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND = "com.weldenia.fayrouz2016.Audio94134.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL = "com.weldenia.fayrouz2016.Audio94134.PlaylistManager.action.CANCEL";

    private static final String EXTRA_FILENAME = "com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.weldenia.fayrouz2016.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.weldenia.fayrouz2016.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.weldenia.fayrouz2016.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.weldenia.fayrouz2016.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.weldenia.fayrouz2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.weldenia.fayrouz2016.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.weldenia.fayrouz2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.weldenia.fayrouz2016.PlaylistManager.extra.MAX_AGE_MILLISECS";
    
    // Missing, stale and unreadable playlists are all reported through BROADCAST_PLAYLIST_NOT_LOADED,
    // with the status passed as an extra.
    public static final String BROADCAST_PLAYLIST_LOADED = "com.weldenia.fayrouz2016.Audio94134.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.weldenia.fayrouz2016.Audio94134.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.weldenia.fayrouz2016.Audio94134.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.weldenia.fayrouz2016.Audio94134.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR = "com.weldenia.fayrouz2016.Audio94134.PlaylistManager.broadcast.ERROR";
    
    // Key of the persisted status in the shared preferences
    private static final String STATUS = "STATUS";

	public Audio94134_PlaylistManager() {
        super("Audio94134_PlaylistManager");
    }

    /**
     * @return the last status stored in the private shared preferences,
     * or {@link PlaylistStatus#UNKNOWN} if none was stored
     */
    static PlaylistStatus readStatus(ContextWrapper context) {

    	// Stays UNKNOWN when nothing has been written yet, for example before this service has
    	// handled any request.
    	PlaylistStatus result = PlaylistStatus.UNKNOWN;

    	SharedPreferences prefs = context.getSharedPreferences(TAG_PREFS, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS)) {
        	// Only setStatus writes this key, always with an enum constant's name, so valueOf gets
        	// a name it knows.
        	result = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
		return result;
    }

	/**
	 * @return true if the last status is loading or expanding.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		// Reads the persisted value rather than the instance field, so any component holding a
		// context can ask; nothing resets it on destroy, so it reports the last status written
		// even after the service has stopped.
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING ? true : false);
	}

	/**
	 * @return true if the last status is expanding.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.EXPANDING ? true : false);
	}

	/**
	 * @return true if the last status is saving or expanding.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING ? true : false);
	}

    @Override
    public void onCreate() {
    	super.onCreate();
    }

    @Override
    public void onDestroy() {
    	
        // Unlike the expander, the store is spared while status is SAVING, so a save under way is
        // not marked cancelled; a pending or running load is.
        if (status != PlaylistStatus.SAVING) {
	    	if (store != null && (store.isPending() || store.isRunning()) ) {
	    		store.state = TaskState.CANCELLED;
	    	}
        }
        // Even without explicit cancellation, expander needs to be halted
    	if (expander != null && (expander.isPending() || expander.isRunning())) {
    		expander.cancel();
    	}

    	super.onDestroy();
    }
    
    /**
     * Handles load, expand and save requests; a missing intent is ignored.
     */
	@Override

	protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
            	// Persisted before any work so isLoadingOrExpanding reports true while the file is
            	// being read.
            	setStatus(PlaylistStatus.LOADING);
            	String filename = intent.getStringExtra(EXTRA_FILENAME);
            	// Defaults to one day: 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int
            	// before widening to long.
            	long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
            	// A null or empty filename skips loading and is reported as ERROR_LOADING with an
            	// error broadcast.
            	if (filename != null && !(filename.equals(""))) {
            		Playlist playlistCurrent = loadPlaylist(filename, maxAgeMillisecs);
	            	// Checked after loading because a cancel intent may arrive on the main thread
	            	// while the file is read; any of the three signals turns the outcome into
	            	// CANCELLED_LOADING even when a playlist was read.
	            	if (!cancelled && (store == null || !store.isCancelled()) && (expander == null || !expander.isCancelled()) ) {
						if (playlistCurrent != null) {
							if (playlistCurrent != null) {
								Intent loadedIntent = new Intent();
								loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The static playlist is replaced before the broadcast goes out,
								// so a receiver calling getCurrentPlaylist gets the new one.
								currentPlaylist = playlistCurrent;
								loadedIntent.putExtra(EXTRA_FILENAME, filename);
					    		sendBroadcast(loadedIntent);
							}
						}
						else {
							// without this broadcast, receivers would wait indefinitely
							Intent notLoadedIntent = new Intent();
							notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status is whatever loadPlaylist last set, for example NOT_FOUND,
							// STALE or ERROR_LOADING, so receivers can tell why nothing was
							// loaded.
							notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
							notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
				    		sendBroadcast(notLoadedIntent);
						}
	            	}
	            	else {
		            	setStatus(PlaylistStatus.CANCELLED_LOADING);
		            	broadcastError(filename, null);
	            	}
            	}
				else {
	            	setStatus(PlaylistStatus.ERROR_LOADING);
	            	broadcastError(filename, null);
				}
            } else if (ACTION_EXPAND.equals(action)) {
            	// Set first, so even a request with no current playlist passes through EXPANDING
            	// before ERROR_EXPANDING.
            	setStatus(PlaylistStatus.EXPANDING);
            	
            	Playlist playlistCurrent = currentPlaylist;

            	String currentFilename = null;
            	String currentPlaylistId = null;
            	if (playlistCurrent != null) {
	            	currentPlaylistId = playlistCurrent.getId();

	            	// A missing extra yields 0; all four ids must name string-array resources for
	            	// the getStringArray calls below.
	            	int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	            	int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	            	int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	            	int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	            	String filename = intent.getStringExtra(EXTRA_FILENAME);
	            	// A null filename passes the empty check, so with the flag set savePlaylist
	            	// still runs and reports ERROR_SAVING; an empty filename turns the save off.
	            	boolean saveAfterExpanding =
	            			(!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) );

	            	Playlist expandedPlaylist = null;
	            	
	            	// A cancel that arrived before this request started stops it here, before any
	            	// expander is built.
	            	if (cancelled) {
	            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		            	broadcastError(null, playlistCurrent.getId());
	            	}
	            	else
	            	if (playlistCurrent != null) {
	            		currentFilename = filename;
		            	Resources res = getResources();
		            	
		            	if (res != null) {
		            		// Stored in the field before the long build so onStartCommand or
		            		// onDestroy can cancel it while it runs.
		            		expander = new PlaylistExpander(playlistCurrent.getId(), playlistCurrent.getTitle());
		            		
		            		if (expander != null) {
				            	String[] files = res.getStringArray(filesResId);
						        String[] titles = res.getStringArray(titlesResId);
						        String[] descriptions = res.getStringArray(descriptionsResId);
						        String[] trackTypes = res.getStringArray(trackTypesResId);

						        // Starts from the current playlist's tracks, title, description
						        // and owner and appends the tracks named by the four arrays; the
						        // result is kept apart from currentPlaylist until the checks below
						        // accept it.
						        expandedPlaylist = expander
						        		.withTracks(playlistCurrent.getTracks())
						        		.withTitle(playlistCurrent.getTitle())
						        		.withDescription(playlistCurrent.getDescription())
						        		.setOwner(playlistCurrent.getOwner())
							        	.addTracks(files, titles, descriptions, trackTypes)
							        	.build();
		            		}
		            	}
	            	}

	            	// The outcome checks run in this order so a cancel before start, a cancel
	            	// during the build, a built playlist and a failure each give one outcome; the
	            	// first branch keeps an already reported cancel from also being reported as an
	            	// error.
	            	if (status == PlaylistStatus.CANCELLED_EXPANDING) {
	            		// already reported above
	            	}
	            	else
	            	if (expander != null && expander.isCancelled()) {
	            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		            	broadcastError(null, currentPlaylistId);
	            	}
	            	else
	            	if (expandedPlaylist != null) {
	            		// EXPANDED is persisted before the broadcast; a following save then moves
	            		// the status on to SAVING and then SAVED or ERROR_SAVING.
	            		setStatus(PlaylistStatus.EXPANDED);

	    				if (expandedPlaylist != null) {
							Intent intentExpanded = new Intent();
				    		intentExpanded.setAction(BROADCAST_PLAYLIST_EXPANDED);
				    		intentExpanded.addCategory(Intent.CATEGORY_DEFAULT);
				    		currentPlaylist = expandedPlaylist;
				    		intentExpanded.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
				    		sendBroadcast(intentExpanded);
	    				}
	    				
		            	if (saveAfterExpanding) {
		            		// Saves under the request's filename and sends its own saved or error
		            		// broadcast after the expanded one.
		            		savePlaylist(expandedPlaylist, currentFilename);
		            	}

	            	}
			    	else {
		            	// Reached when no playlist was built and no cancel was seen, for example
		            	// when getResources returned null.
		            	setStatus(PlaylistStatus.ERROR_EXPANDING);
		            	broadcastError(null, currentPlaylistId);
			    	}
            	}
            	else {
	            	// With no current playlist there is nothing to expand, so the error carries
	            	// neither filename nor id.
	            	setStatus(PlaylistStatus.ERROR_EXPANDING);
	            	broadcastError(null, null);
            	}
            } else if (ACTION_SAVE.equals(action)) {
            	setStatus(PlaylistStatus.SAVING);
            	String filename = intent.getStringExtra(EXTRA_FILENAME);
            	// Writes whatever currentPlaylist holds when this request is handled, so a save
            	// queued after a load or expand writes their result.
            	savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
            	// cancellation is handled in onStartCommand
            }
        }
    }

	/**
	 * Handles {@link Audio94134_PlaylistManager#ACTION_CANCEL} immediately, before queued
	 * requests run: marks the service as cancelled, stops running tasks and stops the service.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as soon as the intent is delivered, while onHandleIntent may
		// still be busy with an earlier request on the worker thread.
		if ((intent != null && ACTION_CANCEL.equals(intent.getAction()))) {
			cancelled = true;
			if (store != null) {
				store.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		// The cancel intent is still passed on here, so it is queued and later reaches
		// onHandleIntent, where it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}



	private void savePlaylist(Playlist p, String name) {
		Playlist playlistCurrent = p;
		// A null playlist, a null or empty name, or an IOException from save all fall through to
		// ERROR_SAVING; only a completed save returns early.
		if (playlistCurrent != null && name != null && !name.equals("")) {
			setStatus(PlaylistStatus.SAVING);
			// Kept in the field so onDestroy, seeing status SAVING, leaves this store running.
			store = new PlaylistFile(playlistCurrent);
			if (store != null) {
				try {
					store.save(this, name);
					setStatus(PlaylistStatus.SAVED);
	                Intent savedIntent = new Intent();
		    		savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		    		savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		    		savedIntent.putExtra(EXTRA_FILENAME, name);
		    		sendBroadcast(savedIntent);
		    		return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
    	broadcastError(name, null);
	}
	
	/**
	 * In-memory copy of the last status, read by broadcastError and the not-loaded broadcast;
	 * onDestroy reads it on the main thread, hence volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private void setStatus(PlaylistStatus status) {
    	// The field is set before persisting, so a broadcastError right after setStatus sends the
    	// new status.
    	this.status = status;
        SharedPreferences prefs = getSharedPreferences(TAG_PREFS, Context.MODE_PRIVATE);
        if (prefs != null) {
           SharedPreferences.Editor editor = prefs.edit();
           if (editor != null) {
        	   editor.putString(STATUS, status.name());
        	   // commit writes synchronously, so readStatus from another component sees the new
        	   // value before the next broadcast is sent.
        	   editor.commit();
           }
        }
	}

	/**
	 * Always includes the current status, so callers set the failure status first; filename and
	 * playlist id are added only when non-null, so receivers must treat both as optional.
	 */
	private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
	    intent.setAction(BROADCAST_ERROR);
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra(EXTRA_STATUS, status.name());
	    if (filename != null) {
		    intent.putExtra(EXTRA_FILENAME, filename);
	    }
	    if (playlistId != null) {
		    intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
	    }
	   
	    sendBroadcast(intent);
	}

	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist loadedPlaylist = null;
		store = new PlaylistFile();
		if (store != null) {
			try {
				// Time taken before loading, so a slow read does not count toward the file's age.
				long now = System.currentTimeMillis();
				store.load(this, filename);
				// If the store is cancelled or has failed without throwing, null is returned and
				// the status is set to ERROR_LOADING.
				boolean fileStateOk = !store.isCancelled() && !store.hasFailed();
				if (fileStateOk) {
					long age = now - store.timestamp;
					// A maxAge of 0 or less turns the age check off. With the one-day default of
					// 86,400,000, a file stamped 90,000,000 ms ago is STALE, and a timestamp in
					// the future gives a negative age, also STALE.
					if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						// Only this branch assigns the result, so every other outcome returns null
						// and leaves the status to say why.
						loadedPlaylist = store.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
        return loadedPlaylist;
    }

}
