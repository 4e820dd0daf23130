/*
 * Restores the track info scroll position by moving the view to trackInfoScrollY. The value is
 * read at run time, not captured at construction.
 */
package com.weldenia.fayrouz2016;

import android.widget.ScrollView;

// scroll the scrollview to the saved position
final class TrackInfoScrollRunnable implements Runnable {
	final private Audio94134 audio;
	final private ScrollView scrollView;
	
	TrackInfoScrollRunnable(Audio94134 audio, ScrollView scrollView) {
		this.audio = audio;
		this.scrollView = scrollView;
	}
	@Override
	public void run() {
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}
}
