/*
 * Switches the activity from dialog 3 to dialog 2 after storing one item's track info and
 * preparing its view.
 */
package com.weldenia.fayrouz2016;

final class AudioPrepareRunnable implements Runnable
{
    final TrackMetadata callback;
    final AudioItem item;
    final Audio94121 audio;
    AudioPrepareRunnable(Audio94121 activity, AudioItem item, TrackMetadata callback)
    {
        this.audio = activity;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public void run()
    {
        // Dialog 3 goes first, and the info is stored and prepared before dialog 2 opens, so the
        // view is filled when it appears.
        audio.removeDialog(3);

        audio.setStreamTrackInfo(item, callback);
        Audio94121.prepareTrackInfoView(audio);

        audio.showingTrackInfo = true;
        audio.showDialog(2);
        audio.isNewHtml(item.getUri());
    }
}
