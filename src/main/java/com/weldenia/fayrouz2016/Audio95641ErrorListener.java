/*
 * Playback callback bound to one AudioItem. Loaded metadata goes to Audio95641.postTrackInfo
 * together with that item, and errors with code -3 or -1 store the source string in
 * activity.lastMetadataHtml.
 */
package com.weldenia.fayrouz2016;

final class Audio95641ErrorListener implements PlaybackListener2 {
    final AudioItem item;
    final Audio95641 activity;

    Audio95641ErrorListener(Audio95641 audio95641, AudioItem audioItem) {
        activity = audio95641;
        item = audioItem;
    }

    @Override
    public final void onTrackLoaded(TrackMetadata streaminfo) {
        Audio95641.postTrackInfo(activity, item, streaminfo);
    }

    @Override
    public final void onError(String source, int errorCode) {
        String tag = "onError: " + errorCode + " for: " + source;
        // Codes other than -3 and -1 change nothing.
        switch (errorCode) {
        case -3:
        case -1:
            activity.lastMetadataHtml = source;
        default:
            return;
        }
    }
}
