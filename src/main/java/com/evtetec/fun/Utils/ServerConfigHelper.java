/*
 * Tracks when CMS data was last loaded, using one instance shared through getCurrent. It reports
 * that a reload is due once more than a day has passed since construction or the last dataLoaded
 * call.
 */
package com.evtetec.fun.Utils;

import java.util.Calendar;

public class ServerConfigHelper {
    static final String TAG = "ServerConfigHelper";

    static ServerConfigHelper current = new ServerConfigHelper();

    public static ServerConfigHelper getCurrent() {
        return current;
    }

    Calendar lastUpdatedCMS;

    public ServerConfigHelper() {
        lastUpdatedCMS = Calendar.getInstance();
    }

    public boolean shouldReloadData() {
        Calendar cal2 = Calendar.getInstance();
        long diff_millis = cal2.getTimeInMillis() - lastUpdatedCMS.getTimeInMillis();
        // Minutes are truncated and more than 1440 are needed, so 1441 minutes returns true while
        // exactly 24 hours returns false.
        int diff_mins = (int) (diff_millis / 1000 / 60);
        boolean should_reload = diff_mins > (24 * 60);

        return should_reload;
    }

    public void dataLoaded() {
        lastUpdatedCMS = Calendar.getInstance();
    }
}
