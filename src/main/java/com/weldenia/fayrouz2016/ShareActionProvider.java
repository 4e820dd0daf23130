/*
 * Supplies an action-bar share widget and share submenu, both driven by an IntentChooserModel that
 * is looked up from the context and the current history file name. setShareIntent hands the intent
 * to that model. onCreateActionView builds an ActivityChooserView bound to the model, with a share
 * icon taken from the theme. onPrepareSubMenu lists the model's activities as menu items that
 * share one click handler. Each lookup uses whatever historyFileName holds at that moment, so set
 * the file name before setShareIntent or later calls work on a different model.
 */
package com.weldenia.fayrouz2016;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.SubMenu;

public class ShareActionProvider extends ActionProvider {
	/**
	 * Number of activities shown directly in the submenu; any beyond this go into a "see all"
	 * submenu.
	 */
	private int maxVisibleItems = 4;
	final Context context;
	private ChoosePolicy historyListener;
	ChooserObserver dataObserver;
	/**
	 * Together with the context, this selects which model instance each method works on.
	 */
	String historyFileName = "share_history.xml";

	/**
	 * One handler serves every submenu item; the item ids set below equal the activity's index in
	 * the model.
	 */
	private final MenuItemClickHandler menuItemClickListener = new MenuItemClickHandler(this, (byte) 0);

	public ShareActionProvider(Context ctx) {
		super(ctx);
		this.context = ctx;
	}

	public final void setShareIntent(Intent shareIntent) {
		IntentChooserModel model = IntentChooserModel.getInstance(context,
				historyFileName);
		model.setIntent(shareIntent);
	}

	public final void setShareHistoryFileName(String historyFile) {
		this.historyFileName = historyFile;
		// The policy is installed only when dataObserver is set; the listener is created once and
		// reused for later file names.
		if (dataObserver != null) {
			if (this.historyListener == null) {
				this.historyListener = new HistoryListenerImpl(this, (byte) 0);
			}
			IntentChooserModel model = IntentChooserModel.getInstance(context,
					this.historyFileName);
			model.setPolicy(this.historyListener);
		}
	}

	@Override
	public boolean hasSubMenu() {
		return true;
	}

	@Override
	public View onCreateActionView() {
		IntentChooserModel model = IntentChooserModel.getInstance(
				this.context, this.historyFileName);
		ActivityChooserView activityView = new ActivityChooserView(this.context);
		activityView.setChooserModel(model);
		TypedValue dummy = new TypedValue();
		// Passing true resolves references, so resourceId names the drawable the theme points to.
		this.context.getTheme().resolveAttribute(
				R.attr.actionModeShareDrawable, dummy, true);
		Drawable icon = this.context.getResources().getDrawable(dummy.resourceId);
		activityView.setExpandButtonDrawable(icon);
		activityView.setProvider(this);
		activityView.setUpButtons();
		activityView.updateButtons();
		return activityView;
	}

	@Override
	public void onPrepareSubMenu(SubMenu subMenu) {
		// Clearing first stops items from piling up each time the menu is prepared again.
		subMenu.clear();
		IntentChooserModel model = IntentChooserModel.getInstance(
				this.context, this.historyFileName);
		PackageManager pm = this.context.getPackageManager();
		final int totalActivityCount = model.getActivityCount();
		// Example: with 6 activities and a cap of 4, items 0 to 3 are added here, and a "see all"
		// entry gets id and order 4.
		final int maxActivityCount = Math.min(totalActivityCount,
				maxVisibleItems);
		for (int i = 0; i < maxActivityCount; i++) {
			ResolveInfo activity = model.getActivity(i);
			subMenu.add(Menu.NONE, i, i, activity.loadLabel(pm))
					.setIcon(activity.loadIcon(pm))
					.setOnMenuItemClickListener(menuItemClickListener);
		}

		// remaining activities go into a "see all" submenu
		if (maxActivityCount < totalActivityCount) {
			SubMenu activitySubMenu = subMenu.addSubMenu(Menu.NONE,
					maxActivityCount, maxActivityCount, this.context
							.getString(R.string.activity_chooser_view_see_all));

			// Starts at index 0, so this submenu lists every activity, including those already
			// shown above.
			for (int i = 0; i < totalActivityCount; i++) {
				ResolveInfo activity = model.getActivity(i);
				activitySubMenu
						.add(Menu.NONE, i, i, activity.loadLabel(pm))
						.setIcon(activity.loadIcon(pm))
						.setOnMenuItemClickListener(menuItemClickListener);
			}
		}
	}
}
