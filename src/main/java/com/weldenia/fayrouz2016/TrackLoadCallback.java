/*
 * Gets the result of loading one item's metadata, and on success passes the item and metadata on
 * to fetchTrackInfo.
 */
package com.weldenia.fayrouz2016;

final class TrackLoadCallback implements PlaybackListener2 {
	final Audio95543 activity;
	final AudioItem item;

	TrackLoadCallback(Audio95543 a, AudioItem i) {
		activity = a;
		this.item = i;
	}

	@Override
	public final void onTrackLoaded(TrackMetadata metadata) {
		// If we're still displaying the same playlist item then update the metadata displays
		activity.fetchTrackInfo(item, metadata);
	}

	@Override
	public final void onError(String html, int error) {
		String errorDesc = "onError: " + error + " for: " + html;
		// Codes -3 and -1 both store the returned html in lastMetadataHtml; any other code leaves
		// the activity unchanged.
		switch (error) {
			case 0xFFFFFFFD:
				activity.lastMetadataHtml = html;
				return;
			case 0xFFFFFFFF:
				activity.lastMetadataHtml = html;
				break;
		}
	}
}
