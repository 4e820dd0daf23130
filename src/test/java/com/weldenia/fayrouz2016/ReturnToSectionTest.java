package com.weldenia.fayrouz2016;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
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
 * Opening a section again while its track is paused: once the screen is bound to the service, it
 * shows the paused track, blinks the time label and shows the shuffle mode chosen on the last visit.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ReturnToSectionTest {
    private final int entry;

    public ReturnToSectionTest(int entry, String screen) {
        this.entry = entry;
    }

    @Parameters(name = "{1}")
    public static List<Object[]> screens() {
        return ScreensTest.screens();
    }

    @Test
    public void showsThePausedTrackAndTheStoredModes() throws Exception {
        Host.start();
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity first = Host.tap(launcher, entry);
        Host.tap(first, 1);
        first.findViewById(R.id.pause).performClick();
        first.findViewById(R.id.indicator_shuffle_box).performClick();
        Host.pump();

        Activity again = Host.tap(launcher, entry);
        String title = Host.service.getCurrentItem().getTitle();
        assertTrue(((TextView) again.findViewById(R.id.track_title)).getText().toString().contains(title));
        assertEquals(View.VISIBLE, again.findViewById(R.id.play).getVisibility());
        Set<Integer> seen = new HashSet<Integer>();
        for (int i = 0; i < 8; i++) {
            ShadowLooper.idleMainLooper(250, MILLISECONDS);
            seen.add(again.findViewById(R.id.time_current).getVisibility());
        }
        assertEquals(new HashSet<Integer>(Arrays.asList(View.VISIBLE, View.INVISIBLE)), seen);
        ImageView shuffle = (ImageView) again.findViewById(R.id.indicator_shuffle);
        assertEquals(R.drawable.ic_indicator_shuffle_on, shadowOf(shuffle.getDrawable()).getCreatedFromResId());
    }
}
