/*
 * Scrolls the given ScrollView to x 0 and trackInfoScrollY, reading the offset from Audio95636
 * when run, not when built.
 */
package com.weldenia.fayrouz2016;

import android.widget.ScrollView;

final class ScrollToPositionRunnable22 implements Runnable {
	final Audio95636 audio;
	final ScrollView view;

	ScrollToPositionRunnable22(Audio95636 audio, ScrollView view) {
		this.audio = audio;
		this.view = view;
	}

	@Override
	public final void run() {
		this.view.scrollTo(0, this.audio.trackInfoScrollY);
	}
}
