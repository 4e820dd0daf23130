/*
 * Scrolls the given ScrollView to the activity's vertical scrollPosition, read when it runs rather
 * than when it is built.
 */
package com.weldenia.fayrouz2016;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {
	ScrollToPositionRunnable2(Audio95541 target, ScrollView scroller) { scrollView = scroller; activity = target; }
	final ScrollView scrollView;
	
	public void run() {
		scrollView.scrollTo(0, activity.scrollPosition);
	}
	
	final Audio95541 activity;
}
