/*
 * Each run flips the visibility of the current time label from the loadPending flag and then
 * inverts that flag, so successive runs alternate between VISIBLE and INVISIBLE. Nothing happens
 * while the label is null.
 */
package com.weldenia.fayrouz2016;

import android.view.View;

final class BlinkRunnable2 implements Runnable {
    final Audio94123 audio;

    BlinkRunnable2(Audio94123 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.currentTimeView != null) {
            if (audio.loadPending) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            audio.loadPending = !audio.loadPending;
        }
    }
}
