/*
 * Handles user drags of the seek bar for Audio94133. The time label always follows the thumb, but
 * the player only seeks when it is playing this activity's playlist.
 */
package com.weldenia.fayrouz2016;

import android.widget.SeekBar;

final class SeekBarChangeHandler implements SeekBar.OnSeekBarChangeListener
{
    private final Audio94133 activity;

    SeekBarChangeHandler(final Audio94133 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress,
            final boolean fromUser)
    {
        // Calls to setProgress from the progress loop report fromUser false, so they never turn
        // back into seeks.
        if(fromUser && activity.audioService != null)
        {
            if(activity.isPlayingPlaylist())
            {
                activity.audioService.seekTo(progress);
            }
            activity.setTimeCurrent(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar)
    {
        // do nothing
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar)
    {
        // do nothing
    }
}
