/*
 * Copies the playback position into the seek bar and the elapsed-time label. While the service is
 * playing, it reposts the activity's positionUpdater every 1000 ms. After pause or stop, the
 * repost is skipped and the loop ends.
 */
package com.weldenia.fayrouz2016;

final class ProgressUpdateRunnable3 implements Runnable
{
    private final Audio94133 activity;

    ProgressUpdateRunnable3(final Audio94133 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        if(activity.audioService != null)
        {
            if(activity.seekBar != null)
            {
                final int progress = activity.audioService.getPosition();

                // A position of -1 means there is none. The bar still gets -1, but the label shows
                // 0:00 instead of a formatted negative time.
                if(progress != -1)
                {
                    activity.seekBar.setProgress(progress);
                    activity.setTimeCurrent(TimeFormatter.format(progress));
                }
                else
                {
                    activity.seekBar.setProgress(progress);
                    activity.setTimeCurrent("0:00");
                }

                if(activity.audioService.isPlaying())
                {
                    activity.seekBar.postDelayed(activity.positionUpdater, 1000);
                }
            }
            else
            {
                // With no seek bar there is nothing to update, so the UI is refreshed instead and
                // no repost is scheduled.
                Audio94133.refreshUi();
            }
        }
    }
}
