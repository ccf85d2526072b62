package com.evtetec.fun.ui.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.evtetec.fun.Constants;

/**
 * Posts a local notification when its alarm (set by Util.scheduleNotification) is due, and marks
 * it shown so it is not rescheduled after a reboot.
 */
public class NotificationPublisher extends BroadcastReceiver {

    public static final String NOTIFICATION_ID = "notification-id";
    public static final String NOTIFICATION = "notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);
        if (notification == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, notification);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(Constants.Preferences.LOCAL_NOTIFICATION_SHOWN + id, true)
                .apply();
    }
}
