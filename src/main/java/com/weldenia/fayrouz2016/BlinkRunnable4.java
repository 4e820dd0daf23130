/*
 * Flips blinkView between visible and invisible on each run, using the activity's blinkVisible
 * flag, and does nothing while blinkView is null.
 */
package com.weldenia.fayrouz2016;

import android.view.View;

final class BlinkRunnable4 implements Runnable {
	BlinkRunnable4(Audio95541 target) {activity = target;}

	public void run() {
		if (activity.blinkView != null) {
			if (activity.blinkVisible) {
				activity.blinkView.setVisibility(View.VISIBLE);
			}
			else {
				activity.blinkView.setVisibility(View.INVISIBLE);
			}
			// The flag is flipped after it is applied, so the next run shows the opposite state.
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
	
	final Audio95541 activity;
}
