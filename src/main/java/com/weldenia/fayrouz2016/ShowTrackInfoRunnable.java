package com.weldenia.fayrouz2016;

final class ShowTrackInfoRunnable implements Runnable {
	ShowTrackInfoRunnable(Audio95541 target, AudioItem audioItem) {activity = target; item = audioItem;}

	public void run() {
		// Shows dialog 2 with title and description only; the other fields are blanked so values from an
		// earlier track do not show.
		activity.removeDialog(3);
		activity.clearTrackInfoTask();
		activity.showRemoteInfoPeriodically();
		activity.infoTitle = item.getTitle();
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoYear = "";			
		activity.infoComment = "";
		activity.infoDescription = item.getDescription();
		activity.cancelTrackInfo();
		activity.showingDialog = true;
		activity.showDialog(2);
	}
	
	final Audio95541 activity;
	final AudioItem item;
}
