/*
 * Clears showingTrackInfo when any button of the attached dialog is clicked. The button index is
 * ignored, so every button closes the info.
 */
package com.weldenia.fayrouz2016;

import android.content.DialogInterface;

final class DismissOnClickListener implements DialogInterface.OnClickListener
{
    private final Audio94133 activity;

    DismissOnClickListener(final Audio94133 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int button)
    {
        activity.showingTrackInfo = false;
    }
}
