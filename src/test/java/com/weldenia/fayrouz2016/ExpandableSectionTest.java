/*
 * Exercises Audio94123 through Host: it is opened from launcher row 1 after Host.start(), and its
 * list already holds the tracks expanded from the served playlist. Refresh from the menu swaps the
 * Refresh item for a spinner until Host.pump() runs the expansion. Playing a row makes the
 * foreground notification open Audio94123, both before and after a refresh. A stream whose info
 * lookup failed must show its info dialog without starting a new lookup task.
 */
package com.weldenia.fayrouz2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Audio94123, the section whose track list holds a playlist entry (on a screen wide enough for Refresh). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class ExpandableSectionTest {

    /**
     * The cast throws ClassCastException if launcher row 1 opens any other screen.
     */
    private static Audio94123 open() throws Exception {
        Host.start();
        return (Audio94123) Host.tap(Robolectric.buildActivity(MainActivity.class).setup().get(), 1);
    }

    @Test
    public void refreshExpandsThePlaylistEntryWhileItsSpinnerTurns() throws Exception {
        Audio94123 section = open();
        ListAdapter rows = section.getListView().getAdapter();
        // Five rows: two assets, the two served playlist tracks, and the stream; row 3 is the
        // second served track.
        assertEquals(5, rows.getCount());
        assertEquals("High tone", ((AudioItem) rows.getItem(3)).getTitle());

        assertTrue(shadowOf(section).clickMenuItem(R.id.refresh));
        ShadowLooper.idleMainLooper();
        View refresh = section.getWindow().getDecorView().findViewById(R.id.refresh);
        // Right after the click, only the main looper has run, so the Refresh item is shown as a
        // group holding a ProgressBar.
        assertTrue(refresh instanceof ViewGroup && ((ViewGroup) refresh).getChildAt(0) instanceof ProgressBar);
        Host.pump();
        // Once pump() has run the expansion, the item is a plain view again and the row count is
        // unchanged at five.
        assertFalse(section.getWindow().getDecorView().findViewById(R.id.refresh) instanceof ViewGroup);
        assertEquals(5, section.getListView().getAdapter().getCount());
    }

    @Test
    public void thePlayingNotificationOpensTheSectionBeforeAndAfterRefresh() throws Exception {
        Audio94123 section = open();
        // Tapping row 0 starts playback, which posts the foreground notification inspected below.
        Host.tap(section, 0);
        assertEquals(Audio94123.class.getName(), notificationTarget());

        assertTrue(shadowOf(section).clickMenuItem(R.id.refresh));
        Host.pump();
        // Row 3 after a refresh must still be the served "High tone" track.
        Host.tap(section, 3);
        assertEquals("High tone", Host.service.getCurrentItem().getTitle());
        assertEquals(Audio94123.class.getName(), notificationTarget());
    }

    private static String notificationTarget() {
        // Reads the component of the intent saved in the last foreground notification's content
        // PendingIntent.
        Notification playing = shadowOf(Host.service).getLastForegroundNotification();
        return shadowOf(playing.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void aStreamWhoseInfoFailedIsNotFetchedAgain() throws Exception {
        Audio94123 section = open();
        AudioItem stream = new AudioItem("http://localhost:8094/Audio94123/live", "Live tones", "", TrackType.STREAM);
        // An onError with code -1 records the stream's info lookup as failed before the dialog is
        // asked for.
        new PlaybackListener(section, stream).onError(stream.getUri(), -1);

        section.trackInfoItem = stream;
        section.showDialog(3);
        // Dialog 3 must not start a lookup task for an item whose lookup already failed.
        assertNull(section.trackInfoTask);
        // The info dialog then comes from work posted to the main looper, showing the stream's own
        // title.
        Host.pump();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Live tones", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
    }
}
