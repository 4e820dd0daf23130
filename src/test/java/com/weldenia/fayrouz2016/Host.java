package com.weldenia.fayrouz2016;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * What Android and the network do for the app when it runs under Robolectric: external storage is
 * mounted, MediaPlayer prepares any source (as a 30 s track), SoundboardService is bound and gets
 * the commands sent to it, the other services run when started, and the expandable section's
 * playlist is served from this machine at the address its track data names, as is the status page
 * (7.html) of the live streams that every section's track data names there.
 */
final class Host {
    static final int PLAYLIST_PORT = 8094;
    static SoundboardService service;
    /** The streams' status page: listeners, status (1 is online), peak, max, unique, bitrate, song. */
    static final String STREAM_STATUS = "<html><body>2,1,9,100,3,128,Host - Sine of the hour</body></html>";
    /** Whether the status page is served; without it the server answers 404. */
    static boolean streamStatusServed;
    private static HttpServer server;

    private Host() {
    }

    static void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        streamStatusServed = true;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        service = Robolectric.buildService(SoundboardService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SoundboardService.class),
                service.onBind(new Intent(app, SoundboardService.class)));
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PLAYLIST_PORT), 0);
            server.createContext("/Audio94123/more_tones.m3u", exchange -> {
                byte[] body = ("#EXTM3U\n#PLAYLIST:More tones\n#EXTINF:2,Host - Low tone\nlow.mp3\n"
                        + "#EXTINF:2,Host - High tone\nhigh.mp3\n").getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.createContext("/7.html", exchange -> {
                byte[] body = STREAM_STATUS.getBytes("UTF-8");
                if (!streamStatusServed) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
        }
    }

    /** Runs the main looper and every service started meanwhile, until nothing is left to do. */
    static void pump() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int round = 0; round < 50; round++) {
            ShadowLooper.idleMainLooper();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
                intent = shadowOf(app).getNextStartedService();
                if (intent == null) {
                    return;
                }
            }
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            if (cls == SoundboardService.class) {
                service.onStartCommand(intent, 0, 1);
            } else if (IntentService.class.isAssignableFrom(cls)) {
                Robolectric.buildIntentService(cls.asSubclass(IntentService.class), intent).create().handleIntent().destroy();
            } else {
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            }
        }
    }

    /** Taps row {@code position} of the screen's list and returns the screen it starts, set up. */
    static Activity tap(Activity screen, int position) throws Exception {
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        shadowOf(list).performItemClick(position);
        pump();
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return screen;
        }
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity started = Robolectric.buildActivity(cls, next).setup().get();
        pump();
        return started;
    }
}
