/*
 * Only the start of an animation does anything: it sets the panel VISIBLE. End and repeat leave
 * its visibility as it is, so hiding the panel is done elsewhere.
 */
package com.weldenia.fayrouz2016;

import android.view.View;
import android.view.animation.Animation;

/** Shows the panel when its animation starts. */
final class SlidingAnimationListener implements Animation.AnimationListener {
	private final SlidingPanel panel;

	SlidingAnimationListener(SlidingPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		panel.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
