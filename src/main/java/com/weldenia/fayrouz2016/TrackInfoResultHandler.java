/*
 * Receives fetched track info for one AudioItem and fills the activity's info fields from it and
 * the item. It drops dialog 3 and the finished task reference, then flags and shows dialog 2.
 */
package com.weldenia.fayrouz2016;

final class TrackInfoResultHandler implements InfoCallback2 {
	TrackInfoResultHandler(Audio95541 target, AudioItem audioItem) {activity = target; item = audioItem;}

	public void onTrackInfo(TrackInfo info) {
		activity.removeDialog(3);
		activity.clearTrackInfoTask();
		activity.infoTitle = item.getTitle();
		// A null info leaves artist, album and year empty; comment and description are set either way.
		if (info != null) {
			activity.infoArtist = info.getArtist();
			activity.infoAlbum = info.getAlbum();
			activity.infoYear = info.getYear();
		}
		else {
			activity.infoArtist = "";
			activity.infoAlbum = "";
			activity.infoYear = "";					
		}
		// The comment is blanked each time, so text from an earlier track does not remain in the
		// dialog.
		activity.infoComment = "";
		activity.infoDescription = item.getDescription();
		activity.cancelTrackInfo();
		activity.showingDialog = true;
		activity.showRemoteInfoPeriodically();
		activity.showDialog(2);
	}		
	
	final Audio95541 activity;
	final AudioItem item;
}
