/*
 * Handles user drags of the seek bar for Audio95636: with a playback service present it seeks only
 * when the screen is playing its playlist, yet updates the time label in both cases.
 */
package com.weldenia.fayrouz2016;

import android.widget.SeekBar;

final class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {
	final Audio95636 audio;

	SeekBarProgressListener(Audio95636 audio) {
		this.audio = audio;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
		boolean fromUser) {
		if (fromUser && (this.audio.audioService != null)) {
			if (this.audio.isPlayingPlaylist()) {
				this.audio.audioService.seekTo(progress);
			}
			this.audio.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
