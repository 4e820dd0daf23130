package com.weldenia.fayrouz2016;

import android.content.Intent;

/**
 * Told which share target was chosen, with the intent that would start it; true keeps it from
 * being started.
 */
public interface ChooserObserver {
	boolean onShareTargetSelected(ShareActionProvider source, Intent intent);
}
