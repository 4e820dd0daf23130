package com.weldenia.fayrouz2016;

import android.app.Activity;

/** Stand-in for an outside ad network's lifecycle hooks; ads are not part of this project. */
final class FourthAdNetwork {

    void onCreate(Activity activity) {
    }

    void onResume(Activity activity) {
    }

    void onPause(Activity activity) {
    }
}
