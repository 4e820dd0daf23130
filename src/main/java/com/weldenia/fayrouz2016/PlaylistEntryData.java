/*
 * Mutable record for one playlist entry, tied to the PlaylistReader that owns it.
 */
package com.weldenia.fayrouz2016;

import java.util.ArrayList;
import java.util.List;

final class PlaylistEntryData
{
    String path;
    String title;
    String artist;
    String album;
    List tracks;
    final PlaylistReader owner;
    private PlaylistEntryData(PlaylistReader owner)
    {
        this.owner = owner;
        // Fields start as empty strings and an empty list, so readers never see null before the
        // fields are filled.
        this.path = "";
        this.title = "";
        this.artist = "";
        this.album = "";
        this.tracks = new ArrayList();
    }

    // Package-level entry to the private constructor.
    PlaylistEntryData(PlaylistReader owner, byte unused)
    {
        this(owner);
    }
}
