package com.weldenia.fayrouz2016;

final class StopAndSaveRunnable implements Runnable
{
  final LoadHistoryTask host;
  StopAndSaveRunnable(LoadHistoryTask host) { this.host = host; }

  /**
   * Stops host.owner and then saves it; saving always comes after stopping.
   */
  public final void run()
  {
    host.owner.stop();
    host.owner.save();
  }
}
