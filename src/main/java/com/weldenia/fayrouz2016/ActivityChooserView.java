/*
 * Shows share targets from an IntentChooserModel as two image buttons: one launches the default
 * target, the other opens a dialog that lists every target by label. Both paths end in
 * startTarget, which launches whatever intent chooseActivity returns for an index. The model
 * observer refreshes the icons only between attach and detach. setChooserModel must therefore come
 * before attaching, and setProvider before the list opens. Clicks do nothing until setUpButtons
 * wires them.
 */
package com.weldenia.fayrouz2016;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * The share action view: a button that starts the model's default target and an expand button
 * that lists every target. It follows the model while attached to a window.
 */
public class ActivityChooserView extends LinearLayout implements View.OnClickListener,
		DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
	private final ImageButton defaultButton;
	private final ImageButton expandButton;
	private IntentChooserModel model;
	private ShareActionProvider provider;

	private final DataSetObserver modelObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			updateButtons();
		}
	};

	public ActivityChooserView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		defaultButton = new ImageButton(context);
		expandButton = new ImageButton(context);
		addView(defaultButton);
		addView(expandButton);
	}

	public void setChooserModel(IntentChooserModel model) {
		this.model = model;
	}

	public void setExpandButtonDrawable(Drawable drawable) {
		expandButton.setImageDrawable(drawable);
	}

	public void setProvider(ShareActionProvider provider) {
		this.provider = provider;
	}

	public void setUpButtons() {
		defaultButton.setOnClickListener(this);
		expandButton.setOnClickListener(this);
	}

	/** Shows the default target's icon, or hides its button when there is no target. */
	public void updateButtons() {
		ResolveInfo activity = model.getDefaultActivity();
		if (activity != null) {
			PackageManager pm = getContext().getPackageManager();
			defaultButton.setImageDrawable(activity.loadIcon(pm));
			defaultButton.setContentDescription(activity.loadLabel(pm));
			defaultButton.setVisibility(VISIBLE);
		} else {
			defaultButton.setVisibility(GONE);
		}
		// Disabled when the model has no targets, since the list would be empty.
		expandButton.setEnabled(model.getActivityCount() > 0);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registering before updateButtons catches later changes, and the update picks up any
		// changes made while detached.
		model.registerObserver(modelObserver);
		updateButtons();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		model.unregisterObserver(modelObserver);
	}

	@Override
	public void onClick(View view) {
		// The default button always launches index 0; the only other button wired to this listener
		// is the expand button.
		if (view == defaultButton) {
			startTarget(0);
			return;
		}
		PackageManager pm = getContext().getPackageManager();
		// Labels keep the model's order, so dialog row which maps straight to
		// chooseActivity(which); the third row gives which 2.
		CharSequence[] labels = new CharSequence[model.getActivityCount()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = model.getActivity(i).loadLabel(pm);
		}
		// Paired with onDismiss, which reports the sub UI hidden again.
		provider.subUiVisibilityChanged(true);
		new AlertDialog.Builder(getContext())
				.setItems(labels, this)
				.setOnDismissListener(this)
				.show();
	}

	/** A target picked from the expanded list. */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		startTarget(which);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		provider.subUiVisibilityChanged(false);
	}

	private void startTarget(int index) {
		Intent launchIntent = model.chooseActivity(index);
		// A null intent from the model launches nothing.
		if (launchIntent != null) {
			getContext().startActivity(launchIntent);
		}
	}
}
