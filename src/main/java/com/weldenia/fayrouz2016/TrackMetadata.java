package com.weldenia.fayrouz2016;

/**
 * The status line of a SHOUTcast server (its 7.html page): listeners, stream status, bitrate and
 * the song playing. empty() is one shared instance that the screens compare by reference.
 */
final class TrackMetadata
{
    private static final TrackMetadata EMPTY = new TrackMetadata(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int streamStatus;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    TrackMetadata(int currentListeners, int streamStatus, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle)
    {
        this.currentListeners = currentListeners;
        this.streamStatus = streamStatus;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle != null ? songTitle : "";
    }

    static TrackMetadata empty()
    {
        return EMPTY;
    }

    int getCurrentListeners()
    {
        return currentListeners;
    }

    /** 0 when the server has no source connected, else 1. */
    int getStreamStatus()
    {
        return streamStatus;
    }

    int getPeakListeners()
    {
        return peakListeners;
    }

    int getMaxListeners()
    {
        return maxListeners;
    }

    int getUniqueListeners()
    {
        return uniqueListeners;
    }

    int getBitrate()
    {
        return bitrate;
    }

    /** Never null. */
    String getSongTitle()
    {
        return songTitle;
    }
}
