package com.weldenia.fayrouz2016;

final class StopAndSaveRunnable implements Runnable
{
  final LoadHistoryTask host;
  StopAndSaveRunnable(LoadHistoryTask host) { this.host = host; }

  /**
   * Posted by LoadHistoryTask once the history is read: prunes host.owner, then sorts its targets.
   */
  public final void run()
  {
    host.owner.pruneHistory();
    host.owner.sortActivities();
  }
}
