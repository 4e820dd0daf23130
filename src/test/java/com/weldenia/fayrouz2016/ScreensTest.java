/*
 * Supplies the shared list that pairs each launcher entry with the simple class name it opens. For
 * each entry, the test checks that the section lists tracks and that tapping the first track
 * starts it in Host.service with the play and pause controls swapped. ReturnToSectionTest and
 * TrackInfoDialogTest reuse this list, so a section added here runs in those tests as well.
 */
package com.weldenia.fayrouz2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;

/** Every section, from the launcher: its tracks show, and tapping the first one plays it. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreensTest {
    private final int entry;
    private final String screen;

    public ScreensTest(int entry, String screen) {
        this.entry = entry;
        this.screen = screen;
    }

    @Parameters(name = "{1}")
    public static List<Object[]> screens() {
        // Position n in the launcher list must open the class named beside it; for example, entry
        // 7 opens Audio95641, which ShareTextTest relies on.
        return Arrays.asList(new Object[][] {
            {0, "Audio94121"},
            {1, "Audio94123"},
            {2, "Audio94133"},
            {3, "Audio94134"},
            {4, "Audio95539"},
            {5, "Audio95543"},
            {6, "Audio95636"},
            {7, "Audio95641"},
            {8, "Audio95647"},
            {9, "Audio95658"},
            {10, "Audio95662"},
            {11, "Audio95669"},
        });
    }

    @Test
    public void opensFromTheLauncherAndPlaysTheFirstTrack() throws Exception {
        Host.start();
        Activity section = Host.tap(Robolectric.buildActivity(MainActivity.class).setup().get(), entry);
        // The class is compared by simple name, so a wrong launcher position fails here before any
        // playback check runs.
        assertEquals(screen, section.getClass().getSimpleName());
        ListView list = (ListView) section.findViewById(android.R.id.list);
        assertTrue(list.getAdapter().getCount() > 0);
        AudioItem first = (AudioItem) list.getAdapter().getItem(0);

        Host.tap(section, 0);
        assertEquals(PlayerState.Playing, Host.service.getState());
        assertEquals(first.getTitle(), Host.service.getCurrentItem().getTitle());
        assertEquals(View.VISIBLE, section.findViewById(R.id.pause).getVisibility());
        // The playing layout shows pause and hides play; ReturnToSectionTest expects play to be
        // visible after a pause.
        assertEquals(View.GONE, section.findViewById(R.id.play).getVisibility());
        assertTrue(((TextView) section.findViewById(R.id.track_title)).getText().toString().contains(first.getTitle()));
    }
}
