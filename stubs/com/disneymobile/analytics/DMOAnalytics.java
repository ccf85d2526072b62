/*
 * Stand-in for the analytics SDK com.disneymobile.analytics.DMOAnalytics (not served). It sends
 * nothing: it keeps every event it is given, in order, and logs it when debug logging is on.
 */
package com.disneymobile.analytics;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DMOAnalytics {
    private static final String TAG = "DMOAnalytics";

    private static DMOAnalytics shared;

    private final Context context;
    private final String key;
    private final String secret;
    private final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    private boolean debugLogging;
    private boolean autoEventService;

    /**
     * One kept event: its name and its context payload (null for the app lifecycle events).
     */
    public static class Event {
        public final String name;
        public final JSONObject context;

        Event(String name, JSONObject context) {
            this.name = name;
            this.context = context;
        }
    }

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

    /**
     * The events kept so far, oldest first.
     */
    public List<Event> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    private void keep(String name, JSONObject context) {
        events.add(new Event(name, context));
        if (debugLogging) {
            Log.d(TAG, name + (context != null ? " " + context : ""));
        }
    }
}
