/*
 * Stand-in for the analytics SDK com.disneymobile.analytics.DMOAnalytics (not served). It sends
 * nothing: it logs every event it is given when debug logging is on.
 */
package com.disneymobile.analytics;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Each new instance replaces the one sharedAnalyticsManager returns. Every event method goes
 * through keep, which stores nothing and writes the name and any JSON context to the debug log
 * only after setDebugLogging(true).
 */
public class DMOAnalytics {
    private static final String TAG = "DMOAnalytics";

    private static DMOAnalytics shared;

    private final Context context;
    private final String key;
    private final String secret;
    private boolean debugLogging;
    private boolean autoEventService;

    public DMOAnalytics(Context context, String key, String secret) {
        this.context = context;
        this.key = key;
        this.secret = secret;
        shared = this;
    }

    /**
     * The instance made last; throws when none was made yet.
     */
    public static DMOAnalytics sharedAnalyticsManager() {
        if (shared == null) {
            throw new IllegalStateException("DMOAnalytics has not been created");
        }
        return shared;
    }

    public void setDebugLogging(boolean debugLogging) {
        this.debugLogging = debugLogging;
    }

    public void startAutoEventService() {
        autoEventService = true;
    }

    public boolean getCanUseNetwork() {
        return true;
    }

    public void stop() {
        autoEventService = false;
    }

    public void logAnalyticsEventWithContext(String name, JSONObject context) {
        keep(name, context);
    }

    public void logEventWithContext(String name, JSONObject context) {
        keep(name, context);
    }

    public void logAnalyticsEventAppStart() {
        keep("app_start", null);
    }

    public void logAnalyticsEventAppForeground() {
        keep("app_foreground", null);
    }

    public void logAnalyticsEventAppBackground() {
        keep("app_background", null);
    }

    private void keep(String name, JSONObject context) {
        if (debugLogging) {
            Log.d(TAG, name + (context != null ? " " + context : ""));
        }
    }
}
