/*
 * Tests the audio cache service end to end by sending it command intents and waiting for the
 * broadcast each command should answer with. A local HTTP server on a free loopback port serves
 * TONE as audio for most paths, an HTML page for page.mp3 and a 404 for missing.mp3. serve()
 * starts that server and creates the service before each test. send() starts a command, runs any
 * IntentService the service starts, idles the main looper, and looks only at broadcasts sent after
 * the command. download() builds on send() to check that the stored file holds exactly the served
 * bytes.
 */
package com.weldenia.fayrouz2016;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

/** AudioCacheService driven by its intents, with the tracks served from this machine. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    private static final String PKG = "com.weldenia.fayrouz2016.";
    /**
     * The body served for every path except page.mp3 and missing.mp3; download() compares each
     * stored file byte for byte against it.
     */
    private static final byte[] TONE = {73, 68, 51, 3, 0, 0, 0, 0, 0, 0, 1, 2, 3};

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;
    private ServiceController<AudioCacheService> cache;
    /**
     * Incremented before each startCommand, so the first command gets id 1 and every later command
     * in the test gets a larger id.
     */
    private int startId;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, so base is built from the port actually bound
        // once the server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            boolean page = path.equals("/page.mp3");
            // page.mp3 gets an HTML body with a text/html type, which the service must reject;
            // every other path gets TONE as audio/mpeg.
            byte[] body = page ? "<html>Sign in</html>".getBytes("UTF-8") : TONE;
            exchange.getResponseHeaders().set("Content-Type", page ? "text/html; charset=utf-8" : "audio/mpeg");
            if (path.equals("/missing.mp3")) {
                // A length of -1 sends the 404 with no body at all.
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            // Ends the exchange on the 404 branch too, where no body stream was opened and closed.
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // The service is only created here; each command reaches it later through send(), so every
        // test starts with nothing cached.
        cache = Robolectric.buildService(AudioCacheService.class).create();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * For example, command("DOWNLOAD", "FROM_URI", uri) gives the action PKG +
     * "AudioCache.action.DOWNLOAD" with the extra PKG + "extra.FROM_URI" set to uri.
     */
    private static Intent command(String action, String extra, String value) {
        return new Intent(PKG + "AudioCache.action." + action).putExtra(PKG + "extra." + extra, value);
    }

    /**
     * Starts the service with a command, then plays the system's part (runs the helper services it
     * starts, delivers broadcasts) until it broadcasts AudioCache.broadcast.expected.
     */
    private Intent send(ServiceController<AudioCacheService> service, Intent command, String expected) throws Exception {
        // Counts the broadcasts already sent, so a matching broadcast from an earlier command
        // (such as the first DOWNLOADED) cannot satisfy this call.
        int seen = shadowOf(app).getBroadcastIntents().size();
        service.withIntent(command).startCommand(0, ++startId);
        // Polls every 10 ms for up to 5 s, so a broadcast sent after a real network round trip is
        // still caught.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            Intent started;
            // Drains every queued service start; each one must name an IntentService subclass, or
            // asSubclass throws ClassCastException.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                Class<? extends IntentService> helper =
                        Class.forName(started.getComponent().getClassName()).asSubclass(IntentService.class);
                // handleIntent runs the helper's work on this thread, so its broadcasts exist
                // before the looper is idled.
                Robolectric.buildIntentService(helper, started).create().handleIntent();
            }
            // Delivers whatever was posted to the main looper, including queued broadcasts.
            shadowOf(Looper.getMainLooper()).idle();
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            for (Intent broadcast : sent.subList(seen, sent.size())) {
                if ((PKG + "AudioCache.broadcast." + expected).equals(broadcast.getAction())) {
                    return broadcast;
                }
            }
        }
        // fail throws, so the return below is only there to satisfy the compiler.
        fail("no " + expected + " broadcast");
        return null;
    }

    private String download(String uri) throws Exception {
        Intent done = send(cache, command("DOWNLOAD", "FROM_URI", uri), "DOWNLOADED");
        // The DOWNLOADED broadcast must echo the requested URI and name, in TO_PATH, the file it
        // wrote.
        assertEquals(uri, done.getStringExtra(PKG + "extra.FROM_URI"));
        String path = done.getStringExtra(PKG + "extra.TO_PATH");
        assertArrayEquals(TONE, Files.readAllBytes(new File(path).toPath()));
        return path;
    }

    @Test
    public void downloadIsStoredKeptAndSavedInTheCacheFile() throws Exception {
        // Loads a cache file that does not exist yet; LOADED is still expected.
        send(cache, command("LOAD_CACHE", "FILENAME", "Test_cache.dat"), "LOADED");
        String uri = base + "tone.mp3";
        String path = download(uri);

        // Downloading the same URI again writes nothing new and answers with the path already
        // stored.
        Intent again = send(cache, command("DOWNLOAD", "FROM_URI", uri), "ALREADY_IN_CACHE");
        assertEquals(path, again.getStringExtra(PKG + "extra.TO_PATH"));

        send(cache, command("SAVE_CACHE", "FILENAME", "Test_cache.dat"), "SAVED");
        // A second, fresh service instance proves that the saved cache file, and not memory,
        // carries the entry.
        ServiceController<AudioCacheService> next = Robolectric.buildService(AudioCacheService.class).create();
        send(next, command("LOAD_CACHE", "FILENAME", "Test_cache.dat"), "LOADED");
        assertTrue(next.get().isCached(uri));
        assertEquals(path, next.get().getFilePath(uri));
    }

    @Test
    public void deleteRemovesTheFile() throws Exception {
        String uri = base + "tone.mp3";
        String path = download(uri);

        Intent deleted = send(cache, command("DELETE", "FROM_URI", uri), "DELETED");
        assertEquals(uri, deleted.getStringExtra(PKG + "extra.FROM_URI"));
        assertFalse(new File(path).exists());
        assertFalse(cache.get().isCached(uri));
        // After the delete, the URI's state goes back to READY rather than staying cached.
        assertEquals(CacheState.READY, cache.get().getStatus(uri));
    }

    /** A missing file and an HTML page (an unacceptable type) both fail, naming the item. */
    @Test
    public void failedDownloadReportsErrorWithItsUri() throws Exception {
        // Covers both failure kinds: a 404, and a 200 whose content type is HTML.
        for (String name : new String[] {"missing.mp3", "page.mp3"}) {
            String uri = base + name;
            Intent error = send(cache, command("DOWNLOAD", "FROM_URI", uri), "ERROR");
            // The ERROR broadcast names the item under the FILE extra, not FROM_URI.
            assertEquals(uri, error.getStringExtra(PKG + "extra.FILE"));
            assertEquals(CacheState.ERROR, cache.get().getStatus(uri));
            assertFalse(cache.get().isCached(uri));
        }
    }
}
