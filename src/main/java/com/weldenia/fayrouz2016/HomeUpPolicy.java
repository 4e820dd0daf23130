package com.weldenia.fayrouz2016;

import android.app.Activity;

/** Resolves once whether home-as-up should be used and keeps the result. */
public final class HomeUpPolicy {
	private boolean homeAsUpResolved;
	private boolean useHomeAsUp;
	
	public boolean shouldUseHomeAsUp(Activity activity, String parent) {
		// The first call decides for good; later calls return the stored result and ignore their
		// activity and parent arguments.
		if (!homeAsUpResolved) {
			String message = "shouldUseHomeAsUp called from " + activity; //$NON-NLS-1$
			useHomeAsUp = !"none".equals(parent) //$NON-NLS-1$
				|| (ActivityHelper.findParent(activity) != null);
			homeAsUpResolved = true;
		}
		return useHomeAsUp;
	}
}
