package com.weldenia.fayrouz2016;

import android.view.View;

/**
 * Shows or hides currentTimeView on each run. It does not repost itself, so each blink must be
 * scheduled.
 */
final class ControlBlinkRunnable implements Runnable {
	final Audio95636 audio;

	ControlBlinkRunnable(Audio95636 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		// With no view, nothing changes and blinkOn keeps its value.
		if (this.audio.currentTimeView != null) {
			if (this.audio.blinkOn) {
				this.audio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				this.audio.currentTimeView.setVisibility(View.INVISIBLE);
			}

			// Flipped after applying, so the next run shows the opposite state.
			this.audio.blinkOn = !this.audio.blinkOn;
		}
	}
}
