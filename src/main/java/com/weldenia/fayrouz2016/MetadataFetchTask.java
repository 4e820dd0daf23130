/*
 * Fetches and parses a stream server's status page in an AsyncTask. doInBackground derives the
 * page URL from the stream URI, readPage downloads it and parse splits it into TrackMetadata; each
 * failure is stored in errorCode and yields a null result. onPostExecute then reports on the UI
 * thread, calling onError before delivering an empty result. A cancelled task reports nothing,
 * because onCancelled drops the listener.
 */
package com.weldenia.fayrouz2016;

import android.os.AsyncTask;
import android.text.Html;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Reads the status page 7.html at the host and port of a live stream, off the UI thread. Its
 * body is one line: current listeners, stream status, peak, max and unique listeners, bitrate and
 * the song title, separated by commas (the title may hold commas itself).
 */
final class MetadataFetchTask extends AsyncTask<String, Void, TrackMetadata> implements TrackInfoTask
{
    /**
     * Reading stops once at least this many chars are held, so a page can exceed it by less than
     * one 1024-char buffer.
     */
    private static final int MAX_PAGE_CHARS = 8192;
    private static final int TIMEOUT_MILLIS = 15000;

    private PlaybackListener2 listener;
    private String uri;
    /**
     * Set only on the failure paths of doInBackground and read by onPostExecute when the result is
     * null.
     */
    private int errorCode;

    MetadataFetchTask(PlaybackListener2 listener)
    {
        this.listener = listener;
    }

    @Override
    protected TrackMetadata doInBackground(String... uris)
    {
        uri = uris[0];
        String page;
        try
        {
            URL stream = new URL(uri);
            // A URI such as "file:/x" parses but has an empty host, so there is no server to ask.
            if (stream.getHost().length() == 0)
            {
                errorCode = -1;
                return null;
            }
            page = readPage(new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html"));
        }
        catch (MalformedURLException e)
        {
            errorCode = -1;
            return null;
        }
        catch (IOException e)
        {
            errorCode = -2;
            return null;
        }
        if (page == null)
        {
            // A non-200 answer is reported the same way as a missing page.
            errorCode = -1;
            return null;
        }
        TrackMetadata metadata = parse(page);
        if (metadata == null)
        {
            errorCode = -3;
        }
        return metadata;
    }

    /** Returns null when the server answers with anything but 200. */
    private static String readPage(URL url) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try
        {
            // The server sends the stream itself, not the page, to clients that are not browsers.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                return null;
            }
            Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
            StringBuilder page = new StringBuilder();
            char[] buffer = new char[1024];
            int count;
            while (page.length() < MAX_PAGE_CHARS && (count = reader.read(buffer)) != -1)
            {
                page.append(buffer, 0, count);
            }
            reader.close();
            return page.toString();
        }
        finally
        {
            connection.disconnect();
        }
    }

    private static TrackMetadata parse(String page)
    {
        // Markup is stripped before splitting, and the limit of 7 leaves commas in the title
        // intact: "12,1,40,500,33,128,A, B" gives six numbers and the title "A, B".
        String[] fields = Html.fromHtml(page).toString().trim().split(",", 7);
        if (fields.length < 7)
        {
            return null;
        }
        int[] numbers = new int[6];
        try
        {
            for (int i = 0; i < numbers.length; i++)
            {
                numbers[i] = Integer.parseInt(fields[i].trim());
            }
        }
        catch (NumberFormatException e)
        {
            // A single non-integer among the first six fields rejects the whole page.
            return null;
        }
        return new TrackMetadata(numbers[0], numbers[1], numbers[2], numbers[3], numbers[4], numbers[5], fields[6].trim());
    }

    @Override
    protected void onPostExecute(TrackMetadata metadata)
    {
        // After a cancel the listener is null, so neither callback runs.
        if (this.isCancelled() || null == listener)
        {
            return;
        }
        if (null == metadata)
        {
            listener.onError(uri, errorCode);
            metadata = TrackMetadata.empty();
        }
        listener.onTrackLoaded(metadata);
    }

    @Override
    protected void onCancelled()
    {
        listener = null;
    }
}
