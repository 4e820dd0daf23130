package com.weldenia.fayrouz2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
 * Track info from a row's context menu, through each section's own dialog listeners, callbacks and
 * runnables: the "getting track info" dialog gives way to the info dialog, OK closes it, cancelling
 * the lookup shows nothing, and with no track to look up a toast says so.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class TrackInfoDialogTest {
    private final int entry;

    public TrackInfoDialogTest(int entry, String screen) {
        this.entry = entry;
    }

    @Parameters(name = "{1}")
    public static List<Object[]> screens() {
        return ScreensTest.screens();
    }

    private Activity openAndAskForInfo() throws Exception {
        Host.start();
        Activity section = Host.tap(Robolectric.buildActivity(MainActivity.class).setup().get(), entry);
        RoboMenuItem trackInfo = new RoboMenuItem(0);
        trackInfo.setGroupId(6);
        section.onContextItemSelected(trackInfo);
        assertTrue(shadowOf(section).getDialogById(3) instanceof ProgressDialog);
        return section;
    }

    /** Runs the app until the lookup's result has taken "getting track info" (dialog 3) away. */
    static void settle(Activity section) throws Exception {
        for (int i = 0; i < 50 && shadowOf(section).getDialogById(3) != null; i++) {
            Thread.sleep(20);
            Host.pump();
        }
        Host.pump();
    }

    private static boolean showingTrackInfo(Activity section) throws Exception {
        return section.getClass().getDeclaredField("showingTrackInfo").getBoolean(section);
    }

    @Test
    public void showsTheRowsInfoUntilOk() throws Exception {
        Activity section = openAndAskForInfo();
        AudioItem first = (AudioItem) ((ListView) section.findViewById(android.R.id.list)).getAdapter().getItem(0);

        settle(section);
        AlertDialog info = (AlertDialog) shadowOf(section).getDialogById(2);
        assertTrue(info.isShowing());
        assertTrue(showingTrackInfo(section));
        assertEquals(first.getTitle(), ((TextView) info.findViewById(R.id.title_text)).getText().toString());
        assertEquals(first.getDescription(), ((TextView) info.findViewById(R.id.description_text)).getText().toString());

        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.pump();
        assertFalse(info.isShowing());
        assertFalse(showingTrackInfo(section));

        // The lookup is done, so "getting track info" again has nothing to look up.
        section.showDialog(3);
        Host.pump();
        assertEquals(section.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(section).getDialogById(3));
    }

    @Test
    public void cancellingTheLookupShowsNoInfo() throws Exception {
        Activity section = openAndAskForInfo();
        Dialog progress = shadowOf(section).getDialogById(3);
        shadowOf(progress).getOnCancelListener().onCancel(progress);

        settle(section);
        assertNull(shadowOf(section).getDialogById(3));
        assertNull(shadowOf(section).getDialogById(2));
        assertFalse(showingTrackInfo(section));
    }
}
