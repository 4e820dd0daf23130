package com.weldenia.fayrouz2016;

final class SeekBarListener4
       implements android.widget.SeekBar.OnSeekBarChangeListener {

    SeekBarListener4(Audio95656 owner) {
        activity = owner;
    }

    /**
     * Only user drags with a service present are handled; seeking happens only while the playlist
     * is playing.
     */
    public final void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser && activity.audioService != null) {
            if(activity.isPlayingPlaylist())
                activity.audioService.seekTo(progress);
            // The time text is updated even when no seek happens, formatted through access$3000.
            activity.setCurrentTime(Audio95656.access$3000(progress));
        }
    }

    /**
     * Touch start and stop are not used; all work happens in onProgressChanged.
     */
    public final void onStartTrackingTouch(android.widget.SeekBar seekbar)
    {
    }

    public final void onStopTrackingTouch(android.widget.SeekBar seekbar)
    {
    }

    /**
     * Has to be non-null before the first callback, because it is dereferenced without a check.
     */
    Audio95656 activity;


}
