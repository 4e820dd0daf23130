package com.weldenia.fayrouz2016;

import android.app.Activity;

/**
 * Stand-in for an outside set-up call each screen makes once in onCreate, right after the
 * tracker's; nothing in the project says what the real one does, so this one does nothing.
 */
public final class ActivityHelper2 {

    private ActivityHelper2() {
    }

    public static void init(Activity activity) {
    }
}
