/*
 * After the device finishes booting, reloads the saved notification records from the default
 * shared preferences. Each record not yet shown is rescheduled, because scheduled notifications do
 * not survive a reboot.
 */
package com.evtetec.fun.ui.receivers;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evtetec.fun.Utils.Util;
import com.evtetec.fun.network.models.NotificationData;

import java.util.List;

public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the boot-completed action triggers rescheduling, and any other action is ignored.
        if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {

            // Get the item to make notification out
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            List<NotificationData> totalData = Util.getAllNotifications(prefs);

            // Android will shut off notifications on reboot, reschedule
            for (int i=0; i<totalData.size(); i++) {

                // If notification has not been posted yet.
                if (!totalData.get(i).getShown()){

                    // The list position i is passed to both the builder and the scheduler, so each
                    // record is tied to its index. If the builder returns null, that record is
                    // skipped.
                    Notification notification =
                            Util.getNotification(context, totalData.get(i).getTitle(),
                                    totalData.get(i).getMessage(), i);
                    if (notification != null) {
                        Util.scheduleNotification(context, notification, totalData.get(i).getTime(), i);
                    }
                }
            }
        }
    }
}
