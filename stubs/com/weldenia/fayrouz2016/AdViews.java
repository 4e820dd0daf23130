package com.weldenia.fayrouz2016;

import android.view.View;

/** Stand-in for the outside ad networks' view lookup. */
final class AdViews {

    private AdViews() {
    }

    static View findView(View container, int id) {
        return container.findViewById(id);
    }
}
