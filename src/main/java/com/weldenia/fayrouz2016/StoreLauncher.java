package com.weldenia.fayrouz2016;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/** Opens store links, falling back to the store's web address. */
final class StoreLauncher {

    private StoreLauncher() {
    }

    static boolean isAmazonDevice() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** The Amazon link's tail, "android?p=..." for a "details?id=..." link, or "" when the link names none. */
    static String lookupAmazonId(String sublink) {
        Uri uri = Uri.parse("market://" + sublink);
        String id = uri.getQueryParameter("id");
        return id == null ? "" : "android?p=" + id;
    }

    /**
     * Whether the Play store app is known to be present. It can't be told without a context, so
     * the market:// link with its web fallback is used, which serves both cases.
     */
    static boolean hasPlayStore() {
        return false;
    }

    /** The market:// link when an app on the device handles it, else null. */
    static String lookupPlayId(Context context, String sublink) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + sublink));
        return intent.resolveActivity(context.getPackageManager()) != null ? intent.getDataString() : null;
    }

    /** Opens the link; when no app handles it, opens the web address instead. */
    static void openStoreLink(Context context, String uri, String fallbackUrl) {
        try {
            context.startActivity(viewIntent(uri));
        } catch (ActivityNotFoundException e) {
            context.startActivity(viewIntent(fallbackUrl));
        }
    }

    private static Intent viewIntent(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
