/*
 * When run, scrolls the given ScrollView to the activity's saved trackInfoScrollY, keeping the
 * horizontal offset at 0.
 */
package com.weldenia.fayrouz2016;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {
	final Audio95543 activity;
	final ScrollView scrollView;

	ScrollToPositionTask(Audio95543 a, ScrollView scroller) {
		activity = a;
		this.scrollView = scroller;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
