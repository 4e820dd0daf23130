/*
 * A background service that takes LOAD, EXPAND, SAVE and CANCEL intents. It runs the first three
 * one at a time on the IntentService worker thread, while CANCEL takes effect at once in
 * onStartCommand. Every step records its progress through setStatus, which sets an instance field
 * and also writes the enum name to a private preferences file, so the static readers can query it
 * from any context. LOAD reads a file into the static current playlist. EXPAND builds a larger
 * playlist from that current playlist and four string-array resources, and can then save it. SAVE
 * writes the current playlist out, and each outcome is announced by a broadcast.
 */
package com.weldenia.fayrouz2016;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Çalma listelerini yerel dosyadan yükleyen, kaynak dizileriyle genişleten ve
 * dosyaya kaydeden bir IntentService. Sonuçlar yayın (broadcast) ile bildirilir,
 * durum ise paylaşılan tercihlerde saklanır.
 */
public class Audio95543_PlaylistManager extends IntentService {
    /**
     * Yüklenen veya genişletilen geçerli çalma listesi
     */
    private static Playlist currentPlaylist = null;

    /**
     * IntentService öğesinde çalma listeleri genişletmek için kullanılan sınıfın bir örneği
     */
    private volatile PlaylistExpander expander = null;
    /**
     * IntentService öğesinde çalma listeleri yüklemek ve kaydetmek için kullanılan sınıfın bir örneği
     */
    private volatile PlaylistFile storage = null;

    /**
     * Geçerli Audio95543_PlaylistManager hizmetinin iptal edilip edilmediği
     */
    private volatile boolean cancelled = false;

    /**
     * Geçerli çalma listesini döndürür
     *
     * @return PlaylistManager hizmetinden geçerli çalma listesi.
     */
    static Playlist getCurrentPlaylist() {
        return Audio95543_PlaylistManager.currentPlaylist;
    }

    /**
     * Replaces the playlist that EXPAND and SAVE work from. The field is static, so every instance
     * of this service and every caller in the same process shares this one value.
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audio95543_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * Reads the last status that any instance stored under STATUS in this class's private
     * preferences file. It reads preferences rather than the instance field, so callers need only
     * a context and not the running service. If the stored name is not a PlaylistStatus constant,
     * valueOf throws IllegalArgumentException.
     */
    static PlaylistStatus readStatus(final ContextWrapper p_contextWrapper) {
        /* Tercihlerde kayıtlı durum yoksa UNKNOWN döner */
        PlaylistStatus readStatus = PlaylistStatus.UNKNOWN;
        final SharedPreferences readStatusSharedPreferences = p_contextWrapper.getSharedPreferences("com.weldenia.fayrouz2016.Audio95543.PlaylistManager", 0);
        if (readStatusSharedPreferences != null) {
            if (readStatusSharedPreferences.contains("STATUS")) {
                final String readStatusName = readStatusSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                readStatus = PlaylistStatus.valueOf(readStatusName);
            }
        }
        return readStatus;
    }

    /**
     * Çalma listesini dosyadan yükler. Kaydın yaşı istenen en büyük yaşı aşarsa
     * (veya negatifse) çalma listesi STALE olarak işaretlenir ve yüklenmez; aksi
     * takdirde yüklenir ve durum FRESH olur.
     *
     * @return yüklenen çalma listesi veya yüklenemediyse null
     */
    private Playlist loadPlaylist(String p_manifestAssetFilename, long p_maxManifestAgeMillisecs) {
        Playlist loadedPlaylist = null;
        // The new PlaylistFile goes into the field rather than a local, so onStartCommand or
        // onDestroy on the main thread can mark it cancelled while load runs.
        storage = new PlaylistFile();
        if (storage != null) {
            try {
                // The clock is read before the file is read, so the age is measured from the
                // moment the request began.
                final long timeNow = System.currentTimeMillis();
                storage.load(this, p_manifestAssetFilename);
                if ((!storage.isCancelled()) && (!storage.hasFailed())) {
                    long playlistAge = timeNow - storage.timestamp;
                    // Example with the default limit of 86400000 ms: a file stamped 5000 ms ago
                    // has age 5000 and is FRESH. One stamped 90000000 ms ago is STALE. A timestamp
                    // later than now gives a negative age, which is also STALE. A limit of zero or
                    // less skips the age test entirely.
                    if (p_maxManifestAgeMillisecs <= 0 || (!(playlistAge < 0) && (playlistAge <= p_maxManifestAgeMillisecs))) {
                        loadedPlaylist = storage.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                // A missing file gets its own status, so listeners can tell it apart from other
                // read errors through the STATUS extra.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loadedPlaylist;
    }

    public Audio95543_PlaylistManager() {
        // The simple class name becomes the name that IntentService gives its worker thread.
        super(Audio95543_PlaylistManager.class.getSimpleName());
    }

    /**
     * Holds the last status this instance set. It is volatile because the worker thread writes it
     * and onDestroy reads it on the main thread. broadcastError copies its name into the STATUS
     * extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Sets the field, then persists the enum name with commit(), which writes synchronously, so
     * readStatus sees the new value as soon as this returns. The boolean that commit returns is
     * not checked.
     */
    private void setStatus(PlaylistStatus p_status) {
        status = p_status;
        final SharedPreferences setStatusSharedPreferences = getSharedPreferences("com.weldenia.fayrouz2016.Audio95543.PlaylistManager", 0);
        if (setStatusSharedPreferences != null) {
            SharedPreferences.Editor setStatusPreferencesEditor = setStatusSharedPreferences.edit();
            if (setStatusPreferencesEditor != null) {
                setStatusPreferencesEditor.putString("STATUS", p_status.name());
                setStatusPreferencesEditor.commit();
            }
        }
    }

    /**
     * Callers must set the status before calling this, because the error intent takes its STATUS
     * extra from the current field. The file name and playlist id are attached only when they are
     * non-null.
     */
    private void broadcastError(final String p_fileName, final String p_playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.weldenia.fayrouz2016.Audio95543.PlaylistManager.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.STATUS", status.name());
        if (p_fileName != null) {
            errorIntent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", p_fileName);
        }
        if (p_playlistId != null) {
            errorIntent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.PLAYLIST_ID", p_playlistId);
        }
        sendBroadcast(errorIntent);
    }

    private void savePlaylist(final Playlist p_playlistToSave, final String p_targetFileName) {
        // A null playlist, a null name or an empty name never reaches PlaylistFile. The error
        // broadcast then carries ERROR_SAVING and the name as given, if there is one.
        if ((p_playlistToSave == null) || (p_targetFileName == null) || "".equals(p_targetFileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(p_targetFileName, null);
        } else {
            // SAVING is set again here because the EXPAND path calls this method directly, without
            // going through the SAVE action that sets it first.
            setStatus(PlaylistStatus.SAVING);
            // Replacing the field means onDestroy checks this file object, and it leaves the
            // object's state alone while the status is SAVING.
            storage = new PlaylistFile(p_playlistToSave);
            if (storage != null) {
                try {
                    // On success the status becomes SAVED and a PLAYLIST_SAVED broadcast names the
                    // target file. An IOException instead leads to ERROR_SAVING and an error
                    // broadcast.
                    storage.save(this, p_targetFileName);
                    setStatus(PlaylistStatus.SAVED);
                    Intent playlistExpandedIntent = new Intent();
                    playlistExpandedIntent.setAction("com.weldenia.fayrouz2016.Audio95543.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    playlistExpandedIntent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", p_targetFileName);
                    sendBroadcast(playlistExpandedIntent);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(p_targetFileName, null);
                }
            }
        }
    }

    /**
     * These helpers compare the persisted status, so they report whatever the last instance wrote,
     * even after that instance has stopped.
     */
    static boolean isExpanding(ContextWrapper p_contextWrapper) {
        return (Audio95543_PlaylistManager.readStatus(p_contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper p_contextWrapper) {
        /* Durum bir kez yerel değişkene okunur, böylece iki karşılaştırma da aynı değeri kullanır. */
        PlaylistStatus status = Audio95543_PlaylistManager.readStatus(p_contextWrapper);
        return ((status == PlaylistStatus.LOADING) || ((status == PlaylistStatus.EXPANDING)));
    }

    static boolean isSavingOrExpanding(ContextWrapper p_contextWrapper) {
        /* Yukarıdaki dayanak aynı zamanda burada da uygulanıyor */
        PlaylistStatus status = Audio95543_PlaylistManager.readStatus(p_contextWrapper);
        return ((status == PlaylistStatus.SAVING) || ((status == PlaylistStatus.EXPANDING)));
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        /* Kaydetme dışında bekleyen veya süren işler iptal edilir */
        if ((status != PlaylistStatus.SAVING) && ((storage != null) && (storage.isPending() || storage.isRunning()))) {
            storage.state = TaskState.CANCELLED;
        }
        // The expander is cancelled if it is pending or running, whatever the current status is.
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent p_intent) {
        // Called on the worker thread, one queued intent at a time, in the order they arrived.
        if (p_intent != null) {
            final String action = p_intent.getAction();
            if ("com.weldenia.fayrouz2016.Audio95543.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is persisted before the file name is checked, so isLoadingOrExpanding
                // returns true for the whole request.
                setStatus(PlaylistStatus.LOADING);
                final String filename = p_intent.getStringExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME");
                // Without the extra, the age limit is 86400000 ms. A caller can pass zero or less
                // to accept a file of any age.
                final long maxAgeMillisecs = p_intent.getLongExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if ((filename == null) || ("".equals(filename))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation is checked after loading and can come from three places: the
                    // flag, the file object, or an expander left in the field by an earlier
                    // EXPAND. Any one of them turns the result into CANCELLED_LOADING, even if a
                    // playlist was read.
                    if (cancelled || ((storage != null) && storage.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (loadedPlaylist == null) {
                        // The STATUS extra carries whatever status loadPlaylist left behind, such
                        // as STALE or NOT_FOUND.
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction("com.weldenia.fayrouz2016.Audio95543.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoadedIntent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.STATUS", status.name());
                        notLoadedIntent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(notLoadedIntent);
                    } else if (loadedPlaylist != null) {
                        Intent playlistLoadedIntent = new Intent();
                        playlistLoadedIntent.setAction("com.weldenia.fayrouz2016.Audio95543.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Only a successful load replaces the shared current playlist. Every other
                        // outcome keeps the previous one.
                        currentPlaylist = loadedPlaylist;
                        playlistLoadedIntent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(playlistLoadedIntent);
                    }
                }
            } else if ("com.weldenia.fayrouz2016.Audio95543.PlaylistManager.action.EXPAND".equals(action)) {
                // Statik değer bu sırada değişebileceği için geçerli çalma listesi yerel değişkene alınır
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlistToExpand = currentPlaylist;
                if (playlistToExpand != null) {
                    String playlistId = playlistToExpand.getId();
                    // Each resource ID defaults to 0 when its extra is absent. All four IDs are
                    // read before the cancel flag is checked.
                    int FilesTextArrayResourceId = p_intent.getIntExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILES_RES_ID", 0);
                    int TitlesTextArrayResourceId = p_intent.getIntExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int DescriptionsTextArrayResourceId = p_intent.getIntExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int TrackTypesTextArrayResourceId = p_intent.getIntExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = p_intent.getStringExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME");
                    // Saving after expansion requires the boolean extra and a name that is not the
                    // empty string. A missing name is not excluded here, so savePlaylist then
                    // reports ERROR_SAVING.
                    boolean saveAfterExpanding = (!"".equals(filename)) && p_intent.getBooleanExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist expandedPlaylist = null;
                    // A cancel that arrived before this point skips the build entirely.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.getId());
                    } else {
                        final Resources expandResources = getResources();
                        if (expandResources != null) {
                            // The expander is kept in the field, so a CANCEL handled in
                            // onStartCommand can call cancel() on it while the build runs.
                            expander = new PlaylistExpander(playlistToExpand.getId(), playlistToExpand.getTitle());
                            if (expander != null) {
                                String[] FilesTextArray = expandResources.getStringArray(FilesTextArrayResourceId);
                                String[] TitlesTextArray = expandResources.getStringArray(TitlesTextArrayResourceId);
                                String[] DescriptionsTextArray = expandResources.getStringArray(DescriptionsTextArrayResourceId);
                                String[] TrackTypesTextArray = expandResources.getStringArray(TrackTypesTextArrayResourceId);
                                // The result starts from the current playlist's id, title, tracks,
                                // description and owner. addTracks then appends tracks made from
                                // the four resource arrays, passed in that order.
                                expandedPlaylist = expander.
                                        withTracks(playlistToExpand.getTracks()).
                                        withDescription(playlistToExpand.getDescription()).
                                        setOwner(playlistToExpand.getOwner()).
                                        addTracks(FilesTextArray, TitlesTextArray, DescriptionsTextArray, TrackTypesTextArray).
                                        build();
                            }
                        }
                    }
                    // A cancel during the build outranks any result and is reported as
                    // CANCELLED_EXPANDING.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent playlistExpandedIntent = new Intent();
                            playlistExpandedIntent.setAction("com.weldenia.fayrouz2016.Audio95543.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist becomes the shared current one before the
                            // broadcast is sent, so a receiver that calls getCurrentPlaylist sees
                            // it.
                            currentPlaylist = expandedPlaylist;
                            playlistExpandedIntent.putExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(playlistExpandedIntent);
                        }
                        // Saving happens after the EXPANDED broadcast, so listeners can get
                        // PLAYLIST_EXPANDED followed by PLAYLIST_SAVED or an error for the same
                        // request.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist, such as before any LOAD has succeeded, EXPAND
                    // fails and the error broadcast has neither a file name nor a playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.weldenia.fayrouz2016.Audio95543.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE always works on the shared current playlist. If that playlist is null,
                // savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = p_intent.getStringExtra("com.weldenia.fayrouz2016.PlaylistManager.extra.FILENAME");
                savePlaylist(getCurrentPlaylist(), filename);
            } else if ("com.weldenia.fayrouz2016.Audio95543.PlaylistManager.action.CANCEL".equals(action)) {
                /* Cancel is processed by onStartCommand() Method */
            }
        }
    }

    @Override
    public int onStartCommand(Intent p_intent, int p_flags, int p_startId) {
        // This runs on the main thread when the intent is delivered, before it is queued, so a
        // CANCEL can reach work already running on the worker thread.
        if ((p_intent != null) && "com.weldenia.fayrouz2016.Audio95543.PlaylistManager.action.CANCEL".equals(p_intent.getAction())) {
            // The flag stays true for the life of this instance, so LOAD and EXPAND intents still
            // in the queue are reported as cancelled.
            cancelled = true;
            if (storage != null) {
                storage.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // stopSelf() asks the service to stop. The CANCEL intent is still handed to super
            // below and queued, and onHandleIntent ignores it.
            stopSelf();
        }
        /* İptal, intent kuyruktan işlenmeden önce burada hemen uygulanır */
        return super.onStartCommand(p_intent, p_flags, p_startId);
    }
}
