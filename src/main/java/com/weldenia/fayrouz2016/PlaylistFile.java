/*
 * Saves a Playlist to, and restores it from, a JSON document in app-private storage. save writes
 * the folder, title, description, owner and each track's fields. load reads the whole file into
 * memory, parses it and keeps the object, from which toPlaylist builds a new Playlist. The state
 * field follows each call: RUNNING while it works, then FINISHED or FAILED.
 */
package com.weldenia.fayrouz2016;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist saved as JSON in an app-private file. The file keeps the time the playlist was built
 * or expanded (timestamp), not the time of the write, so re-saving a loaded playlist does not make
 * it fresh again. load reads the file (a missing file throws FileNotFoundException), then
 * timestamp and toPlaylist give what it held. Another thread may set state to CANCELLED while the
 * file is read.
 */
final class PlaylistFile {
    /**
     * Volatile, so a CANCELLED set on another thread is seen by the read loop.
     */
    volatile TaskState state = TaskState.PENDING;
    /**
     * Set only when a load parses a file; 0 until then.
     */
    long timestamp;
    private Playlist playlist;
    private JSONObject json;

    PlaylistFile() {
    }

    PlaylistFile(Playlist playlist) {
        this.playlist = playlist;
    }

    void load(Context context, String name) throws IOException {
        state = TaskState.RUNNING;
        InputStream in;
        // A failed open has no stream to close, so it is handled before the try whose finally
        // closes the stream.
        try {
            in = context.openFileInput(name);
        } catch (IOException e) {
            state = TaskState.FAILED;
            throw e;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                // Cancellation is checked once per 4096-byte chunk. Returning here leaves json and
                // timestamp as they were and state CANCELLED, and the finally still closes the
                // stream.
                if (state == TaskState.CANCELLED) {
                    return;
                }
                bytes.write(buffer, 0, n);
            }
            json = new JSONObject(bytes.toString("UTF-8"));
            // getLong throws JSONException when the key is missing, so a file without a timestamp
            // is reported as unreadable.
            timestamp = json.getLong("timestamp");
            // finish keeps a CANCELLED set after the last chunk was read.
            finish();
        } catch (JSONException e) {
            state = TaskState.FAILED;
            throw new IOException("Unreadable playlist file " + name, e);
        } catch (IOException e) {
            state = TaskState.FAILED;
            throw e;
        } finally {
            in.close();
        }
    }

    /** The playlist that load read. */
    Playlist toPlaylist(Context context) {
        // json stays null until a load parses a file, so there is nothing to build from.
        if (json == null) {
            return null;
        }
        List<AudioItem> items = new ArrayList<AudioItem>();
        JSONArray tracks = json.optJSONArray("tracks");
        for (int i = 0; tracks != null && i < tracks.length(); i++) {
            JSONObject t = tracks.optJSONObject(i);
            // optString without a fallback gives an empty string for a missing uri, title,
            // description or type. Artist, album and year fall back to null instead.
            items.add(new AudioItem(t.optString("uri"), t.optString("title"), t.optString("description"),
                    TrackType.fromWord(t.optString("type")),
                    t.optString("artist", null), t.optString("album", null), t.optString("year", null)));
        }
        // Play order, repeat mode, current index and player state are not stored, so the restored
        // playlist starts with Playlist's defaults.
        Playlist p = new Playlist(json.optString("folder", null), items);
        p.setTitle(json.optString("title", null));
        p.setDescription(json.optString("description", null));
        p.setOwner(json.optString("owner", null));
        p.setTimestamp(timestamp);
        return p;
    }

    void save(Context context, String name) throws IOException {
        state = TaskState.RUNNING;
        try {
            JSONObject out = new JSONObject();
            // An unstamped playlist gets the save time; a stamped one keeps its own. For example,
            // a playlist loaded with timestamp T and saved later still writes T.
            out.put("timestamp", playlist.getTimestamp() != 0 ? playlist.getTimestamp() : System.currentTimeMillis());
            out.put("folder", playlist.getFolder());
            out.put("title", playlist.getTitle());
            out.put("description", playlist.getDescription());
            out.put("owner", playlist.getOwner());
            JSONArray tracks = new JSONArray();
            for (AudioItem item : playlist.getTracks()) {
                JSONObject t = new JSONObject();
                t.put("uri", item.getUri());
                t.put("title", item.getTitle());
                t.put("description", item.getDescription());
                t.put("type", item.getType().getWord());
                t.put("artist", item.getArtist());
                t.put("album", item.getAlbum());
                t.put("year", item.getYear());
                tracks.put(t);
            }
            out.put("tracks", tracks);
            // MODE_PRIVATE replaces any existing file of that name.
            OutputStream os = context.openFileOutput(name, Context.MODE_PRIVATE);
            try {
                os.write(out.toString().getBytes("UTF-8"));
            } finally {
                os.close();
            }
            finish();
        } catch (JSONException e) {
            state = TaskState.FAILED;
            throw new IOException("Playlist not saved to " + name, e);
        }
    }

    private void finish() {
        // Only RUNNING becomes FINISHED, so a cancel that arrives during the call is kept.
        if (state == TaskState.RUNNING) {
            state = TaskState.FINISHED;
        }
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    boolean hasFailed() {
        return state == TaskState.FAILED;
    }
}
