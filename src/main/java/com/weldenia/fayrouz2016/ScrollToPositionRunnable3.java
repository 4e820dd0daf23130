/*
 * Moves the ScrollView to x 0 and Audio95550's scrollPosition, read at run time rather than at
 * construction.
 */
package com.weldenia.fayrouz2016;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3 implements Runnable {
	final Audio95550 audio;
	final ScrollView view;

	ScrollToPositionRunnable3(Audio95550 audio, ScrollView view) {
		this.audio = audio;
		this.view = view;
	}

	@Override
	public final void run() {
		this.view.scrollTo(0, this.audio.scrollPosition);
	}
}
