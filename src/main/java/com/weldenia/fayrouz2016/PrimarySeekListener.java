package com.weldenia.fayrouz2016;

import android.widget.SeekBar;

// internal listener for seekbar changes
final class PrimarySeekListener implements SeekBar.OnSeekBarChangeListener {
	final private Audio95539 audio;
	
	PrimarySeekListener(Audio95539 audio) {
		this.audio = audio;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// only changes made by the user are handled
		if (fromUser && audio.playbackService != null) {
			// The service seeks only when playing from this playlist; the time text follows the
			// bar either way.
			if (audio.isPlayingFromPlaylist()) audio.playbackService.seekTo(progress);
			audio.setCurrentTime(audio.formatTime(progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// not used
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// not used
	}
}
