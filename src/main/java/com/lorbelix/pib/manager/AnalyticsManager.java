/*
 * Writes screen and event records to the Android log under one tag, through a shared instance
 * created on first use. The logEvent and logScreenEvent methods pass straight to the matching
 * trackEvent overloads.
 */
package com.lorbelix.pib.manager;

import android.util.Log;

/**
 * Records screens and events. No analytics service is reachable here, so each one goes to the log.
 */
public class AnalyticsManager {

    private static final String TAG = "Analytics";
    private static AnalyticsManager instance;

    public static AnalyticsManager getInstance() {
        // Created on the first call and reused after that.
        if (instance == null) {
            instance = new AnalyticsManager();
        }
        return instance;
    }

    public void trackScreen(String screenName) {
        Log.i(TAG, "screen " + screenName);
    }

    public void trackEvent(String category) {
        Log.i(TAG, "event " + category);
    }

    public void trackEvent(String category, String action) {
        Log.i(TAG, "event " + category + " / " + action);
    }

    public void trackEvent(String screen, String category, String action) {
        Log.i(TAG, "event " + screen + ": " + category + " / " + action);
    }

    public void logEvent(String category, String action) {
        // Writes the same log line as trackEvent(category, action).
        trackEvent(category, action);
    }

    public void logScreenEvent(String screen, String category, String action) {
        trackEvent(screen, category, action);
    }
}
