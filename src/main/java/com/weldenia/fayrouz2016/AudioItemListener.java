/*
 * Receives playback callbacks for one AudioItem and hands loaded track metadata back to the
 * Audio94121 activity together with that item.
 */
package com.weldenia.fayrouz2016;

final class AudioItemListener implements PlaybackListener2
{
    private final AudioItem item;
    private final Audio94121 audio;

    AudioItemListener(Audio94121 activity, AudioItem item)
    {
        this.audio = activity;
        this.item = item;
    }

    @Override
    public void onTrackLoaded(TrackMetadata metadata)
    {
        audio.postTrackInfo(item, metadata);
    }

    @Override
    public void onError(String url, int errorType)
    {
        String logMessage = "onError: " + errorType + " for: " + url;

        // Error types -3 and -1 record the failing url in lastBad7Html; every other type is
        // ignored.
        switch (errorType)
        {
            case -3:
            case -1:
                audio.lastBad7Html = url;
                break;
            default:
                break;
        }
    }
}
