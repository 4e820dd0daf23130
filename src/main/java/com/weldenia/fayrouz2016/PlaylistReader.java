package com.weldenia.fayrouz2016;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * Reads the playlist file that an expandable entry names: an extended M3U document at a URL.
 * The root entry holds the document's address, its #PLAYLIST title, #EXTART artist and #EXTALB
 * album; its tracks are one entry per path line, with the title and artist of the #EXTINF line
 * before it ("Artist - Title") and the album last named. Relative paths are resolved against the
 * document's address.
 */
final class PlaylistReader {
    private static final int TIMEOUT_MILLISECS = 15000;

    private final String url;

    PlaylistReader(String url) {
        this.url = url;
    }

    /** Throws IOException when the document cannot be fetched or lists no track. */
    PlaylistEntryData read() throws IOException {
        URL base = new URL(url);
        URLConnection connection = base.openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLISECS);
        connection.setReadTimeout(TIMEOUT_MILLISECS);
        PlaylistEntryData playlist = new PlaylistEntryData(this, (byte) 0);
        playlist.path = url;
        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        try {
            String title = "";
            String artist = "";
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("#PLAYLIST:")) {
                    playlist.title = value(line);
                } else if (line.startsWith("#EXTART:")) {
                    playlist.artist = value(line);
                } else if (line.startsWith("#EXTALB:")) {
                    playlist.album = value(line);
                } else if (line.startsWith("#EXTINF:")) {
                    String info = line.substring(line.indexOf(',') + 1).trim();
                    int dash = info.indexOf(" - ");
                    artist = dash < 0 ? "" : info.substring(0, dash).trim();
                    title = dash < 0 ? info : info.substring(dash + 3).trim();
                } else if (line.length() > 0 && !line.startsWith("#")) {
                    PlaylistEntryData track = new PlaylistEntryData(this, (byte) 0);
                    track.path = new URL(base, line).toString();
                    track.title = title.length() > 0 ? title : line.substring(line.lastIndexOf('/') + 1);
                    track.artist = artist.length() > 0 ? artist : playlist.artist;
                    track.album = playlist.album;
                    playlist.tracks.add(track);
                    title = "";
                    artist = "";
                }
            }
        } finally {
            in.close();
        }
        if (playlist.tracks.isEmpty()) {
            throw new IOException("No track in " + url);
        }
        return playlist;
    }

    private static String value(String line) {
        return line.substring(line.indexOf(':') + 1).trim();
    }
}
