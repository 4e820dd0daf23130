/*
 * Tests Audio94123's playlist manager, run as an IntentService through Manager, a subclass whose
 * resources swap every track-array entry ending in ".m3u" for the URL of a playlist served by a
 * local HTTP server. run() handles one action synchronously and returns the suffix of the last
 * broadcast action. The tests cover load before any save, expand then save then load, age limits
 * on load, a playlist that cannot be read, a cancel sent before expanding, and PlaylistAdapter
 * showing each title. The current playlist and the status the manager reads back are static state;
 * stop() clears the playlist after each test.
 */
package com.weldenia.fayrouz2016;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** Audio94123's manager: its track arrays end with a playlist entry, which the test serves. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    private static final String PKG = "com.weldenia.fayrouz2016.";
    private static final String EXTRA = PKG + "PlaylistManager.extra.";
    private static final String FILE = "Audio94123_playlist.json";
    /**
     * Static because Robolectric creates Manager itself, so it can only find the URL here; serve()
     * sets it again for each test.
     */
    private static String playlistUrl;

    /** The section's manager, with the playlist entry of its arrays pointed at the test server. */
    public static class Manager extends Audio94123_PlaylistManager {
        @Override
        public Resources getResources() {
            final Resources res = super.getResources();
            // Wraps the real resources so that string arrays can be rewritten while every other
            // lookup behaves as before.
            return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                @Override
                public String[] getStringArray(int id) {
                    String[] items = res.getStringArray(id);
                    for (int i = 0; i < items.length; i++) {
                        // Only the playlist entry is swapped, for example "…more_tones.m3u"
                        // becomes playlistUrl; the asset and stream entries are left as they are.
                        if (items[i].endsWith(".m3u")) {
                            items[i] = playlistUrl;
                        }
                    }
                    return items;
                }
            };
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port; playlistUrl is built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/more.m3u", exchange -> {
            // Two entries: one titled "Band - Low tone" and one titled "High tone", with relative
            // paths low.mp3 and sub/high.mp3, which the expected list shows resolved against the
            // playlist's folder URL.
            byte[] body = ("#EXTM3U\n#PLAYLIST:More\n#EXTINF:1,Band - Low tone\nlow.mp3\n"
                    + "#EXTINF:2,High tone\nsub/high.mp3\n").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        playlistUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/more.m3u";
    }

    @After
    public void stop() {
        server.stop(0);
        // Clears the static current playlist so the next test does not start with this test's
        // playlist.
        Audio94123_PlaylistManager.setCurrentPlaylist(null);
    }

    private String run(String action, Intent extras) {
        Intent intent = new Intent(PKG + "Audio94123.PlaylistManager.action." + action).putExtras(extras);
        // handleIntent runs the action on this thread, so its broadcast already exists on the next
        // line.
        Robolectric.buildIntentService(Manager.class, intent).create().handleIntent();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Takes the last broadcast; if the action sent none, get(-1) throws
        // IndexOutOfBoundsException.
        String last = sent.get(sent.size() - 1).getAction();
        // Keeps the text after the last dot, so an action ending in ".PLAYLIST_EXPANDED" gives
        // "PLAYLIST_EXPANDED".
        return last.substring(last.lastIndexOf('.') + 1);
    }

    private String load(long maxAge) {
        return run("LOAD", new Intent().putExtra(EXTRA + "FILENAME", FILE).putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge));
    }

    private String expand() {
        return run("EXPAND", expandExtras());
    }

    private Intent expandExtras() {
        // EXPAND works on the current playlist, so a fresh one with the section's folder,
        // automatic load mode and Audio94123 as owner is set before each expansion.
        Audio94123_PlaylistManager.setCurrentPlaylist(new PlaylistExpander(app)
                .setFolder("Audio94123/playlist_527367_499528_94123").setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setOwner(Audio94123.class.getName()).build());
        return new Intent()
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Audio94123_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio94123_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio94123_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio94123_track_types)
                .putExtra(EXTRA + "FILENAME", FILE);
    }

    private static List<String> tracks(Playlist playlist) {
        List<String> tracks = new ArrayList<>();
        for (AudioItem item : playlist.getTracks()) {
            // Flattens each track to "uri title type", for example "track1.mp3 D tone 1 asset".
            tracks.add(item.getUri() + " " + item.getTitle() + " " + item.getType().getWord());
        }
        return tracks;
    }

    @Test
    public void expandsSavesAndLoadsThePlaylist() {
        // 86400000 ms is one day; with no file saved yet the load answers NOT_LOADED and the
        // status reads NOT_FOUND.
        assertEquals("PLAYLIST_NOT_LOADED", load(86400000L));
        assertEquals(PlaylistStatus.NOT_FOUND, Audio94123_PlaylistManager.readStatus(app));

        assertEquals("PLAYLIST_EXPANDED", expand());
        String base = playlistUrl.substring(0, playlistUrl.lastIndexOf('/') + 1);
        Playlist expanded = Audio94123_PlaylistManager.getCurrentPlaylist();
        // The asset tracks come first, then the two served tracks with the "Band - " prefix gone
        // from the first title, then the stream.
        List<String> expected = List.of("track1.mp3 D tone 1 asset", "track2.mp3 F tone 2 asset",
                base + "low.mp3 Low tone url", base + "sub/high.mp3 High tone url",
                "http://localhost:8094/Audio94123/live Tone radio 2 stream");
        assertEquals(expected, tracks(expanded));
        assertEquals("Audio94123/playlist_527367_499528_94123", expanded.getFolder());

        assertEquals("PLAYLIST_SAVED", run("SAVE", new Intent().putExtra(EXTRA + "FILENAME", FILE)));
        // Cleared, so the playlist checked next can only have come from the saved file.
        Audio94123_PlaylistManager.setCurrentPlaylist(null);
        assertEquals("PLAYLIST_LOADED", load(86400000L));
        assertEquals(expected, tracks(Audio94123_PlaylistManager.getCurrentPlaylist()));
        assertEquals("Audio94123/playlist_527367_499528_94123", Audio94123_PlaylistManager.getCurrentPlaylist().getFolder());
        assertEquals(Audio94123.class.getName(), Audio94123_PlaylistManager.getCurrentPlaylist().getOwner());
    }

    @Test
    public void aFileOlderThanMaxAgeIsNotLoaded() {
        Playlist old = new PlaylistExpander(app).setFolder("Audio94123/playlist_527367_499528_94123").build();
        // Two days old, so with a one-day max age the load answers NOT_LOADED and the status reads
        // STALE.
        old.setTimestamp(System.currentTimeMillis() - 2 * 86400000L);
        Audio94123_PlaylistManager.setCurrentPlaylist(old);
        assertEquals("PLAYLIST_SAVED", run("SAVE", new Intent().putExtra(EXTRA + "FILENAME", FILE)));

        assertEquals("PLAYLIST_NOT_LOADED", load(86400000L));
        assertEquals(PlaylistStatus.STALE, Audio94123_PlaylistManager.readStatus(app));
        // a max age of 0 accepts any age
        assertEquals("PLAYLIST_LOADED", load(0L));
    }

    @Test
    public void aPlaylistThatCannotBeReadAnswersError() {
        // No context serves missing.m3u, so the server answers 404 and the expansion fails.
        playlistUrl = playlistUrl.replace("more.m3u", "missing.m3u");
        assertEquals("ERROR", expand());
        assertEquals(PlaylistStatus.ERROR_EXPANDING, Audio94123_PlaylistManager.readStatus(app));
    }

    @Test
    public void aCancelBeforeExpandingIsReportedOnce() {
        Intent intent = new Intent(PKG + "Audio94123.PlaylistManager.action.EXPAND").putExtras(expandExtras());
        IntentServiceController<Manager> manager = Robolectric.buildIntentService(Manager.class, intent).create();
        // The cancel goes in through onStartCommand before the queued EXPAND is handled.
        manager.get().onStartCommand(new Intent(PKG + "Audio94123.PlaylistManager.action.CANCEL"), 0, 1);
        manager.handleIntent();
        // Exactly one broadcast in the whole test: the cancel is reported once, and the expansion
        // that follows sends nothing further.
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio94123_PlaylistManager.readStatus(app));
    }

    @Test
    public void theAdapterShowsEachTitleAndNothingWithoutAPlaylist() {
        Playlist playlist = new PlaylistExpander(app).setFolder("Audio94121/playlist_527367_499528_94121")
                .setResources(app, R.array.Audio94121_track_files, R.array.Audio94121_track_titles,
                        R.array.Audio94121_track_descriptions, R.array.Audio94121_track_types).build();
        // With a null playlist, the adapter has no rows.
        PlaylistAdapter adapter = new PlaylistAdapter(app, null, R.layout.audio_list_row_audio94121);
        assertEquals(0, adapter.getCount());
        adapter.setPlaylist(playlist);
        String[] titles = app.getResources().getStringArray(R.array.Audio94121_track_titles);
        assertEquals(titles.length, adapter.getCount());
        for (int i = 0; i < titles.length; i++) {
            // Each row is built with a new FrameLayout as parent, and its title view must show the
            // title from the resource array at the same index.
            TextView title = adapter.getView(i, null, new FrameLayout(app)).findViewById(R.id.list_row_title);
            assertEquals(titles[i], title.getText().toString());
            assertEquals(titles[i], adapter.getItem(i).getTitle());
        }
    }
}
