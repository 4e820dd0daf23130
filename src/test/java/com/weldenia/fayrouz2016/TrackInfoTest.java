/*
 * Tests three background track lookups by running each AsyncTask to completion and reading what it
 * handed a Recorder. For stream metadata, a local HTTP server serves a status page at /7.html, and
 * MetadataFetchTask is pointed at a stream URI on that same host and port. A malformed body or a
 * closed port must reach onError with the URL and a negative code, while still delivering
 * TrackMetadata.empty(). For tags, Robolectric's shadow retriever is seeded with values before
 * MetadataLoadTask and FileMetadataLoader run: once for an asset's descriptor range and once for a
 * file path. The server field is shared between serveStatusPage and the @After hook that stops it.
 */
package com.weldenia.fayrouz2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** Track info lookups: a stream's SHOUTcast status page, and the tags of asset and file tracks. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

    /** Records what a lookup hands its listener. */
    static final class Recorder implements PlaybackListener2, InfoCallback2 {
        /**
         * Left null until onTrackLoaded runs; the error test checks that it is still set after a
         * failure.
         */
        TrackMetadata metadata;
        TrackInfo info;
        /**
         * Stays null on success, which the first test asserts.
         */
        String errorUrl;
        int errorCode;

        @Override
        public void onTrackLoaded(TrackMetadata metadata) {
            this.metadata = metadata;
        }

        @Override
        public void onError(String url, int code) {
            errorUrl = url;
            errorCode = code;
        }

        @Override
        public void onTrackInfo(TrackInfo info) {
            this.info = info;
        }
    }

    /**
     * Set by serveStatusPage; it stays null in tests that start no server, so stopServer checks it
     * before stopping.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            // A zero delay stops the server at once instead of waiting for open exchanges.
            server.stop(0);
        }
    }

    /** Serves body as /7.html on this machine and returns a stream URI on that host and port. */
    private String serveStatusPage(final String body) throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress for the
        // returned URI.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            byte[] bytes = body.getBytes("UTF-8");
            // The declared length is the byte count of the UTF-8 body, not its character count.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // Only /7.html is served, so the lookups can pass only if the fetch derives that page from
        // the host and port of this "/;stream.mp3" URI.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3";
    }

    private static <P, R> void finish(AsyncTask<P, ?, R> task) throws Exception {
        // Waits up to 20 seconds for the background result. Idling the main looper afterwards runs
        // the work posted back to it, so the listener callbacks have fired before the asserts.
        task.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Recorder fetch(String uri) throws Exception {
        Recorder recorder = new Recorder();
        MetadataFetchTask task = new MetadataFetchTask(recorder);
        task.execute(uri);
        finish(task);
        return recorder;
    }

    @Test
    public void streamStatusPageFillsEveryField() throws Exception {
        // The comma list reads, in order: current, status, peak, max, unique and bitrate. The
        // title comes last, keeps its own comma, and has &amp; decoded to &.
        String uri = serveStatusPage("<html><head><meta http-equiv=\"Pragma\" content=\"no-cache\"></head>"
                + "<body>12,1,30,100,9,128,Artist - Song, live &amp; loud</body></html>");
        Recorder recorder = fetch(uri);

        TrackMetadata md = recorder.metadata;
        assertEquals(12, md.getCurrentListeners());
        assertEquals(1, md.getStreamStatus());
        assertEquals(30, md.getPeakListeners());
        assertEquals(100, md.getMaxListeners());
        assertEquals(9, md.getUniqueListeners());
        assertEquals(128, md.getBitrate());
        assertEquals("Artist - Song, live & loud", md.getSongTitle());
        assertEquals(null, recorder.errorUrl);
    }

    @Test
    public void malformedOrUnreachablePageCallsTheErrorCallback() throws Exception {
        String uri = serveStatusPage("<html><body>Not a status line</body></html>");
        Recorder malformed = fetch(uri);
        assertEquals(uri, malformed.errorUrl);
        assertEquals(-3, malformed.errorCode);
        // The result still arrives, empty, so the screen closes its progress dialog.
        assertSame(TrackMetadata.empty(), malformed.metadata);

        // Binding port 0 and then closing the socket leaves a port with nothing listening on it,
        // so the fetch fails to connect.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String unreachable = "http://127.0.0.1:" + closedPort + "/";
        Recorder failed = fetch(unreachable);
        assertEquals(unreachable, failed.errorUrl);
        assertEquals(-2, failed.errorCode);
        assertSame(TrackMetadata.empty(), failed.metadata);
    }

    @Test
    public void assetAndFileTagsComeBackThroughTheCallback() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String folder = "Audio94121/playlist_527367_499528_94121";
        // Opens the first entry listed in the folder. The shadow retriever keys metadata by
        // descriptor, offset and length, so the DataSource must use those same three values.
        AssetFileDescriptor asset = context.getAssets().openFd(folder + "/" + context.getAssets().list(folder)[0]);
        DataSource assetSource = DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
        ShadowMediaMetadataRetriever.addMetadata(assetSource, MediaMetadataRetriever.METADATA_KEY_TITLE, "Asset song");
        // Without an artist tag the album artist stands in.
        ShadowMediaMetadataRetriever.addMetadata(assetSource, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Band");
        ShadowMediaMetadataRetriever.addMetadata(assetSource, MediaMetadataRetriever.METADATA_KEY_YEAR, "2016");
        Recorder fromAsset = new Recorder();
        MetadataLoadTask assetTask = new MetadataLoadTask(fromAsset);
        assetTask.execute(asset);
        finish(assetTask);
        assertEquals("Asset song", fromAsset.info.getTitle());
        assertEquals("Band", fromAsset.info.getArtist());
        assertEquals("2016", fromAsset.info.getYear());

        // No file has to exist here; the shadow retriever answers from the metadata keyed by this
        // path string.
        String file = "/sdcard/Music/song.mp3";
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Singer");
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
        Recorder fromFile = new Recorder();
        FileMetadataLoader fileTask = new FileMetadataLoader(fromFile);
        fileTask.execute(file);
        finish(fileTask);
        assertEquals("Singer", fromFile.info.getArtist());
        assertEquals("Album", fromFile.info.getAlbum());
    }
}
