package com.weldenia.fayrouz2016;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/** Stand-in for an outside ad network; ads are not part of this project, so it loads nothing. */
final class LeadBoltNetwork extends AdNetwork {

    @Override
    protected boolean loadInto(Activity activity, View convertView) {
        return false;
    }

    @Override
    protected int getContainerId() {
        return 0;
    }

    @Override
    public boolean loadAd(Activity activity, ViewGroup adContainer, AdSettings userSettings) {
        return false;
    }

    @Override
    protected boolean isAvailable() {
        return false;
    }
}
