/*
 * Checks Util's local notifications from scheduling to posting: schedule builds, times and records
 * a notification, an alarm going off makes NotificationPublisher post it and mark it shown, and a
 * boot broadcast sets alarms again only for recorded notifications not yet shown. The shadow
 * AlarmManager exposes each alarm's trigger time and PendingIntent for the assertions.
 */
package com.evtetec.fun.Utils;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.evtetec.fun.Constants;
import com.evtetec.fun.ui.receivers.NotificationPublisher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsTest {

    private Application context;
    private SharedPreferences prefs;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        alarms = shadowOf((AlarmManager) context.getSystemService(AlarmManager.class));
    }

    @Test
    public void scheduledNotificationIsPostedWhenDueAndMarkedShown() throws Exception {
        // One minute ahead, so the alarm is still pending when it is read back.
        long at = System.currentTimeMillis() + 60000;
        schedule(0, "Hi", "Ten new things", at);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(at, alarm.triggerAtTime);

        // The alarm goes off: its broadcast reaches the publisher.
        alarm.operation.send();
        // Idling lets the broadcast reach its receiver on the main looper before the posted
        // notifications are read.
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> posted = shadowOf((NotificationManager) context.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Ten new things", shadowOf(posted.get(0)).getContentText().toString());
        // The shown flag is kept in preferences, on the first entry of the stored list.
        assertTrue(Util.getAllNotifications(prefs).get(0).getShown());
    }

    @Test
    public void bootReschedulesOnlyNotificationsNotShownYet() {
        long later = System.currentTimeMillis() + 120000;
        // Notification 0 is due now and flagged shown through the key LOCAL_NOTIFICATION_SHOWN
        // followed by its id; notification 1 is due two minutes ahead.
        schedule(0, "Old", "Shown already", System.currentTimeMillis());
        schedule(1, "New", "Still to come", later);
        prefs.edit().putBoolean(Constants.Preferences.LOCAL_NOTIFICATION_SHOWN + 0, true).commit();
        // Cancelling every alarm leaves none behind, so any alarm present after the boot broadcast
        // was set by the boot handling.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            ((AlarmManager) context.getSystemService(AlarmManager.class)).cancel(alarm.operation);
        }

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one alarm: notification 0 was skipped because it had been shown.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(later, alarm.triggerAtTime);
        Intent publish = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationPublisher.class.getName(), publish.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the check.
        assertEquals(1, publish.getIntExtra(NotificationPublisher.NOTIFICATION_ID, -1));
    }

    /**
     * As MainActivity does it.
     */
    private void schedule(int id, String title, String message, long at) {
        // The count is id + 1, so after scheduling ids 0 and 1 it reads 2.
        Notification notification = Util.getNotification(context, title, message, id);
        Util.scheduleNotification(context, notification, at, id);
        Util.addNotification(prefs, id, title, message, at);
        Util.setNotificationCount(prefs, id + 1);
    }
}
