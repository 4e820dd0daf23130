/*
 * Inert AdNetwork subclass: loadInto, loadAd and isAvailable return false, and getContainerId
 * returns 0.
 */
package com.weldenia.fayrouz2016;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullAdNetworkC extends AdNetwork
{
    /**
     * The arguments are ignored; the call only reports that nothing was loaded.
     */
    @Override
    protected boolean loadInto(Activity activity, View convertView)
    {
        return false;
    }

    @Override
    protected int getContainerId()
    {
        return 0;
    }

    @Override
    public boolean loadAd(Activity activity, ViewGroup adContainer, AdSettings userSettings)
    {
        return false;
    }

    @Override
    protected boolean isAvailable()
    {
        return false;
    }
}
