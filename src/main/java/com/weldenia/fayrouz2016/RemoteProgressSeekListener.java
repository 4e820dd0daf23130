/*
 * Handles moves of the remote progress bar, reading the value as milliseconds. It seeks the
 * service only while a playlist plays and formats the label through TimeFormatter.
 */
package com.weldenia.fayrouz2016;

import android.widget.SeekBar;

final class RemoteProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
	RemoteProgressSeekListener(Audio95543 target) {activity = target;}

	public void onProgressChanged(SeekBar bar, int progressMsec, boolean fromUser) {
		// Updates made by code report fromUser false, so the bar's own refreshes never cause a
		// seek.
		if (fromUser && activity.audioService != null) {
			if (activity.isPlayingPlaylist()) {
				activity.audioService.seekTo(progressMsec);
			}
			activity.setTimeCurrent(TimeFormatter.format(progressMsec));
		}
	}
	
	public void onStartTrackingTouch(SeekBar seekBar) {}
	
	public void onStopTrackingTouch(SeekBar seekBar) {}
	
	final Audio95543 activity;
}
