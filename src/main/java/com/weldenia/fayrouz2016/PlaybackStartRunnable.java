/*
 * Posted with a track's item and metadata. It swaps dialog 3 for dialog 2 after filling the track
 * info, with the scroll position reset and showingTrackInfo set.
 */
package com.weldenia.fayrouz2016;

final class PlaybackStartRunnable implements Runnable {
    final Audio94123 audio;
    final AudioItem item;
    final TrackMetadata playlist;

    PlaybackStartRunnable(Audio94123 audio, AudioItem item, TrackMetadata playlist) {
        this.audio = audio;
        this.item = item;
        this.playlist = playlist;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed and the fields are filled before showDialog(2) runs.
        audio.removeDialog(3);
        Audio94123.fillTrackInfo(audio, item, playlist);
        Audio94123.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Audio94123.isNewHtml(audio, item.getUri());
    }
}
