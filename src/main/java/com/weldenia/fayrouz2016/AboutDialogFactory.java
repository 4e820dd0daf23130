package com.weldenia.fayrouz2016;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

/**
 * Generate About dialog based on theme.
 */
@SuppressWarnings("unused")
final class AboutDialogFactory {
    /**
     * Create a new dialog with information about this application.
     * @param context Application context
     * @return Dialog object
     */
    static AlertDialog createAboutDialog(Context context) {
        // The app name string is passed as the format argument of the title resource.
        String title = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));

        // Inflating the layout and building the dialog through this wrapper makes both use the
        // AboutDialog style rather than the caller's theme.
        ContextThemeWrapper wrappedContext = new ContextThemeWrapper(context, R.style.AboutDialog);
        // No parent is passed because the dialog attaches the view itself through setView.
        @SuppressLint("InflateParams")
        View dialogView = View.inflate(wrappedContext, R.layout.about_dialog, null);
        // Each lookup is null-checked, so a layout variant that lacks a view is skipped instead of
        // throwing.
        TextView about = (TextView)dialogView.findViewById(R.id.app_version);
        if (about != null) {
            // Html.fromHtml renders any markup in the formatted string, and an empty version name
            // from getVersionName still produces the rest of the line.
            about.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getVersionName(context))));
        }
        about = (TextView)dialogView.findViewById(R.id.app_developer);
        if (about != null) {
            about.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b>Example Developer</b>")));
            about.setVisibility(View.VISIBLE);
        }
        about = (TextView)dialogView.findViewById(R.id.build_version);
        if (about != null) {
            about.setText(context.getString(R.string.about_dialog_build_version, "4.6.2/336"));
        }
        about = (TextView)dialogView.findViewById(R.id.copyright);
        if (about != null) {
            about.setText(context.getString(R.string.about_dialog_copyright, "2016"));
        }
        // The separator is forced visible, while the optional views below are set to GONE so they
        // take no space in the layout.
        View separator = dialogView.findViewById(R.id.about_separator);
        if (separator != null) {
            separator.setVisibility(View.VISIBLE);
        }
        View andromo = dialogView.findViewById(R.id.about_andromo);
        if (andromo != null) {
            andromo.setVisibility(View.GONE);
        }
        View logo = dialogView.findViewById(R.id.andromo_logo);
        if (logo != null) {
            logo.setVisibility(View.GONE);
        }
        View banner = dialogView.findViewById(R.id.andromo_banner);
        if (banner != null) {
            banner.setVisibility(View.GONE);
        }
        TextView customText = (TextView)dialogView.findViewById(R.id.custom_text);
        if (customText != null) {
            customText.setVisibility(View.GONE);
        }
        AnalyticsConfig.isEnabled();
        View analyticsNotice = dialogView.findViewById(R.id.analytics_notice);
        if (analyticsNotice != null) {
            analyticsNotice.setVisibility(View.GONE);
        }

        // The OK button has a null listener, so pressing it only dismisses the dialog.
        AlertDialog dialog = new AlertDialog.Builder(wrappedContext)
                .setTitle(title)
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(R.drawable.ic_launcher_icon)
                .create();

        return dialog;
    }

    /**
     * Get the version name of our application or the empty string if there is an error.
     *
     * @param context Application context
     * @return Application version name
     */
    private static String getVersionName(Context context) {
        // Starting with an empty string means a NameNotFoundException still returns a usable
        // value.
        String version = "";
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            // The lookup uses this app's own package name from the context.
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            version = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }

        return version;
    }
}
