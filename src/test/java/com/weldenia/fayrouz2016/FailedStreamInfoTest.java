/*
 * Checks, for three sections reached from launcher rows 9, 10 and 11, that a stream whose info
 * lookup failed is not looked up again. Each test feeds an error to that section's own listener
 * type, sets the section's pending item field, and asks for dialog 3. It then checks that no info
 * task exists and that assertInfoShownOnce() finds the info dialog showing the stream's title.
 */
package com.weldenia.fayrouz2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Audio95658, Audio95662 and Audio95669, through their own stream callbacks and runnables: a stream
 * whose info lookup failed is not looked up again, and its info dialog shows at once, once.
 */
@RunWith(RobolectricTestRunner.class)
public class FailedStreamInfoTest {
    /**
     * One stream item shared by all three tests; each test marks it failed through a different
     * listener class.
     */
    private static final AudioItem STREAM = new AudioItem("http://localhost/live", "Live tones", "", TrackType.STREAM);

    /**
     * entry is the launcher row; the result is the screen that row opens, already set up.
     */
    private static Activity open(int entry) throws Exception {
        Host.start();
        return Host.tap(Robolectric.buildActivity(MainActivity.class).setup().get(), entry);
    }

    /** Runs what the "getting track info" dialog posted: a few tasks, after which nothing is left. */
    private static void assertInfoShownOnce() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs at most ten main-looper tasks and stops early once the queue is empty.
        for (int i = 0; i < 10 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        // If work is still queued after ten tasks, for example a runnable that keeps posting
        // itself, this check fails.
        assertTrue(looper.isIdle());
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Live tones", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void audio95658() throws Exception {
        Audio95658 section = (Audio95658) open(9);
        // onError with code -1 records the lookup failure before the dialog is requested.
        new TrackInfoCallback3(section, STREAM).onError(STREAM.getUri(), -1);
        section.pendingTrackItem = STREAM;
        section.showDialog(3);
        // The field name differs per section; in each, null means no new lookup was started.
        assertNull(section.trackInfoTask);
        assertInfoShownOnce();
    }

    @Test
    public void audio95662() throws Exception {
        Audio95662 section = (Audio95662) open(10);
        new MetadataFetchCallback(section, STREAM).onError(STREAM.getUri(), -1);
        section.pendingItem = STREAM;
        section.showDialog(3);
        assertNull(section.infoTask);
        assertInfoShownOnce();
    }

    @Test
    public void audio95669() throws Exception {
        Audio95669 section = (Audio95669) open(11);
        new Audio95669LoadListener(section, STREAM).onError(STREAM.getUri(), -1);
        section.pendingTrackInfoItem = STREAM;
        section.showDialog(3);
        assertNull(section.trackInfoTask);
        assertInfoShownOnce();
    }
}
