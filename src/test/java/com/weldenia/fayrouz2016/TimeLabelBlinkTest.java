/*
 * Plays the first row of three sections, pauses and then resumes it, and samples the current-time
 * label after each step to tell blinking from steady. Blinking shows up as both VISIBLE and
 * INVISIBLE across eight 250 ms steps of the main looper. Steady playback must show VISIBLE at
 * every step.
 */
package com.weldenia.fayrouz2016;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * The sections whose receivers had the time label's timer the wrong way round: the label blinks
 * while playback is paused and stays lit while it plays.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class TimeLabelBlinkTest {
    private final int entry;

    public TimeLabelBlinkTest(int entry, String screen) {
        this.entry = entry;
    }

    @Parameters(name = "{1}")
    public static List<Object[]> screens() {
        // Launcher entries paired with the section names they open, the same pairs as in
        // ScreensTest.
        return Arrays.asList(new Object[][] {
            {1, "Audio94123"},
            {2, "Audio94133"},
            {10, "Audio95662"},
        });
    }

    @Test
    public void blinksWhilePausedOnly() throws Exception {
        Host.start();
        Activity section = Host.tap(Robolectric.buildActivity(MainActivity.class).setup().get(), entry);
        Host.tap(section, 0);
        View time = section.findViewById(R.id.time_current);

        section.findViewById(R.id.pause).performClick();
        // Lets the pause reach the service and the new state come back to the screen before
        // sampling starts.
        Host.pump();
        assertEquals(new HashSet<Integer>(Arrays.asList(View.VISIBLE, View.INVISIBLE)), visibilities(time));

        section.findViewById(R.id.play).performClick();
        Host.pump();
        // A singleton set means no sample caught the label hidden.
        assertEquals(Collections.singleton(View.VISIBLE), visibilities(time));
    }

    /** The label's visibilities seen over two seconds. */
    private static Set<Integer> visibilities(View view) {
        Set<Integer> seen = new HashSet<Integer>();
        for (int i = 0; i < 8; i++) {
            // Each step runs the callbacks that fall due within 250 ms; eight steps cover 2000 ms.
            ShadowLooper.idleMainLooper(250, MILLISECONDS);
            seen.add(view.getVisibility());
        }
        return seen;
    }
}
