package com.weldenia.fayrouz2016;

/** Stand-in for the outside ad networks' user settings; it carries nothing. */
public final class AdSettings {
}
