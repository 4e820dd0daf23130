/*
 * Removes dialog 3, then shows a long toast with the unable_to_get_track_info message.
 */
package com.weldenia.fayrouz2016;

import android.widget.Toast;

final class TrackInfoErrorRunnable2 implements Runnable
{
    private final Audio94133 activity;

    TrackInfoErrorRunnable2(final Audio94133 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
