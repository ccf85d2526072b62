/*
 * Robolectric tests for the settings screen. Each test first calls startSession, which resets the
 * sign-in singleton and, when asked, logs in at the sign-in service under base and stores the
 * returned guest in "did_local_data". It then opens the screen with a chosen "pref_age" through
 * open. The tests flip switches and check the stored preferences, check how an age under thirteen
 * changes the notification switch, follow the theme picker, and check the logout row. idle and
 * waitFor from FeedTestSupport run posted work between steps.
 */
package com.evtetec.fun.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.evtetec.fun.R;
import com.evtetec.fun.oneid.OneIDWrapper;
import com.evtetec.fun.ui.wedgits.SwitchWithStyle;
import com.evtetec.id.android.DIDGuest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static com.evtetec.fun.ui.activities.FeedTestSupport.idle;
import static com.evtetec.fun.ui.activities.MenuTestSupport.nextStarted;
import static com.evtetec.fun.ui.activities.FeedTestSupport.prefs;
import static com.evtetec.fun.ui.activities.FeedTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Used in the login path with "-PROD" appended, and in the preference key the guest is stored
     * under.
     */
    private static final String CLIENT_ID = "EVTETEC-FUN";

    /**
     * Server base URL returned by MenuTestSupport.setUp, which the login request is sent to.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        base = MenuTestSupport.setUp();
        MenuTestSupport.loadCms();
    }

    /**
     * Starts the sign-in session as the feed does before the menu can be reached, with or without a
     * guest stored by an earlier login at the stand-in sign-in service.
     */
    private void startSession(boolean signedIn) throws Exception {
        // The private static _instance is set to null so the next getInstance builds a fresh
        // wrapper, and the stored guest is cleared so no sign-in carries over from an earlier
        // call.
        Field instance = OneIDWrapper.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DIDGuest.getInstance().update(null);
        if (signedIn) {
            // The login POST goes to, for example, base +
            // "/jgc/v2/client/EVTETEC-FUN-PROD/guest/login", with a JSON body.
            HttpURLConnection c = (HttpURLConnection) new URL(base + "/jgc/v2/client/" + CLIENT_ID + "-PROD/guest/login").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write("{\"loginValue\":\"ann\",\"password\":\"secret\"}".getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buffer = new byte[4096];
                // Reads the response in 4096-byte chunks until read returns -1, its end-of-stream
                // value.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            // Only the response's "data" object is kept. It is stored as a string under
            // "did.session.EVTETEC-FUN.guest" for the wrapper to find.
            String guest = new JSONObject(body.toString("UTF-8")).getJSONObject("data").toString();
            RuntimeEnvironment.getApplication().getSharedPreferences("did_local_data", Context.MODE_PRIVATE).edit()
                    .putString("did.session." + CLIENT_ID + ".guest", guest).commit();
        }
        // The wrapper is started on a throwaway FragmentActivity, and idle then runs the work it
        // posted.
        OneIDWrapper.getInstance().onCreate(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        idle();
    }

    private SettingActivity open(int age) throws Exception {
        // Stored before the screen is built, because the tests check that the notification title
        // depends on this age.
        prefs().edit().putInt("pref_age", age).commit();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void flip(SettingActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void switchesStoreTheirSettings() throws Exception {
        startSession(false);
        SettingActivity activity = open(20);
        assertEquals(activity.getString(R.string.push_notifications),
                ((TextView) activity.findViewById(R.id.notification_title)).getText().toString());
        assertTrue(((SwitchWithStyle) activity.findViewById(R.id.sound_switch)).isChecked());

        // Each of the four switches is clicked once.
        for (int id : new int[]{R.id.notification_switch, R.id.sound_switch, R.id.wifi_only_switch, R.id.cc_switch}) {
            flip(activity, id);
        }
        // After one flip, notifications is 1 and local_notifications is also 1.
        assertEquals(1, prefs().getInt("notifications", -1));
        assertEquals(1, prefs().getInt("local_notifications", -1));
        assertFalse(prefs().getBoolean("sound", true));
        assertTrue(prefs().getBoolean("stream_wifi_only", false));
        assertTrue(prefs().getBoolean("closed_caption", false));

        // A fresh screen shows the stored values, not its defaults.
        SettingActivity again = open(20);
        assertTrue(((SwitchWithStyle) again.findViewById(R.id.notification_switch)).isChecked());
        assertFalse(((SwitchWithStyle) again.findViewById(R.id.sound_switch)).isChecked());
        assertTrue(((SwitchWithStyle) again.findViewById(R.id.cc_switch)).isChecked());
    }

    @Test
    public void underThirteenTheSwitchOnlyTurnsOnLocalNotifications() throws Exception {
        startSession(false);
        // Set beforehand so that, at age 10, the switch starts checked because of the local
        // setting alone.
        prefs().edit().putInt("local_notifications", 1).commit();
        SettingActivity activity = open(10);
        assertEquals(activity.getString(R.string.local_notifications),
                ((TextView) activity.findViewById(R.id.notification_title)).getText().toString());
        SwitchWithStyle notifications = activity.findViewById(R.id.notification_switch);
        assertTrue(notifications.isChecked());

        // Two flips turn the switch off and back on. Afterwards only local_notifications is 1 and
        // notifications is 0.
        flip(activity, R.id.notification_switch);
        flip(activity, R.id.notification_switch);
        assertEquals(0, prefs().getInt("notifications", -1));
        assertEquals(1, prefs().getInt("local_notifications", -1));
    }

    @Test
    public void changeThemeOpensThePickerWhereATapAppliesATheme() throws Exception {
        startSession(false);
        SettingActivity activity = open(20);
        flip(activity, R.id.change_theme);
        idle();
        Intent picker = nextStarted(activity);
        assertEquals(ChooseThemeActivity.class.getName(), picker.getComponent().getClassName());

        ChooseThemeActivity themes = Robolectric.buildActivity(ChooseThemeActivity.class, picker).setup().get();
        idle();
        // The next button is hidden when the picker is opened from settings.
        assertEquals(View.GONE, themes.findViewById(R.id.next).getVisibility());
        android.support.v7.widget.RecyclerView list = themes.findViewById(R.id.recycler_view);
        // Waits for at least two rows, because the second row is tapped.
        waitFor(() -> list.getChildCount() > 1);
        list.getChildAt(1).performClick();
        idle();
        // Tapping a theme stores a non-empty theme_key and leaves the picker open.
        assertFalse(prefs().getString("theme_key", "").isEmpty());
        assertFalse(themes.isFinishing());
    }

    @Test
    public void logoutRowShowsOnlyWhenSignedInAndLogsOut() throws Exception {
        startSession(false);
        // With no guest stored, the logout row is hidden.
        assertEquals(View.GONE, open(20).findViewById(R.id.logout_layout).getVisibility());

        startSession(true);
        assertTrue(OneIDWrapper.getInstance().isLoggedIn());
        SettingActivity activity = open(20);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.logout_layout).getVisibility());
        // Logging out ends the session, hides the row on the same screen and shows at least one
        // toast.
        activity.findViewById(R.id.logout_button).performClick();
        idle();
        assertFalse(OneIDWrapper.getInstance().isLoggedIn());
        assertEquals(View.GONE, activity.findViewById(R.id.logout_layout).getVisibility());
        assertTrue(ShadowToast.shownToastCount() > 0);
    }
}
