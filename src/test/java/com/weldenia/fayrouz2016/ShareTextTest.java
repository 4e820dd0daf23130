/*
 * Opens launcher entry 7, which ScreensTest maps to Audio95641, and sends the section a
 * context-menu selection for its second row. The text of the started send intent must be the
 * listening_to string formatted with the row's title and its description in brackets.
 */
package com.weldenia.fayrouz2016;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** Audio95641 shares a row as its title with the row's description in brackets. */
@RunWith(RobolectricTestRunner.class)
public class ShareTextTest {

    @Test
    public void audio95641SharesTheTitleWithItsDescription() throws Exception {
        Host.start();
        Activity section = Host.tap(Robolectric.buildActivity(MainActivity.class).setup().get(), 7);
        AudioItem row = (AudioItem) ((ListView) section.findViewById(android.R.id.list)).getAdapter().getItem(1);
        RoboMenuItem share = new RoboMenuItem(1);
        share.setGroupId(4);
        section.onContextItemSelected(share);

        Intent sent = shadowOf(section).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // For a title "A" and description "B" the argument is "A (B)", built here the same way the
        // section is expected to build it.
        assertEquals(section.getString(R.string.listening_to, row.getTitle() + " (" + row.getDescription() + ")"),
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
