/*
 * A LinearLayout that reads an animation duration from its SlidingPanel styled attributes,
 * defaulting to 300, and loads the fade animation when it is built. It holds an open flag and a
 * SavedState type that parcels one extra int alongside the base view state.
 */
package com.weldenia.fayrouz2016;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {
	private int animationDuration = 300;
	private boolean open = false;
	private Animation animation = null;

	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
        // Index 0 is the first attribute in the SlidingPanel styleable array; 300 is used when it
        // is not set.
        this.animationDuration = a.getInt(0, 300);
        // The TypedArray must not be read after recycle, so every value is copied out first.
        a.recycle();
		animation = AnimationUtils.loadAnimation(context, R.anim.fade);
		String message = "SlidingPanel construct isOpen: " + this.open;
	}

	Animation.AnimationListener animationListener = new SlidingAnimationListener(
			this);

	static class SavedState extends View.BaseSavedState {
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

		int state;

		private SavedState(Parcel parcel) {
			super(parcel);
			state = parcel.readInt();
		}

		@Override
		public void writeToParcel(Parcel parcel, int flags) {
			// The base state must be written first and read first by super(parcel), so both sides
			// keep the same order.
			super.writeToParcel(parcel, flags);
			parcel.writeInt(state);
		}
	}
}
