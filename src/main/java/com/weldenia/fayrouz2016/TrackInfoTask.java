package com.weldenia.fayrouz2016;

/**
 * A running track-info lookup, as the screens hold it: they only cancel it. AsyncTask's own
 * cancel(boolean) implements it.
 */
interface TrackInfoTask
{
    boolean cancel(boolean mayInterruptIfRunning);
}
