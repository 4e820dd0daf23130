package com.weldenia.fayrouz2016;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the outside ad networks' common base. Ads are not part of this project: the
 * lifecycle hooks do nothing.
 */
public abstract class AdNetwork {
    FallbackListener fallbackListener;
    boolean isFallback;

    protected abstract boolean loadInto(Activity activity, View convertView);

    protected abstract int getContainerId();

    public abstract boolean loadAd(Activity activity, ViewGroup adContainer, AdSettings userSettings);

    protected abstract boolean isAvailable();

    void onCreate(Activity activity) {
    }

    void onResume(Activity activity) {
    }

    void onPause(Activity activity) {
    }
}
