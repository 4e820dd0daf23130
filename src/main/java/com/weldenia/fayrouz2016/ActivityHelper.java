package com.weldenia.fayrouz2016;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/** Action bar set-up and the menu items every screen leaves to it (Up and About). */
final class ActivityHelper {

    private ActivityHelper() {
    }

    /** The theme the activity runs with, or the application's. */
    static int getThemeId(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            try {
                return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
            } catch (PackageManager.NameNotFoundException e) {
                // falls back to the application theme
            }
        }
        return context.getApplicationInfo().theme;
    }

    static void setupActionBar(ActionBar actionBar, boolean overlay, boolean homeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
        actionBar.setTitle(getAppTitle(activity, themeId));
    }

    static void refreshActionBar(ActionBar actionBar, int themeId) {
        actionBar.setDisplayShowTitleEnabled(true);
    }

    /** The screen's label, or the app name when it has none. */
    static String getAppTitle(Context context, int themeId) {
        CharSequence title = context instanceof Activity ? ((Activity) context).getTitle() : null;
        return TextUtils.isEmpty(title) ? context.getString(R.string.app_name) : title.toString();
    }

    /** The screen Up leads to: the launcher for every screen but the launcher itself. */
    static Class<? extends Activity> findParent(Activity activity) {
        return activity instanceof MainActivity ? null : MainActivity.class;
    }

    /** Up starts the parent screen, About shows dialog 0; any other item is not handled here. */
    static boolean handleMenuItem(Activity activity, MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            Class<? extends Activity> parent = findParent(activity);
            if (parent == null) {
                return false;
            }
            activity.startActivity(new Intent(activity, parent)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            return true;
        } else if (id == R.id.about) {
            activity.showDialog(0);
            return true;
        }
        return false;
    }
}
