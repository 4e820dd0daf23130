package com.weldenia.fayrouz2016;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the outside lifecycle, analytics and ad tracker the screens report to. The real
 * service is not part of this project: launch runs the start it is given, every other hook does
 * nothing.
 */
public final class ActivityTracker {

    private ActivityTracker() {
    }

    public static void prepareLaunch() {
    }

    public static void launch(Activity activity, Runnable startTask) {
        startTask.run();
    }

    public static void attach(Activity activity, LinearLayout contentLayout) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onBackPressed(Activity activity) {
    }

    public static void onRestart() {
    }
}
