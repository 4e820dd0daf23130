/*
 * Each test is parameterized over every launcher entry and drives a real section screen against
 * the playback service through Host. The first test pauses a track, turns on shuffle and reopens
 * the same entry from the launcher to check what the new screen restores. The second takes one
 * screen through stop and resume and samples the time label after each. The third stops a screen
 * before the main looper has run. open builds a section from the intent the launcher fires, and
 * visibilities samples the label by advancing the main looper's clock.
 */
package com.weldenia.fayrouz2016;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Opening a section again while its track is paused: once the screen is bound to the service, it
 * shows the paused track, blinks the time label and shows the shuffle mode chosen on the last visit.
 * A section that is left stops blinking and lets go of the service.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ReturnToSectionTest {
    private final int entry;

    /**
     * The screen name is used only as the "{1}" test name; entry is the position in the launcher
     * list.
     */
    public ReturnToSectionTest(int entry, String screen) {
        this.entry = entry;
    }

    @Parameters(name = "{1}")
    public static List<Object[]> screens() {
        // This reuses ScreensTest's list, so every section listed there gets these checks too.
        return ScreensTest.screens();
    }

    @Test
    public void showsThePausedTrackAndTheStoredModes() throws Exception {
        Host.start();
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity first = Host.tap(launcher, entry);
        // Row 1, the second track, is the track that is playing when pause is clicked.
        Host.tap(first, 1);
        first.findViewById(R.id.pause).performClick();
        first.findViewById(R.id.indicator_shuffle_box).performClick();
        Host.pump();

        // Tapping the same entry on the same launcher builds a new section instance, so its title,
        // buttons and icon have to be restored rather than carried over from the first instance's
        // views.
        Activity again = Host.tap(launcher, entry);
        String title = Host.service.getCurrentItem().getTitle();
        assertTrue(((TextView) again.findViewById(R.id.track_title)).getText().toString().contains(title));
        assertEquals(View.VISIBLE, again.findViewById(R.id.play).getVisibility());
        // Seeing both values means the label was lit and hidden at different samples within the
        // two seconds.
        assertEquals(new HashSet<Integer>(Arrays.asList(View.VISIBLE, View.INVISIBLE)), visibilities(again));
        ImageView shuffle = (ImageView) again.findViewById(R.id.indicator_shuffle);
        // The shadow drawable records which resource it was created from, so this checks the icon
        // actually shown.
        assertEquals(R.drawable.ic_indicator_shuffle_on, shadowOf(shuffle.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void stopsBlinkingWhileLeftAndBlinksAgainOnReturn() throws Exception {
        Host.start();
        // setup runs create, start, resume and the visible step, so the section has asked to bind
        // before the pump delivers the connection.
        ActivityController<? extends Activity> controller = open(entry).setup();
        Host.pump();
        Activity section = Host.tap(controller.get(), 1);
        section.findViewById(R.id.pause).performClick();
        Host.pump();

        // After pause and stop, the label must keep one visibility for all eight samples.
        controller.pause().stop();
        assertEquals(1, visibilities(section).size());
        // Resuming the same instance must start the blink again, so two values appear.
        controller.start().resume();
        Host.pump();
        assertEquals(2, visibilities(section).size());
    }

    @Test
    public void leavingBeforeTheServiceAnswersUnbinds() throws Exception {
        Host.start();
        // No pump runs between create and stop, so the connection callback never arrives; stopping
        // must still leave no bound connection in the application shadow.
        open(entry).create().start().stop();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }

    /** The section that the launcher's entry starts, not yet created. */
    private static ActivityController<? extends Activity> open(int entry) throws Exception {
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Under Robolectric, clicking the launcher row only records the started intent; no section
        // activity is created.
        shadowOf((ListView) launcher.findViewById(android.R.id.list)).performItemClick(entry);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        // The intent is passed to buildActivity so the section sees the same extras as a launcher
        // start, and the caller chooses which lifecycle steps to run.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** The time label's visibilities seen over two seconds. */
    private static Set<Integer> visibilities(Activity screen) {
        Set<Integer> seen = new HashSet<Integer>();
        for (int i = 0; i < 8; i++) {
            // Eight steps of 250 ms advance the main looper clock by 2000 ms in total, running any
            // callbacks that fall due in each step.
            ShadowLooper.idleMainLooper(250, MILLISECONDS);
            seen.add(screen.findViewById(R.id.time_current).getVisibility());
        }
        return seen;
    }
}
