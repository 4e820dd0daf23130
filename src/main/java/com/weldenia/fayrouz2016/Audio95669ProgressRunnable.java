package com.weldenia.fayrouz2016;

final class Audio95669ProgressRunnable implements Runnable
{
  final Audio95669 activity;
  Audio95669ProgressRunnable(Audio95669 activity) { this.activity = activity; }

  public final void run()
  {
    if (activity.audioService == null) return;

    if (activity.seekBar == null)
    {
      Audio95669.refreshPlaybackState();
      return;
    }
    else
    {
      int seekTime = activity.audioService.getPosition();

      // The position -1 is shown as 0:00 rather than formatted.
      if (seekTime != -1)
      {
        activity.seekBar.setProgress(seekTime);
        activity.setCurrentTime(TimeFormatter.format(seekTime));
      }
      else
      {
        activity.seekBar.setProgress(seekTime);
        activity.setCurrentTime("0:00");
      }

      // Rescheduling stops as soon as the player is not playing, so another caller has to post the
      // updater again.
      if (activity.audioService.isPlaying()) activity.seekBar.postDelayed(activity.positionUpdater, 1000);
    }
  }
}
