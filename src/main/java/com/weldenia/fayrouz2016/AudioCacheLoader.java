package com.weldenia.fayrouz2016;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the map saved by AudioCacheSaver in the private file FILENAME and answers LOADED with it
 * as AUDIO_CACHE. A file not written yet (first run) loads as an empty map, so that the service
 * takes FILENAME as its cache file; a file that cannot be read answers ERROR.
 */
public class AudioCacheLoader extends IntentService {
    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        String filename = intent.getStringExtra("com.weldenia.fayrouz2016.extra.FILENAME");
        AudioCacheMap cache = null;
        if (filename != null && filename.length() > 0) {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(filename)));
                try {
                    cache = AudioCacheMap.read(in);
                } finally {
                    in.close();
                }
            } catch (FileNotFoundException e) {
                cache = new AudioCacheMap();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        Intent broadcast = new Intent();
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.weldenia.fayrouz2016.extra.FILENAME", filename);
        if (cache != null) {
            broadcast.setAction("com.weldenia.fayrouz2016.AudioCacheLoader.broadcast.LOADED");
            broadcast.putExtra("com.weldenia.fayrouz2016.extra.AUDIO_CACHE", cache);
        } else {
            broadcast.setAction("com.weldenia.fayrouz2016.AudioCacheLoader.broadcast.ERROR");
        }
        sendBroadcast(broadcast);
    }
}
