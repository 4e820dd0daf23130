package com.weldenia.fayrouz2016;

import android.content.Intent;

import com.actionbarsherlock.view.MenuItem;

/**
 * Starts the share target picked in the provider's submenu; the item id is the target's index in
 * the model.
 */
final class MenuItemClickHandler implements MenuItem.OnMenuItemClickListener {
	final ShareActionProvider provider;

	MenuItemClickHandler(ShareActionProvider provider, byte unused) {
		this.provider = provider;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		IntentChooserModel model = IntentChooserModel.getInstance(provider.context,
				provider.historyFileName);
		Intent launchIntent = model.chooseActivity(item.getItemId());
		if (launchIntent != null) {
			provider.context.startActivity(launchIntent);
		}
		return true;
	}
}
