/*
 * Keeps one AudioCacheMap of audio items and their download state, and fills it by starting the
 * downloader, saver and loader services with intents. Three receivers registered in onCreate learn
 * the results of those services and write them back into this object's package-private fields.
 * Switching cache files is a chain: switchCache records pendingFile and saves the current map, the
 * saver receiver then calls loadCache, and the loader receiver installs the parcelled map and sets
 * cacheFileName. onDestroy unregisters the receivers, saves the map under cacheFileName and nulls
 * it, after which every AudioCache method returns a default value.
 */
package com.weldenia.fayrouz2016;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Bound and started service that owns the audio cache map and forwards every AudioCache call
 * to it. It starts the saver, loader and downloader services and re-broadcasts their results under
 * AudioCache actions. At most one save and one load are tracked at a time.
 */
public class AudioCacheService extends Service implements AudioCache {
    private final Handler handler = new Handler();
    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
    /**
     * Describes the one save in flight. saveCache compares a request against savingFile to skip a
     * repeat, and the saver receiver matches results against it; it is reset to empty when a save
     * ends.
     */
    boolean isSaving;
    String savingFile;
    /**
     * Same roles for the load in flight, matched by the loader receiver.
     */
    boolean isLoading;
    String loadingFile;
    /**
     * Name of the file the current map was loaded from. It is set only when a load succeeds and
     * stays empty until then, which makes the first switchCache load directly.
     */
    String cacheFileName = "";
    /**
     * File to load once the running save ends; set by switchCache and consumed by the saver
     * receiver.
     */
    String pendingFile = "";
    /**
     * Replaced by the loader receiver on each successful load and set to null in onDestroy, which
     * is why every delegate checks for null.
     */
    AudioCache cache = new AudioCacheMap();
    /**
     * Only stored by setListener; the map itself reports to a ServiceCacheListener on this
     * service.
     */
    CacheListener listener;

    /**
     * All broadcast helpers send implicit intents with CATEGORY_DEFAULT. Load, save and cancel
     * carry FILENAME, error and status carry FILE, and download and delete carry FROM_URI and
     * TO_PATH.
     */
    final void broadcastLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.weldenia.fayrouz2016.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.weldenia.fayrouz2016.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    final void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.weldenia.fayrouz2016.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.weldenia.fayrouz2016.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    final void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.weldenia.fayrouz2016.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.weldenia.fayrouz2016.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    /**
     * Used for load and save failures, which concern no single item; the variants below put the
     * failed item in FILE.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.weldenia.fayrouz2016.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.weldenia.fayrouz2016.extra.FILE", "");
        sendBroadcast(intent);
    }

    final void broadcastFileError(String file) {
        Intent intent = new Intent();
        intent.setAction("com.weldenia.fayrouz2016.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.weldenia.fayrouz2016.extra.FILE", file);
        sendBroadcast(intent);
    }

    final void broadcastErrorMessage(String file, String message) {
        Intent intent = new Intent();
        intent.setAction("com.weldenia.fayrouz2016.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.weldenia.fayrouz2016.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.weldenia.fayrouz2016.extra.FILE", file);
        sendBroadcast(intent);
    }

    final void broadcastStatusChange(String item, CacheState state) {
        Intent intent = new Intent();
        intent.setAction("com.weldenia.fayrouz2016.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The state travels as its enum name, so a receiver can rebuild it with
        // CacheState.valueOf.
        intent.putExtra("com.weldenia.fayrouz2016.extra.STATUS", state.name());
        intent.putExtra("com.weldenia.fayrouz2016.extra.FILE", item);
        sendBroadcast(intent);
    }

    final void broadcastDownloaded(String item, String path, boolean play) {
        Intent intent = new Intent();
        intent.setAction("com.weldenia.fayrouz2016.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.weldenia.fayrouz2016.extra.FROM_URI", item);
        intent.putExtra("com.weldenia.fayrouz2016.extra.TO_PATH", path);
        intent.putExtra("com.weldenia.fayrouz2016.extra.AUTOPLAY", play);
        sendBroadcast(intent);
    }

    final void broadcastDownloading(String item, String path) {
        Intent intent = new Intent();
        intent.setAction("com.weldenia.fayrouz2016.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.weldenia.fayrouz2016.extra.FROM_URI", item);
        intent.putExtra("com.weldenia.fayrouz2016.extra.TO_PATH", path);
        sendBroadcast(intent);
    }

    final void broadcastDeleted(String item, String path) {
        Intent intent = new Intent();
        intent.setAction("com.weldenia.fayrouz2016.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.weldenia.fayrouz2016.extra.FROM_URI", item);
        intent.putExtra("com.weldenia.fayrouz2016.extra.TO_PATH", path);
        sendBroadcast(intent);
    }

    /**
     * On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED so broadcasts from
     * other apps cannot reach it. Older platforms use the plain overload, since that constant is
     * not available there.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Hands the whole map to the saver service as a parcelable extra, and the cast assumes the map
     * is an AudioCacheMap. A filename equal to savingFile starts nothing. savingFile is set before
     * startService so the receiver can match the result.
     */
    private void saveCache(String filename) {
        if(filename!=null && filename.length()>0 && cache!=null && !filename.equals(savingFile)) {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            intent.putExtra("com.weldenia.fayrouz2016.extra.AUDIO_CACHE", (AudioCacheMap) cache);
            intent.putExtra("com.weldenia.fayrouz2016.extra.FILENAME", filename);
            isSaving = true;
            savingFile = filename;
            this.startService(intent);
        }
    }

    /**
     * Starts the loader for a file unless that file is already loading. The map itself is replaced
     * only when LOADED arrives. Clearing a matching pendingFile keeps a later save result from
     * starting the same load twice.
     */
    final void loadCache(String filename) {
        if(filename!=null && filename.length()>0 && cache!=null && !filename.equals(loadingFile)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.weldenia.fayrouz2016.extra.FILENAME", filename);
            isLoading = true;
            loadingFile = filename;
            this.startService(intent);
            if(filename.equals(this.pendingFile)) {
                this.pendingFile = "";
            }
        }
    }

    /**
     * Example: with cacheFileName a.dat, switchCache(b.dat) sets pendingFile to b.dat and saves
     * a.dat; b.dat loads after that save ends. With no current file it loads at once, and asking
     * for the current file only drops any pending switch.
     */
    public final void switchCache(String filename) {
        if(filename!=null && filename.length()>0) {
            if(cacheFileName==null || cacheFileName.length() == 0) {
                loadCache(filename);
            }else {
                if(!filename.equals(cacheFileName)) {
                    pendingFile = filename;
                    // If a save of this file is already running, saveCache starts nothing and the
                    // pending load waits for that save's result instead.
                    saveCache(cacheFileName);
                }else {
                    pendingFile = "";
                }
            }
        }
    }

    /**
     * Returns true when the item is already on disk or a download was started. It returns false
     * for a missing map or item, or when no network is reported, and those paths change no state.
     */
    public final boolean download(String item, boolean overwrite, boolean play) {

        if(cache==null || item==null || item.length() == 0) return false;

        // Without overwrite, a cached item whose file still exists is set READY and reported with
        // ALREADY_IN_CACHE, echoing AUTOPLAY. A cached entry whose file is missing falls through
        // to a fresh download.
        if(!overwrite) {
            if (cache.isCached(item)) {
                String filepath = cache.getFilePath(item);
                File file = new File(filepath);
                if (file.exists()) {
                    cache.setState(item, CacheState.READY);
                    Intent intent = new Intent();
                    intent.setAction("com.weldenia.fayrouz2016.AudioCache.broadcast.ALREADY_IN_CACHE");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.weldenia.fayrouz2016.extra.FROM_URI", item);
                    intent.putExtra("com.weldenia.fayrouz2016.extra.TO_PATH", filepath);
                    intent.putExtra("com.weldenia.fayrouz2016.extra.AUTOPLAY", play);
                    sendBroadcast(intent);
                    return true;
                }
            }
        }

        if(NetworkState.isAvailable()) {
            // Queue the item for download
            cache.setState(item, CacheState.QUEUED);
            // Make sure the target directory is already created...
            File cacheDir = new File(cache.getCacheDirPath());
            cacheDir.mkdirs();
            // Set the filepath
            String filepath = cache.getTempPath(item);
            // The temp path is stored on the item first, and the TO_PATH extra below is read back
            // through getFilePath after that.
            cache.setPath(item, filepath);
            // Create the intent to start download
            Intent intent = new Intent(this, FileDownloader.class);
            // From-Uri
            intent.putExtra("com.weldenia.fayrouz2016.extra.FROM_URI", item);
            // To-Path
            intent.putExtra("com.weldenia.fayrouz2016.extra.TO_PATH", cache.getFilePath(item));
            // Accept header
            intent.putExtra("com.weldenia.fayrouz2016.extra.ACCEPT_HEADER", "audio/*");
            // Auto-Play
            intent.putExtra("com.weldenia.fayrouz2016.extra.AUTOPLAY", play);
            // Overwrite
            intent.putExtra("com.weldenia.fayrouz2016.extra.OVERWRITE", overwrite);
            // Unacceptable mime types
            ArrayList<String> unacceptableTypes = new ArrayList<String>();
            unacceptableTypes.add("text/html");
            intent.putStringArrayListExtra("com.weldenia.fayrouz2016.extra.UNACCEPTABLE_MIME_TYPES", unacceptableTypes);

            // Call the downloader
            this.startService(intent);
            // True here means only that the request reached the downloader; the outcome arrives
            // later through the downloader receiver.
            return true;
        }
        return false;
    }

    /**
     * Only an item in DOWNLOADING state gets a CANCEL intent sent to FileDownloader, and QUEUED or
     * any other state sends nothing. The item's state changes later, through the downloader's
     * CANCELLED broadcast.
     */
    public final void cancelDownload(String item) {
        if(cache!=null && item!=null && item.length()>0) {
            CacheState state = cache.getStatus(item);
            if(state!=CacheState.QUEUED){
                if(state==CacheState.DOWNLOADING) {
                    Intent intent = new Intent("com.weldenia.fayrouz2016.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                    intent.putExtra("com.weldenia.fayrouz2016.extra.FROM_URI", item);
                    this.startService(intent);
                }
            }
        }
    }

    /**
     * Requires a map, a non-empty item, a reported network and a cached item, or else returns
     * false. An existing file is deleted asynchronously by DeleteFileTask with a DeleteCallback. A
     * file that is already gone is resolved at once by clearing the downloaded flag and setting
     * READY. Returns true once the conditions hold, even when the stored path is empty.
     */
    public final boolean deleteItem(String item) {

        if(cache!=null && item!=null && item.length()>0 && NetworkState.isAvailable() && cache.isCached(item)) {
            String filepath = cache.getFilePath(item);

            if (filepath != null && filepath.length() > 0) {
                File file = new File(filepath);
                if (file.exists()) {
                    DeleteCallback callback = new DeleteCallback(this, item, filepath);
                    new DeleteFileTask(callback).execute(filepath);
                }else {
                    cache.setDownloaded(item, false);
                    cache.setState(item, CacheState.READY);
                }
            }
            return true;
        }

        return false;
    }

    /**
     * The AudioCache setters forward to the map and do nothing once onDestroy has cleared it.
     */
    @Override
    public final void setPath(String item, String data) {
        if(cache != null) {
            cache.setPath(item, data);
        }
    }

    @Override
    public final void setDownloaded(String item, boolean value) {
        if(cache!=null)
            cache.setDownloaded(item, value);
    }

    @Override
    public final void setProgress(String item, int progress) {
        if(cache!=null)
            cache.setProgress(item, progress);
    }

    @Override
    public final void setState(String item, CacheState state) {
        if(cache!=null)
            cache.setState(item, state);
    }

    @Override
    public final void setItem(String file, int duration, CacheState state) {
        if(cache!=null)
            cache.setItem(file, duration, state);
    }

    /**
     * Not forwarded: the map keeps the ServiceCacheListener attached in onCreate and by the loader
     * receiver.
     */
    @Override
    public final void setListener(CacheListener listener) {
        this.listener = listener;
    }

    /**
     * The getters return NONE, an empty string, CacheItem.empty() or false when the map is null.
     */
    @Override
    public final CacheState getStatus(String file) {
        return cache!=null?cache.getStatus(file):CacheState.NONE;
    }

    @Override
    public final String getFilePath(String file) {
        return cache!=null?cache.getFilePath(file):"";
    }

    @Override
    public final String getTempPath(String file) {
        return cache!=null?cache.getTempPath(file):"";
    }

    @Override
    public final String getFinalPath(String file) {
        return cache!=null?cache.getFinalPath(file):"";
    }

    @Override
    public final CacheItem getItem(String file) {
        return cache!=null?cache.getItem(file):CacheItem.empty();
    }

    @Override
    public final boolean isCached(String file) {
        return cache!=null?cache.isCached(file):false;
    }

    @Override
    public final String getCacheDirPath() {
        return cache!=null?cache.getCacheDirPath():"";
    }

    @Override
    public final boolean contains(String file) {
        return cache!=null?cache.contains(file):false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    /**
     * Returning true makes the system call onRebind when clients bind again after all have
     * unbound.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    /**
     * NetworkState gets this context first because download and deleteItem query it. A null map or
     * the shared EMPTY instance is replaced before the listener is attached.
     */
    @Override
    public void onCreate() {
        NetworkState.setContext(this);
        if(cache==null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap();
        }
        cache.setListener(new ServiceCacheListener(this));

        // Each receiver is created and registered only while its field is null, and onDestroy
        // unregisters and nulls it. The save and load trackers are reset here so no stale name
        // blocks the first request.
        if(downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.weldenia.fayrouz2016.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.weldenia.fayrouz2016.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.weldenia.fayrouz2016.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.weldenia.fayrouz2016.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerAppReceiver(downloaderReceiver, filter);
            }
        }

        if(saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.weldenia.fayrouz2016.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.weldenia.fayrouz2016.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.weldenia.fayrouz2016.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, filter);
                isSaving = false;
                savingFile = "";
            }
        }

        if(loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.weldenia.fayrouz2016.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.weldenia.fayrouz2016.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.weldenia.fayrouz2016.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, filter);
                isLoading = false;
                loadingFile = "";
            }
        }
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered before the final save, so this instance never sees that
        // save's result or any pending load.
        if(downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if(saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            isSaving = false;
            savingFile = "";
        }

        if(loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            isLoading = false;
            loadingFile = "";
        }

        // savingFile was just reset, so this save is not skipped as a duplicate, and an empty
        // cacheFileName saves nothing. It must run before cache is nulled because saveCache needs
        // the map.
        saveCache(cacheFileName);

        if(cache!=null) {
            cache.setListener((CacheListener)null);
        }
        cache=null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // SAVE_CACHE and LOAD_CACHE fall back to the default cache file when FILENAME is missing
        // or empty. START and SET_ITEM do nothing beyond starting the service.
        String action = intent.getAction();

        // Start: nothing to do here
        if(action.equals("com.weldenia.fayrouz2016.AudioCache.action.START")) {
        }
        // Save the cache to a file
        else if (action.equals("com.weldenia.fayrouz2016.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.weldenia.fayrouz2016.extra.FILENAME");
            if(filename==null || filename.length()==0) {
                filename = "com.weldenia.fayrouz2016_cache.dat";
            }
            saveCache(filename);
        }
        // Load cache from file
        else if (action.equals("com.weldenia.fayrouz2016.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.weldenia.fayrouz2016.extra.FILENAME");
            if(filename==null || filename.length()==0) {
                filename = "com.weldenia.fayrouz2016_cache.dat";
            }
            loadCache(filename);
        }
        // Set item: not handled
        else if(action.equals("com.weldenia.fayrouz2016.AudioCache.action.SET_ITEM")) {
        }
        // Download item
        else if(action.equals("com.weldenia.fayrouz2016.AudioCache.action.DOWNLOAD")) {
            String item = intent.getStringExtra("com.weldenia.fayrouz2016.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.weldenia.fayrouz2016.extra.OVERWRITE", false);
            boolean play = intent.getBooleanExtra("com.weldenia.fayrouz2016.extra.AUTOPLAY", false);
            download(item, overwrite, play);
        }
        // Delete item
        else if(action.equals("com.weldenia.fayrouz2016.AudioCache.action.DELETE")) {
            String item = intent.getStringExtra("com.weldenia.fayrouz2016.extra.FROM_URI");
            deleteItem(item);
        }
        // With START_NOT_STICKY, the system does not recreate the service after its process is
        // killed unless new start intents are pending.
        return START_NOT_STICKY;
    }
}
