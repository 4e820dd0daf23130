package com.weldenia.fayrouz2016;

/** How a built playlist is loaded; the screens always ask for AUTOMATIC. */
enum PlaylistLoadMode {
    AUTOMATIC
}
