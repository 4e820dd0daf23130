package com.weldenia.fayrouz2016;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.MimeTypeMap;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * The cache entries, keyed by item URI. Every setter creates the entry it names when it is
 * missing. The sync tasks change entries from background threads while the service's receivers
 * change them on the main thread, so access is synchronized. The whole map travels as the
 * AUDIO_CACHE extra to AudioCacheSaver and back from AudioCacheLoader.
 */
public class AudioCacheMap implements AudioCache, Parcelable {
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
    private CacheListener listener;

    public AudioCacheMap() {
    }

    private CacheItem entry(String item) {
        CacheItem entry = items.get(item);
        if (entry == null) {
            entry = new CacheItem();
            items.put(item, entry);
        }
        return entry;
    }

    @Override
    public synchronized void setPath(String item, String path) {
        entry(item).path = path != null ? path : "";
    }

    @Override
    public synchronized void setDownloaded(String item, boolean value) {
        entry(item).downloaded = value;
    }

    @Override
    public synchronized void setProgress(String item, int progress) {
        entry(item).progress = progress;
    }

    /**
     * The listener hears of the change only when the state really changes.
     */
    @Override
    public void setState(String item, CacheState state) {
        CacheListener notify = null;
        synchronized (this) {
            CacheItem entry = entry(item);
            if (entry.state != state) {
                entry.state = state;
                notify = listener;
            }
        }
        if (notify != null) {
            notify.onStateChanged(item, state);
        }
    }

    @Override
    public void setItem(String item, int duration, CacheState state) {
        synchronized (this) {
            entry(item).duration = duration;
        }
        setState(item, state);
    }

    @Override
    public synchronized void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized CacheState getStatus(String item) {
        CacheItem entry = items.get(item);
        return entry != null ? entry.state : CacheState.NONE;
    }

    @Override
    public synchronized String getFilePath(String item) {
        CacheItem entry = items.get(item);
        return entry != null ? entry.path : "";
    }

    /**
     * The file a download of the item is written to: a name made from the item's URI (keeping
     * its extension) inside the cache directory.
     */
    @Override
    public String getTempPath(String item) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(item);
        return getCacheDirPath() + "/" + digest(item) + (extension.length() > 0 ? "." + extension : "");
    }

    /**
     * The file stays where it was downloaded, so the final path is the download path.
     */
    @Override
    public String getFinalPath(String item) {
        return getTempPath(item);
    }

    @Override
    public synchronized CacheItem getItem(String item) {
        CacheItem entry = items.get(item);
        return entry != null ? entry : CacheItem.empty();
    }

    @Override
    public synchronized boolean isCached(String item) {
        CacheItem entry = items.get(item);
        return entry != null && entry.downloaded;
    }

    /**
     * The map has no Context, so its directory is the app's folder on external storage.
     */
    @Override
    public String getCacheDirPath() {
        return Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.weldenia.fayrouz2016/cache/audio";
    }

    @Override
    public synchronized boolean contains(String item) {
        return items.containsKey(item);
    }

    private static String digest(String item) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(item.getBytes("UTF-8"));
            StringBuilder name = new StringBuilder();
            for (byte b : hash) {
                name.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
            }
            return name.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The file format of AudioCacheSaver and AudioCacheLoader: the entry count, then each entry.
     */
    synchronized void write(DataOutputStream out) throws IOException {
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            CacheItem entry = e.getValue();
            out.writeUTF(e.getKey());
            out.writeUTF(entry.path);
            out.writeBoolean(entry.downloaded);
            out.writeInt(entry.progress);
            out.writeInt(entry.duration);
            out.writeUTF(entry.state.name());
        }
    }

    static AudioCacheMap read(DataInputStream in) throws IOException {
        AudioCacheMap map = new AudioCacheMap();
        for (int i = in.readInt(); i > 0; i--) {
            CacheItem entry = map.entry(in.readUTF());
            entry.path = in.readUTF();
            entry.downloaded = in.readBoolean();
            entry.progress = in.readInt();
            entry.duration = in.readInt();
            entry.state = CacheState.valueOf(in.readUTF());
        }
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(Parcel out, int flags) {
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            CacheItem entry = e.getValue();
            out.writeString(e.getKey());
            out.writeString(entry.path);
            out.writeInt(entry.downloaded ? 1 : 0);
            out.writeInt(entry.progress);
            out.writeInt(entry.duration);
            out.writeString(entry.state.name());
        }
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            for (int i = in.readInt(); i > 0; i--) {
                CacheItem entry = map.entry(in.readString());
                entry.path = in.readString();
                entry.downloaded = in.readInt() != 0;
                entry.progress = in.readInt();
                entry.duration = in.readInt();
                entry.state = CacheState.valueOf(in.readString());
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
