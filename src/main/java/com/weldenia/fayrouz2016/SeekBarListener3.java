/*
 * Handles seek bar moves for the Audio95550 activity. Only changes made by the user are acted on,
 * and only while audioService is bound.
 */
package com.weldenia.fayrouz2016;

import android.widget.SeekBar;

final class SeekBarListener3 implements SeekBar.OnSeekBarChangeListener {
	final Audio95550 activity;

	SeekBarListener3(Audio95550 a) {
		activity = a;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && activity.audioService != null) {
			// The player seeks only when the activity is playing its playlist, but the time label
			// below is updated either way.
			if (activity.isPlayingPlaylist()) {
				activity.audioService.seekTo(progress);
			}
			activity.setTimeCurrent(Audio95550.formatTime(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
