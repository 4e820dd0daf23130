/*
 * For each screen listed by ScreensTest.screens(), opens that screen from the launcher and presses
 * Go to current track twice. The first press, with nothing playing, must show the no_current_track
 * toast. The second press follows a tap on row 1 and must select row 1 without showing any toast.
 */
package com.weldenia.fayrouz2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** "Go to current track" selects the playing row of a section, and says so when none plays. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GoToCurrentTrackTest {
    private final int entry;

    /**
     * screen is not stored; it only feeds the {1} test name.
     */
    public GoToCurrentTrackTest(int entry, String screen) {
        this.entry = entry;
    }

    @Parameters(name = "{1}")
    public static List<Object[]> screens() {
        return ScreensTest.screens();
    }

    @Test
    public void selectsThePlayingRow() throws Exception {
        Host.start();
        Activity section = Host.tap(Robolectric.buildActivity(MainActivity.class).setup().get(), entry);
        shadowOf(section).clickMenuItem(R.id.goto_current_track);
        // Host.start() leaves nothing playing, so the first press can only answer with the toast.
        assertEquals(section.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());

        Host.tap(section, 1);
        // Clears the earlier toast, so the null check below sees only what the second press shows.
        ShadowToast.reset();
        shadowOf(section).clickMenuItem(R.id.goto_current_track);
        assertNull(ShadowToast.getLatestToast());
        // Row 1 was tapped, so the playing row, and therefore the selection, is position 1.
        assertEquals(1, ((ListView) section.findViewById(android.R.id.list)).getSelectedItemPosition());
    }
}
