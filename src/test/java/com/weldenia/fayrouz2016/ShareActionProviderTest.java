/*
 * Registers two fake activities that accept plain-text sends, then drives ShareActionProvider
 * through a submenu and through its action view. The provider gets its targets and their ranking
 * from an IntentChooserModel keyed by history file name. The first test checks that a chosen
 * target is ranked first by a second model that reads the same history. The second checks that the
 * action view's default button starts the model's top-ranked target with the share text.
 */
package com.weldenia.fayrouz2016;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.ViewGroup;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.SubMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ShareActionProviderTest {
    private Activity activity;
    /**
     * Shared by both tests; every started intent must carry this text extra.
     */
    private final Intent shareIntent = new Intent(Intent.ACTION_SEND)
            .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "listening to Track 1");

    @Before
    public void installShareTargets() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        // These are flattened component names; each gets the same ACTION_SEND text/plain filter,
        // so both resolve for shareIntent.
        for (String name : new String[] { "org.example.mail/.Compose", "org.example.chat/.Send" }) {
            ComponentName target = ComponentName.unflattenFromString(name);
            pm.addActivityIfNotPresent(target);
            pm.addIntentFilterForActivity(target, filter);
        }
    }

    /** Each test names its own history file: the models are kept in a static registry. */
    private ShareActionProvider provider(String historyFile) {
        ShareActionProvider provider = new ShareActionProvider(activity);
        provider.setShareHistoryFileName(historyFile);
        provider.setShareIntent(shareIntent);
        return provider;
    }

    @Test
    public void chosenTargetGetsTheTextAndIsRankedFirstByANewModel() throws Exception {
        SubMenu subMenu = new MenuBuilder(activity).addSubMenu("Share");
        provider("share_menu_history.xml").onPrepareSubMenu(subMenu);
        // There must be one menu item per installed target.
        assertEquals(2, subMenu.size());

        subMenu.performIdentifierAction(subMenu.getItem(1).getItemId(), 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals("listening to Track 1", started.getStringExtra(Intent.EXTRA_TEXT));
        // This component is the target the reread model must come to rank first.
        ComponentName chosen = started.getComponent();

        // "share_menu_history" names the same file under another key, so a second model reads it.
        IntentChooserModel reread = IntentChooserModel.getInstance(activity, "share_menu_history");
        // Setting the intent gives the model something to resolve targets for.
        reread.setIntent(shareIntent);
        // its history loads on the model's worker thread, then it re-sorts on the main looper
        for (int i = 0; i < 300 && !chosen.getClassName().equals(
                reread.getDefaultActivity().activityInfo.name); i++) {
            // Up to 300 rounds of 10 ms, about 3 seconds in all: the sleep lets the worker thread
            // finish loading, and idling runs whatever it posted to the main looper.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Asserted again after the loop, so a timeout fails with both class names in the message.
        assertEquals(chosen.getClassName(), reread.getDefaultActivity().activityInfo.name);
    }

    @Test
    public void actionViewStartsTheDefaultTarget() {
        ActivityChooserView view = (ActivityChooserView) provider("share_view_history.xml").onCreateActionView();
        activity.setContentView(view);
        // Uses the same key as the provider's history file name, so the registry returns the model
        // the view reads from.
        String first = IntentChooserModel.getInstance(activity, "share_view_history.xml")
                .getDefaultActivity().activityInfo.name;

        ((ViewGroup) view).getChildAt(0).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        // The view must start whichever target the model ranks first, not a fixed one.
        assertEquals(first, started.getComponent().getClassName());
        assertEquals("listening to Track 1", started.getStringExtra(Intent.EXTRA_TEXT));
    }
}
