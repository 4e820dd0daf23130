package com.weldenia.fayrouz2016;

import android.content.Intent;

/**
 * The share provider's policy: reports each choice to the provider's dataObserver and returns its
 * veto.
 */
final class HistoryListenerImpl implements ChoosePolicy {
	final ShareActionProvider provider;

	HistoryListenerImpl(ShareActionProvider provider, byte unused) {
		this.provider = provider;
	}

	@Override
	public boolean isChoiceBlocked(Intent intent) {
		ChooserObserver observer = provider.dataObserver;
		return observer != null && observer.onShareTargetSelected(provider, intent);
	}
}
