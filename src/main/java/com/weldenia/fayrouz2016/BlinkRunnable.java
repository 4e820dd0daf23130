/*
 * Each run toggles the current time view between visible and invisible, which makes it blink when
 * posted repeatedly.
 */
package com.weldenia.fayrouz2016;

import android.view.View;

final class BlinkRunnable implements Runnable
{
    final Audio94121 audio;
    BlinkRunnable(Audio94121 activity)
    {
        this.audio = activity;
    }
    public void run()
    {
        if (null != audio.currentTimeView)
        {
            if (audio.resumeFlag)
            {
                audio.currentTimeView.setVisibility( View.VISIBLE );
            }
            else
            {
                audio.currentTimeView.setVisibility( View.INVISIBLE );
            }
            // Flipping after use means the next run applies the opposite state.
            audio.resumeFlag = !audio.resumeFlag;
        }
    }
}
