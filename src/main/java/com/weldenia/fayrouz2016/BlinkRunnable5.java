package com.weldenia.fayrouz2016;

final class BlinkRunnable5
        implements Runnable {

    final Audio95656 activity;

    BlinkRunnable5(Audio95656 owner) {
        activity = owner;
    }

    /**
     * Does nothing until the time view exists.
     */
    public final void run() {
        if (activity.timeCurrentView != null) {
            int i;
            if (activity.infoDialogShown)
                i = 0;
            else
                i = 4;
            // 0 is View.VISIBLE and 4 is View.INVISIBLE; each run flips the flag, so the view
            // alternates between shown and hidden.
            activity.timeCurrentView.setVisibility(i);
            boolean flag;
            if (!activity.infoDialogShown)
                flag = true;
            else
                flag = false;
            activity.infoDialogShown = flag;
        }
    }
}
