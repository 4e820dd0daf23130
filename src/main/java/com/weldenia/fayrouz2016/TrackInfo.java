/*
 * An immutable holder whose six values are set once in the constructor; title through year are
 * read through getters, while duration and genre are read straight from their package-private
 * fields.
 */
package com.weldenia.fayrouz2016;

/**
 * Tags of an asset or file track. Any value may be null when the tag is absent.
 */
final class TrackInfo
{
    /**
     * One shared all-null instance that empty() returns, so every caller gets the same object and
     * not a new blank one.
     */
    private static final TrackInfo EMPTY = new TrackInfo(null, null, null, null, null, null);

    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    final String duration;
    final String genre;

    TrackInfo(String title, String artist, String album, String year, String duration, String genre)
    {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    static TrackInfo empty()
    {
        return EMPTY;
    }

    String getTitle()
    {
        return title;
    }

    String getArtist()
    {
        return artist;
    }

    String getAlbum()
    {
        return album;
    }

    String getYear()
    {
        return year;
    }
}
