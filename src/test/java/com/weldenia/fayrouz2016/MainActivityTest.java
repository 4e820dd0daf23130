/*
 * Tests the launcher screen. Its list has 13 entries and the last, "Rate this app", opens a store
 * link for the app's package. The link is the market link by default and the Amazon appstore link
 * when the manufacturer is Amazon. When activities are checked and only the Amazon web address
 * resolves, that web address is opened instead. The About menu item must show a dialog titled with
 * the app name and showing "Version 1.0".
 */
package com.weldenia.fayrouz2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void storeEntryOpensTheMarketLink() {
        MainActivity main = start();
        ListView list = main.getListView();
        // 13 entries, so the store entry is at position 12.
        assertEquals(13, list.getAdapter().getCount());
        assertEquals("Rate this app", list.getAdapter().getItem(12));
        shadowOf(list).performItemClick(12);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.weldenia.fayrouz2016", intent.getDataString());
    }

    @Test
    public void storeEntryOnAmazonOpensTheAppstoreLinkElseItsWebAddress() {
        // Set before the activity is built, so the app sees Amazon as the manufacturer from the
        // start.
        ShadowBuild.setManufacturer("Amazon");
        MainActivity main = start();
        shadowOf(main.getListView()).performItemClick(12);
        assertEquals("amzn://apps/android?p=com.weldenia.fayrouz2016",
                shadowOf(main).getNextStartedActivity().getDataString());

        String web = "http://www.amazon.com/gp/mas/dl/android?p=com.weldenia.fayrouz2016";
        // With activity checking on, starting an intent that nothing resolves fails; only the web
        // address is given a resolver, so the appstore link can no longer be opened.
        shadowOf(main.getApplication()).checkActivities(true);
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
        shadowOf(main.getListView()).performItemClick(12);
        // The app falls back to the web address after the appstore link cannot be started.
        assertEquals(web, shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void aboutShowsTheAppNameAndVersion() {
        MainActivity main = start();
        assertTrue(shadowOf(main).clickMenuItem(R.id.about));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The title is the about_dialog_title string formatted with the app name.
        assertEquals(main.getString(R.string.about_dialog_title, main.getString(R.string.app_name)),
                shadowOf(dialog).getTitle().toString());
        TextView version = (TextView) dialog.findViewById(R.id.app_version);
        assertEquals("Version 1.0", version.getText().toString());
    }
}
