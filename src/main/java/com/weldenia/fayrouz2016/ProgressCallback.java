package com.weldenia.fayrouz2016;

final class ProgressCallback
        implements Runnable {

    final Audio95658 activity;

    ProgressCallback(Audio95658 owner) {
        activity = owner;
    }

    /**
     * Does nothing until the time view exists.
     */
    public final void run() {
        if (activity.currentTimeView != null) {
            int i;
            if (activity.isSeeking)
                i = 0;
            else
                i = 4;
            // 0 is View.VISIBLE and 4 is View.INVISIBLE; each run flips the flag, so the view
            // alternates between shown and hidden.
            activity.currentTimeView.setVisibility(i);
            boolean flag;
            if (!activity.isSeeking)
                flag = true;
            else
                flag = false;
            activity.isSeeking = flag;
        }
    }
}
