package com.weldenia.fayrouz2016;

import android.app.Activity;
import android.view.View;

/** Stand-in for the outside ad networks' fallback callback. */
interface FallbackListener {
    void resetFallbackIndex();

    void loadNextFallbackNetwork(Activity activity, View adContainer);
}
