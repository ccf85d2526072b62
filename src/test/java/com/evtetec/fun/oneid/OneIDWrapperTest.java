/*
 * Runs OneIDWrapper's sign-in flows in a Robolectric host activity: session start from manifest
 * settings and service binding, login and logout, closing the LightBox with back or on a failed
 * page load, queued page requests, and token refresh at start. Login opens DIDLightBoxActivity,
 * whose WebView is reached through the LightBox cache; the signed-in guest is kept in the
 * "did_local_data" preferences under STORED_GUEST_KEY, which the tests seed and read. setUp clears
 * the wrapper singleton, the current guest and the LightBox cache so no state carries between
 * tests, and waitFor idles the main looper until asynchronous callbacks land.
 */
package com.evtetec.fun.oneid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.evtetec.fun.testutil.StandIn;
import com.evtetec.id.android.DIDGuest;
import com.evtetec.id.android.DIDSessionConfig;
import com.evtetec.id.android.DIDService;
import com.evtetec.id.android.DIDUtils;
import com.evtetec.id.android.lightboxinteraction.DIDLightBoxActivity;
import com.evtetec.id.android.lightboxinteraction.DIDLightBoxBridge;
import com.evtetec.id.android.lightboxinteraction.DIDLightBoxInteractionLifecycle;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The sign-in jobs as the app drives them through OneIDWrapper, against the stand-in sign-in
 * service. The LightBox page's script does not run here, so the tests call the bridge the way the
 * page does.
 */
@RunWith(RobolectricTestRunner.class)
public class OneIDWrapperTest {
    private static final String CLIENT_ID = "EVTETEC-FUN";
    /**
     * With CLIENT_ID this is "did.session.EVTETEC-FUN.guest", the key under which the guest JSON
     * is stored.
     */
    private static final String STORED_GUEST_KEY = "did.session." + CLIENT_ID + ".guest";

    /**
     * Base address from StandIn.url(), used by standInGuest to log in over HTTP.
     */
    private String server;
    private FragmentActivity host;
    private OneIDWrapper wrapper;

    /** A listener that, like the app's submit screens, removes itself when the flow ends. */
    private static class Listener extends OneIDWrapper.OneIDWrapperEventListener {
        /**
         * Counters for each callback; logout leaves the listener registered, while login success
         * and close remove it, which is why removeEventListener later returns false.
         */
        int loginSuccess;
        int close;
        int logout;

        @Override
        public void onLoginSuccess(OneIDWrapper wrapper) {
            loginSuccess++;
            wrapper.removeEventListener(this);
        }

        @Override
        public void onOneIDClose(OneIDWrapper wrapper) {
            close++;
            wrapper.removeEventListener(this);
        }

        @Override
        public void onOneIDLogout(OneIDWrapper wrapper) {
            logout++;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StandIn.url();
        // The wrapper is a singleton held in the static _instance field; nulling it by reflection
        // before getInstance gives each test a fresh wrapper.
        Field instance = OneIDWrapper.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Clears any guest left in the shared DIDGuest by an earlier test.
        DIDGuest.getInstance().update(null);
        DIDLightBoxInteractionLifecycle.getInstance().resetCache();
        // setup() drives the host through create, start and resume so it can launch the LightBox.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        wrapper = OneIDWrapper.getInstance();
    }

    @After
    public void tearDown() {
        // The LightBox cache is cleared after each test too, so a cached interaction does not
        // outlive its test.
        wrapper.onDestroy();
        DIDLightBoxInteractionLifecycle.getInstance().resetCache();
    }

    @Test
    public void sessionStartReadsManifestSettingsAndBindsTheService() {
        wrapper.onCreate(host);
        // Calling disableDebug after onCreate is what makes getDebug false below.
        wrapper.disableDebug();
        idle();

        assertEquals("prod", DIDSessionConfig.getEnv());
        assertEquals(CLIENT_ID, DIDSessionConfig.getClientId());
        assertFalse(DIDSessionConfig.getDebug());
        // One bound connection, and the recorded service intent names DIDService.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        Intent bound = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DIDService.class.getName(), bound.getComponent().getClassName());
    }

    @Test
    public void loginThroughTheLightBoxStoresTheGuestAndReachesTheListener() throws Exception {
        wrapper.onCreate(host);
        wrapper.disableDebug();
        assertFalse(wrapper.isLoggedIn());
        Listener listener = new Listener();
        wrapper.addEventListener(listener);

        wrapper.openLogin();
        // openLogin starts the LightBox from the host; the test builds the activity from that
        // intent itself.
        Intent launch = shadowOf(host).getNextStartedActivity();
        assertEquals(DIDLightBoxActivity.class.getName(), launch.getComponent().getClassName());
        DIDLightBoxActivity lightBox = Robolectric.buildActivity(DIDLightBoxActivity.class, launch).setup().get();
        // The LightBox's WebView comes from the interaction cached for this activity.
        final WebView webView = DIDLightBoxInteractionLifecycle.getInstance().getCachedLightBoxInteraction(lightBox).getWebView();
        // The page HTML arrives asynchronously, so the test waits for it before checking that it
        // carries the didNativeToWeb script.
        waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("didNativeToWeb"));

        // What the page's script does: report ready, log in at the guest controller, hand the
        // guest over, report the login and close.
        DIDLightBoxBridge bridge = (DIDLightBoxBridge) shadowOf(webView).getJavascriptInterface("didWebToNative");
        bridge.bridgeReady();
        // After ready and an idle, native code asks the page to show the login view through a
        // loadUrl call.
        idle();
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("didNativeToWeb.showPage(\"login\""));
        JSONObject guest = standInGuest("ann");
        // The guest travels as a JSON string under "<client id>.guest" inside a data object, not
        // as a nested object.
        bridge.setLocalData(new JSONObject().put("data", new JSONObject().put(CLIENT_ID + ".guest", guest.toString())).toString());
        bridge.loginSuccess();
        bridge.close();
        // Login success and close reach the listener asynchronously, so its count is awaited.
        waitFor(() -> listener.loginSuccess == 1);

        assertTrue(wrapper.isLoggedIn());
        assertEquals("ann", wrapper.getUserName());
        assertEquals(guest.getJSONObject("profile").getString("swid"), wrapper.getUserSWID());
        // The stored guest must hold the access token from the login response.
        assertTrue(prefs().getString(STORED_GUEST_KEY, "").contains(guest.getJSONObject("token").getString("access_token")));
        assertTrue(lightBox.isFinishing());
    }

    @Test
    public void logoutClearsTheStoredGuestAndTellsTheListener() throws Exception {
        // A guest stored before onCreate makes the wrapper start already logged in.
        prefs().edit().putString(STORED_GUEST_KEY, standInGuest("bob").toString()).commit();
        wrapper.onCreate(host);
        assertTrue(wrapper.isLoggedIn());
        Listener listener = new Listener();
        wrapper.addEventListener(listener);

        wrapper.logout();
        waitFor(() -> listener.logout == 1);

        assertFalse(wrapper.isLoggedIn());
        // Logout removes the key entirely rather than emptying it.
        assertFalse(prefs().contains(STORED_GUEST_KEY));
    }

    @Test
    public void backInTheLightBoxClosesItAndEveryListenerHearsIt() {
        wrapper.onCreate(host);
        Listener first = new Listener();
        Listener second = new Listener();
        wrapper.addEventListener(first);
        wrapper.addEventListener(second);
        wrapper.openLogin();
        DIDLightBoxActivity lightBox = Robolectric.buildActivity(DIDLightBoxActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        // Back in the LightBox closes it without a login, and each listener hears the close.
        lightBox.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> first.close == 1 && second.close == 1);

        assertTrue(lightBox.isFinishing());
        assertFalse(wrapper.isLoggedIn());
        // Each listener removed itself on close, so removing it again finds nothing.
        assertFalse(wrapper.removeEventListener(first));
        assertFalse(wrapper.removeEventListener(second));
    }

    @Test
    public void aLightBoxWhosePageCannotLoadClosesWithAnError() throws Exception {
        wrapper.onCreate(host);
        wrapper.openLogin();
        Intent launch = shadowOf(host).getNextStartedActivity();
        int closedPort;
        // The socket takes a free port and releases it when the try block ends, leaving a port
        // where nothing listens.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Nothing answers at the sign-in address, so the page's load fails.
        System.setProperty("fun.server", "http://localhost:" + closedPort);
        try {
            DIDLightBoxActivity lightBox = Robolectric.buildActivity(DIDLightBoxActivity.class, launch).setup().get();
            waitFor(lightBox::isFinishing);
            // -1: ERROR_UNKNOWN
            assertEquals(-1, shadowOf(lightBox).getResultCode());
        } finally {
            // Calling StandIn.url() in finally runs even when an assertion fails, before the next
            // check or test.
            StandIn.url();
        }
        assertFalse(wrapper.isLoggedIn());
    }

    /**
     * openForgotPassword and openForgotUsername, called while the LightBox is open, start intents
     * that reach the same activity through newIntent, so three requests are queued in all.
     */
    @Test
    public void requestsMadeWhileTheLightBoxIsOpenAreEachShownInTurn() {
        wrapper.onCreate(host);
        wrapper.openLogin();
        ActivityController<DIDLightBoxActivity> controller = Robolectric.buildActivity(DIDLightBoxActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        DIDLightBoxActivity lightBox = controller.get();
        wrapper.openForgotPassword();
        controller.newIntent(shadowOf(host).getNextStartedActivity());
        wrapper.openForgotUsername();
        controller.newIntent(shadowOf(host).getNextStartedActivity());

        // Each finish shows the next queued request; the last one closes the LightBox.
        lightBox.finish();
        lightBox.finish();
        // Two finishes have shown the second and third requests; the LightBox is still open.
        assertFalse(lightBox.isFinishing());
        lightBox.finish();
        assertTrue(lightBox.isFinishing());
    }

    @Test
    public void startRefreshesTheTokenOfAStoredGuestWhoseAccessTokenExpired() throws Exception {
        JSONObject guest = standInGuest("cara");
        long now = System.currentTimeMillis();
        JSONObject token = guest.getJSONObject("token");
        String oldAccessToken = token.getString("access_token");
        // Created and high-trust 4,000,000 ms (about 67 minutes) ago, expired 400,000 ms (about 7
        // minutes) ago, with the refresh token good for 4,000,000 ms more: the access token is
        // expired but can still be refreshed.
        token.put("created", DIDUtils.toISO8601Time(now - 4000000L));
        token.put("high_trust", DIDUtils.toISO8601Time(now - 4000000L));
        token.put("expires", DIDUtils.toISO8601Time(now - 400000L));
        token.put("refresh_expires", DIDUtils.toISO8601Time(now + 4000000L));
        prefs().edit().putString(STORED_GUEST_KEY, guest.toString()).commit();

        wrapper.onCreate(host);
        // The refresh runs after onCreate; the test waits until the in-memory access token
        // changes.
        waitFor(() -> !oldAccessToken.equals(DIDGuest.getInstance().getToken().getAccessToken()));

        assertFalse(DIDGuest.getInstance().isAccessTokenExpired());
        assertTrue(wrapper.isLoggedIn());
        // The refreshed token must also be written back to preferences, matching the one in
        // memory.
        String stored = new JSONObject(prefs().getString(STORED_GUEST_KEY, "{}")).getJSONObject("token").getString("access_token");
        assertNotEquals(oldAccessToken, stored);
        assertEquals(DIDGuest.getInstance().getToken().getAccessToken(), stored);
    }

    // ---- helpers

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("did_local_data", Context.MODE_PRIVATE);
    }

    /** The guest the stand-in's guest controller hands the page for a login name. */
    private JSONObject standInGuest(String loginValue) throws Exception {
        // Logs in at the client's "-PROD" guest controller with a JSON body of loginValue and
        // password; the response's "data" object is the guest.
        HttpURLConnection connection = (HttpURLConnection) new URL(server + "/jgc/v2/client/" + CLIENT_ID
                + "-PROD/guest/login").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(new JSONObject().put("loginValue", loginValue).put("password", "secret").toString()
                    .getBytes(StandardCharsets.UTF_8));
        }
        // Checking the status first gives a clear failure before the body is read.
        assertEquals(200, connection.getResponseCode());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
        }
        JSONObject data = new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8)).getJSONObject("data");
        assertNotNull(data);
        return data;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls the condition for up to ten seconds, idling the main looper and sleeping 20 ms between
     * tries. A timeout throws an AssertionError with its own message; that error is rethrown
     * unchanged, while any exception from the condition is wrapped in one.
     */
    private static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in 10 s");
                }
                idle();
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
