package com.weldenia.fayrouz2016;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a section's Playlist. A screen uses it as a builder: folder, the four track arrays,
 * modes and owner, then build(); without the arrays it gives the empty shell that the screen
 * hands to its PlaylistManager. The manager uses it as the expander: id and title of the shell,
 * its tracks, description and owner, the four arrays, then build() on the worker thread, where every
 * entry of type TrackType.PLAYLIST is replaced by the tracks of the playlist file it names
 * (see PlaylistReader). The entry i of files, titles, descriptions and types describes track i;
 * a type word is read with TrackType.fromWord. build() returns null when a playlist file cannot
 * be read or the build is cancelled; cancel() may be called from another thread.
 */
final class PlaylistExpander {
    private String folder;
    private String title;
    private String description;
    private String owner;
    private long timestamp;
    private PlaylistLoadMode loadMode = PlaylistLoadMode.AUTOMATIC;
    private PlayOrder playOrder;
    private RepeatMode repeatMode;
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();
    private final List<String[]> entries = new ArrayList<String[]>();
    private volatile TaskState state = TaskState.PENDING;

    /** The builder the screens call. */
    PlaylistExpander(Context context) {
    }

    /** The expander the managers run: id (the asset folder) and title of the shell. */
    PlaylistExpander(String id, String title) {
        this.folder = id;
        this.title = title;
    }

    PlaylistExpander setFolder(String folder) {
        this.folder = folder;
        return this;
    }

    /** Adds the tracks of the section's four string arrays, read from the context's resources. */
    PlaylistExpander setResources(Context context, int filesResId, int titlesResId, int descriptionsResId, int typesResId) {
        Resources res = context.getResources();
        return addTracks(res.getStringArray(filesResId), res.getStringArray(titlesResId),
                res.getStringArray(descriptionsResId), res.getStringArray(typesResId));
    }

    PlaylistExpander setLoadMode(PlaylistLoadMode loadMode) {
        this.loadMode = loadMode;
        return this;
    }

    PlaylistExpander setPlayOrder(PlayOrder playOrder) {
        this.playOrder = playOrder;
        return this;
    }

    PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    /** The class name of the screen the playlist belongs to. */
    PlaylistExpander setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    /** Tracks carried over from the shell; they come before the tracks of the arrays. */
    PlaylistExpander withTracks(List<AudioItem> tracks) {
        if (tracks != null) {
            this.tracks.addAll(tracks);
        }
        return this;
    }

    PlaylistExpander withTitle(String title) {
        this.title = title;
        return this;
    }

    /** The time the playlist was made; without it, build() stamps the playlist with the time of the build. */
    PlaylistExpander withTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    PlaylistExpander withDescription(String description) {
        this.description = description;
        return this;
    }

    /** Adds one entry per index the four arrays share; a missing array adds nothing. */
    PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        if (files == null || titles == null || descriptions == null || types == null) {
            return this;
        }
        int count = Math.min(Math.min(files.length, titles.length), Math.min(descriptions.length, types.length));
        for (int i = 0; i < count; i++) {
            entries.add(new String[] { files[i], titles[i], descriptions[i], types[i] });
        }
        return this;
    }

    Playlist build() {
        synchronized (this) {
            if (state == TaskState.CANCELLED) {
                return null;
            }
            state = TaskState.RUNNING;
        }
        List<AudioItem> items = new ArrayList<AudioItem>(tracks);
        try {
            for (String[] entry : entries) {
                TrackType type = TrackType.fromWord(entry[3]);
                if (type.isExpandable()) {
                    items.addAll(expand(entry[0]));
                } else {
                    items.add(new AudioItem(entry[0], entry[1], entry[2], type));
                }
                if (state == TaskState.CANCELLED) {
                    return null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            state = TaskState.FAILED;
            return null;
        }
        Playlist playlist = new Playlist(folder, items);
        playlist.setTitle(title);
        playlist.setDescription(description);
        playlist.setOwner(owner);
        playlist.setTimestamp(timestamp != 0 ? timestamp : System.currentTimeMillis());
        if (playOrder != null) {
            playlist.setPlayOrder(playOrder);
        }
        if (repeatMode != null) {
            playlist.setRepeatMode(repeatMode);
        }
        if (state == TaskState.RUNNING) {
            state = TaskState.FINISHED;
        }
        return state == TaskState.CANCELLED ? null : playlist;
    }

    /** The tracks of the playlist file at url, as remote files. */
    private List<AudioItem> expand(String url) throws IOException {
        PlaylistEntryData playlist = new PlaylistReader(url).read();
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (Object o : playlist.tracks) {
            PlaylistEntryData track = (PlaylistEntryData) o;
            String album = track.album.length() > 0 ? track.album : playlist.title;
            items.add(new AudioItem(track.path, track.title, track.artist, TrackType.URL, track.artist, album, null));
        }
        return items;
    }

    synchronized void cancel() {
        state = TaskState.CANCELLED;
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }
}
