/*
 * For each screen from ScreensTest.screens(), plays the last row of the list, which must be a
 * stream, and checks the player's state and title. It then opens track info through the context
 * menu and checks the song and online status taken from Host.STREAM_STATUS. Setting the stream as
 * a ringtone must show a refusal toast. After Host.streamStatusServed is turned off, the section
 * is opened again and the same dialog must show only the stream's title and an empty status.
 */
package com.weldenia.fayrouz2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * Every section's live stream row, from the launcher: it plays, its track info shows the song and
 * status from the stream's status page (only its own title once the page answers 404), and it
 * can't be set as a ringtone.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class LiveStreamTest {
    private final int entry;

    public LiveStreamTest(int entry, String screen) {
        this.entry = entry;
    }

    @Parameters(name = "{1}")
    public static List<Object[]> screens() {
        return ScreensTest.screens();
    }

    /**
     * Selects a context menu item with group id 6 and item id equal to the row, waits with
     * TrackInfoDialogTest.settle, and returns the managed dialog with id 2.
     */
    private static AlertDialog trackInfo(Activity section, int row) throws Exception {
        RoboMenuItem trackInfo = new RoboMenuItem(row);
        trackInfo.setGroupId(6);
        section.onContextItemSelected(trackInfo);
        TrackInfoDialogTest.settle(section);
        AlertDialog info = (AlertDialog) shadowOf(section).getDialogById(2);
        assertTrue(info.isShowing());
        return info;
    }

    private static String text(AlertDialog info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }

    private Activity open() throws Exception {
        return Host.tap(Robolectric.buildActivity(MainActivity.class).setup().get(), entry);
    }

    @Test
    public void theStreamRowPlaysShowsItsSongAndIsNoRingtone() throws Exception {
        Host.start();
        Activity section = open();
        ListView list = (ListView) section.findViewById(android.R.id.list);
        // Takes the last row, which the next assertion requires to be a stream.
        int row = list.getAdapter().getCount() - 1;
        AudioItem stream = (AudioItem) list.getAdapter().getItem(row);
        assertEquals(TrackType.STREAM, stream.getType());

        Host.tap(section, row);
        assertEquals(PlayerState.Playing, Host.service.getState());
        assertEquals(stream.getTitle(), Host.service.getCurrentItem().getTitle());

        AlertDialog info = trackInfo(section, row);
        // The title ends with the song field of the status page, "Host - Sine of the hour".
        assertTrue(text(info, R.id.title_text).endsWith("Host - Sine of the hour"));
        // The status text starts with the online string, since the page's status field is 1.
        assertTrue(text(info, R.id.shoutcast_text).startsWith(section.getString(R.string.metadata_status_online)));

        RoboMenuItem ringtone = new RoboMenuItem(row);
        // Group id 1 is the ringtone item; for a stream it only shows the refusal toast.
        ringtone.setGroupId(1);
        section.onContextItemSelected(ringtone);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("A live stream can't be set as the "));

        // Opened anew, as Robolectric prepares a managed dialog only the first time it shows.
        Host.streamStatusServed = false;
        section = open();
        info = trackInfo(section, row);
        assertEquals(stream.getTitle(), text(info, R.id.title_text));
        // With the page answering 404, the title falls back to the stream's own title and the
        // status text is empty.
        assertEquals("", text(info, R.id.shoutcast_text));
    }
}
