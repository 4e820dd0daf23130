package com.weldenia.fayrouz2016;

import android.widget.Toast;

/**
 * Post an Error toast message and remove Loading dialog.
 */
final class TrackInfoErrorRunnable implements Runnable {
    final Audio94123 audio;

    TrackInfoErrorRunnable(Audio94123 audio) {
        this.audio = audio;
    }

    /**
     * Removes dialog 3, then shows the failure with a long toast.
     */
    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
