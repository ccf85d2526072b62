/*
 * Stand-in for the comScore analytics SDK (com.comscore.analytics.comScore), which is not served.
 * It keeps the settings it is given and logs the start; it sends nothing.
 */
package com.comscore.analytics;

import android.content.Context;
import android.util.Log;

public class comScore {
    private static final String TAG = "comScore";

    private static Context appContext;
    private static String appName;
    private static String customerC2;
    private static String publisherSecret;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static void setAppName(String name) {
        appName = name;
    }

    public static void setCustomerC2(String c2) {
        customerC2 = c2;
    }

    public static void setPublisherSecret(String secret) {
        publisherSecret = secret;
    }

    public static void start() {
        Log.d(TAG, "start " + appName + " c2=" + customerC2);
    }
}
