package com.weldenia.fayrouz2016;

import android.graphics.Color;

/** Parses colour strings such as "#bebebe". */
final class ColorParser {

    private ColorParser() {
    }

    /** @throws IllegalArgumentException for a string that is not a colour */
    static int parse(String color) {
        return Color.parseColor(color);
    }
}
