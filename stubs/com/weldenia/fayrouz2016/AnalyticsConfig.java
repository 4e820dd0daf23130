package com.weldenia.fayrouz2016;

/**
 * Stand-in for the outside analytics service's configuration: analytics are not part of this
 * project, so they are never enabled.
 */
public final class AnalyticsConfig {

    private AnalyticsConfig() {
    }

    public static boolean isEnabled() {
        return false;
    }
}
