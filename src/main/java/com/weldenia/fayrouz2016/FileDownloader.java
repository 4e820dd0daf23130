/*
 * Runs file downloads as an IntentService: onStartCommand, on the main thread, handles cancel
 * requests, while onHandleIntent, on the single worker thread, performs one download per
 * action-less intent and broadcasts its outcome. The two threads share only the volatile
 * currentUri and cancelled fields. The worker publishes the URI it is fetching and clears the flag
 * before starting; a CANCEL whose FROM_URI equals that URI sets the flag, which the copy loop
 * polls between reads. Each download request that has both a URI and a path gets a DOWNLOADING
 * broadcast first and one result broadcast last, both built by newBroadcast.
 */
package com.weldenia.fayrouz2016;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Downloads FROM_URI into TO_PATH, one request at a time on the worker thread, and reports
 * DOWNLOADING, then DOWNLOADED, CANCELLED or ERROR (with ERROR_MESSAGE). The file is written
 * beside TO_PATH and moved there only when complete. Without OVERWRITE an existing file is kept.
 * CANCEL is acted on in onStartCommand, since the worker is busy with the download it stops.
 */
public class FileDownloader extends IntentService {
    /**
     * URI the worker is fetching, or null between downloads; a CANCEL for any other URI, including
     * one still queued, is ignored.
     */
    private volatile String currentUri;
    private volatile boolean cancelled;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.weldenia.fayrouz2016.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            String uri = intent.getStringExtra("com.weldenia.fayrouz2016.extra.FROM_URI");
            if (uri != null && uri.equals(currentUri)) {
                cancelled = true;
            }
        }
        // The super call still queues the CANCEL intent, which is why onHandleIntent must discard
        // intents with an action.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A CANCEL request also arrives here; it was acted on in onStartCommand.
        if (intent == null || intent.getAction() != null) return;
        String uri = intent.getStringExtra("com.weldenia.fayrouz2016.extra.FROM_URI");
        String path = intent.getStringExtra("com.weldenia.fayrouz2016.extra.TO_PATH");
        if (uri == null || path == null) return;
        String accept = intent.getStringExtra("com.weldenia.fayrouz2016.extra.ACCEPT_HEADER");
        boolean autoplay = intent.getBooleanExtra("com.weldenia.fayrouz2016.extra.AUTOPLAY", false);
        boolean overwrite = intent.getBooleanExtra("com.weldenia.fayrouz2016.extra.OVERWRITE", false);
        ArrayList<String> unacceptable = intent.getStringArrayListExtra("com.weldenia.fayrouz2016.extra.UNACCEPTABLE_MIME_TYPES");

        // Reset for each request, so a cancel aimed at an earlier download does not stop this one.
        cancelled = false;
        currentUri = uri;
        Intent downloading = newBroadcast("DOWNLOADING", uri);
        downloading.putExtra("com.weldenia.fayrouz2016.extra.TO_PATH", path);
        sendBroadcast(downloading);
        File file = new File(path);
        File part = new File(path + ".part");
        String error = null;
        // With OVERWRITE false and the file already present, nothing is fetched, and since error
        // stays null DOWNLOADED is still reported.
        if (overwrite || !file.exists()) {
            URLConnection connection = null;
            try {
                connection = new URL(uri).openConnection();
                if (accept != null) connection.setRequestProperty("Accept", accept);
                if (connection instanceof HttpURLConnection) {
                    int code = ((HttpURLConnection) connection).getResponseCode();
                    // Any status outside 2xx becomes the error, e.g. 404 gives "HTTP 404", and the
                    // body is not read.
                    if (code < 200 || code > 299) error = "HTTP " + code;
                }
                String type = connection.getContentType();
                // Only the media type is compared, trimmed and lowercased without parameters:
                // "Audio/MPEG; charset=x" is checked as "audio/mpeg", so list entries must be
                // lowercase to match.
                if (error == null && type != null && unacceptable != null
                        && unacceptable.contains(type.split(";")[0].trim().toLowerCase())) {
                    error = "Unacceptable content type " + type;
                }
                if (error == null) {
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(part);
                    try {
                        byte[] buffer = new byte[8192];
                        int count;
                        // The flag is tested before each read, so a cancel takes effect once the
                        // current read of up to 8192 bytes returns.
                        while (!cancelled && (count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    // On cancel the existing file is neither deleted nor replaced.
                    if (!cancelled) {
                        // The old file is removed first because whether renameTo replaces an
                        // existing target depends on the platform.
                        file.delete();
                        if (!part.renameTo(file)) error = "Cannot write " + path;
                    }
                }
            } catch (IOException e) {
                error = e.toString();
            } finally {
                if (connection instanceof HttpURLConnection) ((HttpURLConnection) connection).disconnect();
                // Runs on every path: after a successful rename the .part file is already gone,
                // otherwise this discards the partial data.
                part.delete();
            }
        }
        currentUri = null;

        Intent broadcast;
        // Cancellation is reported ahead of any error recorded in the same run.
        if (cancelled) {
            broadcast = newBroadcast("CANCELLED", uri);
        } else if (error != null) {
            broadcast = newBroadcast("ERROR", uri);
            broadcast.putExtra("com.weldenia.fayrouz2016.extra.ERROR_MESSAGE", error);
        } else {
            broadcast = newBroadcast("DOWNLOADED", uri);
            broadcast.putExtra("com.weldenia.fayrouz2016.extra.TO_PATH", path);
            broadcast.putExtra("com.weldenia.fayrouz2016.extra.AUTOPLAY", autoplay);
        }
        sendBroadcast(broadcast);
    }

    /**
     * Each result becomes the suffix of one action prefix, e.g. "DOWNLOADED" yields the action
     * ending in broadcast.DOWNLOADED, and FROM_URI is attached so receivers can match it to their
     * request.
     */
    private Intent newBroadcast(String result, String uri) {
        Intent broadcast = new Intent("com.weldenia.fayrouz2016.FileDownloader.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.weldenia.fayrouz2016.extra.FROM_URI", uri);
        return broadcast;
    }
}
