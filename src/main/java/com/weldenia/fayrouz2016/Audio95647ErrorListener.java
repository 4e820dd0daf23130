/*
 * Playback callback bound to one AudioItem. Loaded metadata goes to the activity's postTrackInfo
 * with that item, and errors with code -3 or -1 store the source string in activity.lastBad7Html.
 */
package com.weldenia.fayrouz2016;

final class Audio95647ErrorListener implements PlaybackListener2 {
    final AudioItem item;
    final Audio95647 activity;

    Audio95647ErrorListener(Audio95647 audio95647, AudioItem audioItem) {
        activity = audio95647;
        item = audioItem;
    }

    @Override
    public final void onTrackLoaded(TrackMetadata streaminfo) {
        activity.postTrackInfo(item, streaminfo);
    }

    @Override
    public final void onError(String source, int errorCode) {
        String tag = "onError: " + errorCode + " for: " + source;
        // Codes other than -3 and -1 change nothing.
        switch (errorCode) {
        case -3:
        case -1:
            activity.lastBad7Html = source;
        default:
            return;
        }
    }
}
