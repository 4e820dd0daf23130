/*
 * Each run flips the current-time view between visible and hidden, using the activity's
 * forceRefresh flag as the toggle, so reposting it makes the time blink.
 */
package com.weldenia.fayrouz2016;

import android.view.View;

final class CursorBlinkTask implements Runnable {
	final Audio95543 activity;

	CursorBlinkTask(Audio95543 a) {
		activity = a;
	}

	@Override
	public final void run() {
		if (activity.timeCurrentView != null) {
			if (activity.forceRefresh) {
				activity.timeCurrentView.setVisibility(View.VISIBLE);
			}
			else {
				activity.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			activity.forceRefresh = !activity.forceRefresh;
		}
	}
}
