/*
 * Stand-in for the Kochava tracker SDK (com.kochava.android.tracker.Feature), which is not served.
 * It keeps the app id it is given; it tracks nothing.
 */
package com.kochava.android.tracker;

import android.content.Context;
import android.util.Log;

public class Feature {
    private static final String TAG = "Kochava";

    private final Context context;
    private final String appId;

    public Feature(Context context, String appId) {
        this.context = context;
        this.appId = appId;
        Log.d(TAG, "tracker created");
    }
}
