/*
 * Binds a real SoundboardService through the application shadow and drives it with the same
 * start-command intents the screens send, using playlists of URL tracks. ShadowMediaPlayer gives
 * every source a fixed 30-second duration, so state, now-playing text, broadcasts and the
 * foreground notification can be checked without audio. Each command is queued with startService,
 * taken back from the shadow and passed to onStartCommand. The main looper is then idled so posted
 * work and broadcasts land before the asserts run.
 */
package com.weldenia.fayrouz2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** SoundboardService, bound and commanded the way the section screens do it. */
@RunWith(RobolectricTestRunner.class)
public class SoundboardServiceTest {
    /**
     * The prefix for the action, extra and broadcast names the service uses; broadcast builds the
     * "broadcast." and "extra." names from it.
     */
    private static final String PKG = "com.weldenia.fayrouz2016.";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set from the binder in onServiceConnected; every test needs it to be non-null.
     */
    private AudioService audioService;

    @Before
    public void bind() {
        // MediaInfo(30000, 0) gives every data source a 30000 ms duration and no preparation
        // delay, which is the value getDuration reports.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        SoundboardService service = Robolectric.buildService(SoundboardService.class).create().get();
        Intent intent = new Intent(PKG + "audio.action.START", null, app, SoundboardService.class);
        // Robolectric does not bind to real services, so the binder from onBind is registered for
        // the component and passed to the connection.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SoundboardService.class), service.onBind(intent));
        app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                audioService = (AudioService) ((ServiceBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // The connection callback is posted to the main looper, so audioService stays null until
        // this idle.
        ShadowLooper.idleMainLooper();
        assertNotNull(audioService);
        // Clears anything started during binding, so getNextStartedService in send returns the
        // command just sent.
        shadowOf(app).clearStartedServices();
    }

    private static Playlist playlist(int size, PlayOrder order, RepeatMode repeat) {
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (int i = 0; i < size; i++) {
            items.add(new AudioItem("http://example.com/" + i + ".mp3", "Track " + i, "", TrackType.URL));
        }
        Playlist playlist = new Playlist("Audio94121/playlist_527367_499528_94121", items);
        playlist.setPlayOrder(order);
        playlist.setRepeatMode(repeat);
        return playlist;
    }

    /** Sends a command as the screens do and hands it to the service as the system would. */
    private void send(String action, int index) {
        Intent intent = new Intent(action, null, app, audioService.getClass());
        // A negative index means no TRACK_INDEX extra is added, as the pause and skip commands are
        // sent.
        if (index >= 0) {
            intent.putExtra(PKG + "extra.TRACK_INDEX", index);
        }
        app.startService(intent);
        // Under Robolectric, startService only records the intent, so the service receives it
        // here, with flags 0 and start id 1.
        audioService.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        ShadowLooper.idleMainLooper();
    }

    private void play(Playlist playlist, int index) {
        audioService.setPlaylist(playlist);
        audioService.refresh();
        audioService.setAutoStart(false);
        send(audioService.getPlayAction(), index);
    }

    private List<String> broadcast(String action, String extra) {
        List<String> values = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Keeps the extras from broadcasts of one action in the order they were sent, so index
            // n is the (n+1)-th such broadcast.
            if ((PKG + "broadcast." + action).equals(intent.getAction())) {
                values.add(intent.getStringExtra(PKG + "extra." + extra));
            }
        }
        return values;
    }

    @Test
    public void playingAnItemReachesPlayingWithItsTitle() {
        play(playlist(2, PlayOrder.SEQUENTIAL, RepeatMode.OFF), 1);

        assertEquals(PlayerState.Playing, audioService.getState());
        assertEquals("Track 1", audioService.getNowPlayingText());
        assertTrue(audioService.player.mediaPlayer.isPlaying());
        assertEquals(30000, audioService.getDuration());
        // Index 1 is the second STATE_CHANGED broadcast, so at least one other state is announced
        // before Playing.
        assertEquals("Playing", broadcast("STATE_CHANGED", "STATE").get(1));
        assertTrue(broadcast("NOW_PLAYING_TEXT_CHANGED", "NOW_PLAYING_TEXT").contains("Track 1"));
        Notification notification = shadowOf(audioService).getLastForegroundNotification();
        // The foreground notification text is the title followed by " (playing)".
        assertEquals("Track 1 (playing)", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void pauseThenPlayResumesTheSameTrack() {
        play(playlist(2, PlayOrder.SEQUENTIAL, RepeatMode.OFF), 0);
        // Kept so the resume check below can tell whether the same player is reused.
        AudioPlayer player = audioService.player;

        send(audioService.getPauseAction(), -1);
        assertEquals(PlayerState.Paused, audioService.getState());
        assertFalse(player.mediaPlayer.isPlaying());

        // Play with index 0 on the paused track must resume it; assertSame fails if a new player
        // has replaced the old one.
        send(audioService.getPlayAction(), 0);
        assertEquals(PlayerState.Playing, audioService.getState());
        assertSame(player, audioService.player);
        assertTrue(player.mediaPlayer.isPlaying());
    }

    @Test
    public void skippingPastTheLastItemFollowsTheRepeatMode() {
        // Index 1 is the last of two tracks, so each skip below runs past the end of the list.
        play(playlist(2, PlayOrder.SEQUENTIAL, RepeatMode.OFF), 1);
        send(audioService.getSkipAction(), -1);
        assertEquals(PlayerState.Stopped, audioService.getState());

        play(playlist(2, PlayOrder.SEQUENTIAL, RepeatMode.ONE_TRACK), 1);
        send(audioService.getSkipAction(), -1);
        // Under ONE_TRACK, a skip past the end stops playback just as it does under OFF.
        assertEquals(PlayerState.Stopped, audioService.getState());

        play(playlist(2, PlayOrder.SEQUENTIAL, RepeatMode.ALL_TRACKS), 1);
        send(audioService.getSkipAction(), -1);
        // Only ALL_TRACKS wraps around, landing on Track 0.
        assertEquals(PlayerState.Playing, audioService.getState());
        assertEquals("Track 0", audioService.getNowPlayingText());

        // A track that ends under ONE_TRACK plays again.
        play(playlist(2, PlayOrder.SEQUENTIAL, RepeatMode.ONE_TRACK), 1);
        // Fires the completion callback as if the 30-second track had ended.
        shadowOf(audioService.player.mediaPlayer).invokeCompletionListener();
        ShadowLooper.idleMainLooper();
        assertEquals(PlayerState.Playing, audioService.getState());
        assertEquals("Track 1", audioService.getNowPlayingText());
    }

    @Test
    public void shufflePlaysEveryItemOnce() {
        // Starting from index 2 of six, five skips must visit the other five tracks with no
        // repeats.
        play(playlist(6, PlayOrder.SHUFFLE, RepeatMode.OFF), 2);
        Set<String> played = new HashSet<String>();
        played.add(audioService.getNowPlayingText());
        for (int i = 0; i < 5; i++) {
            send(audioService.getSkipAction(), -1);
            played.add(audioService.getNowPlayingText());
        }
        assertEquals(6, played.size());
        // With every track played and RepeatMode.OFF, one more skip stops playback.
        send(audioService.getSkipAction(), -1);
        assertEquals(PlayerState.Stopped, audioService.getState());
    }
}
