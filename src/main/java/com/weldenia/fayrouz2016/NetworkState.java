package com.weldenia.fayrouz2016;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The cache's view of the network. AudioCacheService sets the context when it is created; every
 * caller reaches the cache through that service, so the context is set before any check. A
 * download may run on any connected network; queued downloads are resumed only on Wi-Fi.
 */
final class NetworkState {
    private static Context context;

    private NetworkState() {
    }

    static void setContext(Context context) {
        NetworkState.context = context.getApplicationContext();
    }

    private static NetworkInfo activeNetwork() {
        if (context == null) return null;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }

    static boolean isAvailable() {
        NetworkInfo network = activeNetwork();
        return network != null && network.isConnected();
    }

    static boolean isDownloadAllowed() {
        NetworkInfo network = activeNetwork();
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
