package com.weldenia.fayrouz2016;

import android.view.View;

// blinks the current time view by toggling its visibility on each run
final class SecondaryBlinkTask implements Runnable {
	final private Audio95539 audio;
	
	SecondaryBlinkTask(Audio95539 audio) {
		this.audio = audio;
	}
	
	@Override
	public void run() {
		if (audio.currentTimeView != null) {
			if (audio.deferredFlag) audio.currentTimeView.setVisibility(View.VISIBLE);
			else audio.currentTimeView.setVisibility(View.INVISIBLE);
			// Flipping the flag after each run makes successive runs alternate between visible and
			// invisible.
			audio.deferredFlag = !audio.deferredFlag;
		}
	}
}
