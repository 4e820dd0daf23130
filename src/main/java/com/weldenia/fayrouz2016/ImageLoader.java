package com.weldenia.fayrouz2016;

import android.content.res.Resources;
import android.widget.ImageView;

/** Loads a drawable resource into an image view. */
final class ImageLoader {

    private ImageLoader() {
    }

    static void loadImage(ImageView view, Resources resources, int drawableId) {
        view.setImageDrawable(resources.getDrawable(drawableId));
    }
}
