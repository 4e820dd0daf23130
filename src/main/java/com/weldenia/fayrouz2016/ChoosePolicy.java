package com.weldenia.fayrouz2016;

import android.content.Intent;

/**
 * Asked by IntentChooserModel before a chosen target is recorded and returned; true vetoes it.
 */
interface ChoosePolicy {
	boolean isChoiceBlocked(Intent intent);
}
