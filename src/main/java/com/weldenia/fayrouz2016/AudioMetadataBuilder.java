/*
 * Six text tags are set through chained setters in any order, each returning this builder, and
 * then passed together to the TrackInfo constructor. A repeated setter keeps only its last value.
 */
package com.weldenia.fayrouz2016;

/**
 * Collects the tags MetadataLoadTask reads into a TrackInfo.
 */
final class AudioMetadataBuilder
{
    private String title;
    private String artist;
    private String album;
    private String year;
    private String duration;
    private String genre;

    AudioMetadataBuilder title(String title)
    {
        this.title = title;
        return this;
    }

    AudioMetadataBuilder artist(String artist)
    {
        this.artist = artist;
        return this;
    }

    AudioMetadataBuilder album(String album)
    {
        this.album = album;
        return this;
    }

    AudioMetadataBuilder year(String year)
    {
        this.year = year;
        return this;
    }

    AudioMetadataBuilder duration(String duration)
    {
        this.duration = duration;
        return this;
    }

    AudioMetadataBuilder genre(String genre)
    {
        this.genre = genre;
        return this;
    }

    /**
     * A tag never set is passed as null. Fields are not reset, so a second build passes the same
     * values again.
     */
    TrackInfo build()
    {
        return new TrackInfo(title, artist, album, year, duration, genre);
    }
}
