/*
 * Handles moves of the progress bar, reading the value as milliseconds. It seeks the service only
 * while a playlist is playing but updates the time label either way.
 */
package com.weldenia.fayrouz2016;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
	ProgressSeekListener(Audio95541 target) {activity = target;}

	public void onProgressChanged(SeekBar bar, int progressMsec, boolean fromUser) {
		// Calls to setProgress from code arrive with fromUser false and are ignored, so the
		// periodic updater does not trigger seeks.
		if (fromUser && activity.audioService != null) {
			if (activity.isPlayingPlaylist()) {
				activity.audioService.seekTo(progressMsec);
			}
			activity.setTimeCurrent(Audio95541.msecToMinSec(progressMsec));
		}
	}
	
	public void onStartTrackingTouch(SeekBar bar) {}
	
	public void onStopTrackingTouch(SeekBar bar) {}
	
	final Audio95541 activity;
}
