/*
 * Exercises shared singletons: DIDGuest, DIDSessionConfig loaded from the application,
 * DIDSessionManager and ImprovedDIDSessionManager. Because their state outlives a test, setUp
 * reloads the config and clears the guest each time. Tests that add a callback, set a system
 * property or swap a guest controller restore the original in a finally block. Delegate calls are
 * captured by a dynamic proxy that records method names. The token refresh is observed by a
 * replacement controller that records the requests sent and the tags cancelled.
 */
package com.evtetec.id.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.evtetec.id.android.improvedguestcontroller.IGuestController;
import com.evtetec.id.android.improvedguestcontroller.ImprovedGuestControllerRequest;
import com.evtetec.id.android.volley.DIDNetwork;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Rules the sign-in jobs rest on: guest update and expiry, the environment table, response-code
 * routing, the server setting and the tag token refreshes are cancelled by.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInRulesTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DIDSessionConfig.loadConfig(app);
        // Clearing the shared guest keeps a token from an earlier test out of this one.
        DIDGuest.getInstance().update(null);
    }

    @Test
    public void guestUpdateKeepsMissingFieldsComputesExpiryAndNeedsAToken() throws Exception {
        DIDGuest guest = DIDGuest.getInstance();
        // ttl 60 and refresh_ttl 120 count seconds from the update. The profile holds the username
        // the next update must keep.
        guest.update(new JSONObject("{\"token\":{\"access_token\":\"a\",\"ttl\":60,\"refresh_token\":\"r\","
                + "\"refresh_ttl\":120},\"profile\":{\"username\":\"dee\"}}"));
        assertTrue(guest.isLoggedIn());
        assertFalse(guest.isAccessTokenExpired());
        // Expiry is computed from the ttl at update time, so the seconds left are at most 60. The
        // lower bound of 55 allows for a slow run.
        assertTrue(guest.secondsUntilTokenExpiration() > 55 && guest.secondsUntilTokenExpiration() <= 60);

        // An update carrying only a token replaces the token but keeps the earlier profile, so
        // fields missing from the JSON are not cleared.
        guest.update(new JSONObject("{\"token\":{\"access_token\":\"b\",\"ttl\":60}}"));
        assertEquals("dee", guest.getProfile().getUsername());
        assertEquals("b", guest.getToken().getAccessToken());

        long now = System.currentTimeMillis();
        // Here the times are given as ISO 8601 instead of a ttl. Access expired a minute ago and
        // refresh expires in a minute, so only the access token counts as expired.
        guest.update(new JSONObject().put("token", new JSONObject().put("access_token", "c")
                .put("created", DIDUtils.toISO8601Time(now - 120000)).put("high_trust", DIDUtils.toISO8601Time(now - 120000))
                .put("expires", DIDUtils.toISO8601Time(now - 60000)).put("refresh_expires", DIDUtils.toISO8601Time(now + 60000))));
        assertTrue(guest.isAccessTokenExpired());
        assertFalse(guest.isRefreshTokenExpired());

        // Clearing first means the check of hasGuest after the refused update cannot pass because
        // of an earlier guest.
        guest.update(null);
        try {
            guest.update(new JSONObject("{\"profile\":{\"username\":\"eve\"}}"));
            fail("a guest without a token is refused");
        } catch (DIDGuest.GuestException expected) {
            assertFalse(guest.hasGuest());
        }
    }

    @Test
    public void environmentTableGivesTheUrlsOfTheManifestEnvironment() {
        // prod comes from the loaded config. The lightbox URL is checked in parts, path and the
        // config and client parameters, so the order of the query parameters does not matter.
        assertEquals("prod", DIDSessionConfig.getEnv());
        Uri lightBox = Uri.parse(DIDSessionConfig.getLBBaseUrl());
        assertEquals("/lightbox/v2/EVTETEC-FUN-PROD/en-US", lightBox.getPath());
        assertEquals("PROD", lightBox.getQueryParameter("config"));
        assertEquals("android", lightBox.getQueryParameter("client"));
        assertEquals("https://guest.did.invalid/jgc/v2/client/EVTETEC-FUN-PROD", DIDSessionConfig.getGCBaseUrl());

        try {
            // An unknown environment name throws DIDException and leaves the current environment
            // as it was.
            DIDSessionConfig.setEnv("beta");
            fail("unknown environments are refused");
        } catch (DIDException expected) {
            assertEquals("prod", DIDSessionConfig.getEnv());
        }
        // In prod, turning debug on has no effect: getDebug still returns false.
        DIDSessionConfig.setDebug(true);
        assertFalse(DIDSessionConfig.getDebug());
    }

    @Test
    public void responseCodesReachTheMatchingDelegateMethod() {
        final List<String> calls = new ArrayList<>();
        // Object methods get identity answers here. Otherwise an equals or hashCode call would be
        // recorded and return null, which fails when unboxed to a primitive.
        DIDSessionDelegate delegate = (DIDSessionDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{DIDSessionDelegate.class}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return "equals".equals(method.getName()) ? proxy == args[0]
                                : "hashCode".equals(method.getName()) ? System.identityHashCode(proxy) : "delegate";
                    }
                    calls.add(method.getName());
                    return null;
                });
        DIDSessionManager manager = DIDSessionManager.getInstance(app);
        manager.addCallback(delegate);
        try {
            // Nine codes produce the eight expected calls, so one code reaches no delegate method
            // and two of them reach onError.
            for (int code : new int[]{0, 3, 34, 23, 7, -2, 25, 16, 99}) {
                manager.sendResponse(new DIDResponse(code, new DIDRequest(256)));
            }
            // The calls are read only after the main looper is idled, so delivery posted to it is
            // counted.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // The manager is a shared singleton, so the proxy is removed even when an assertion or
            // delivery fails.
            manager.removeCallback(delegate);
        }
        assertEquals(Arrays.asList("onClose", "onLogin", "onLogout", "onRefresh", "onError", "onError",
                "onRefreshGuestDataFailure", "onCreate"), calls);
    }

    @Test
    public void serverSettingMovesRequestsKeepingPathAndQuery() {
        String url = "https://guest.did.invalid/jgc/v2/client/X-PROD/guest/refresh-auth/RT.a?b=c%20d";
        // The property is global to the JVM, so its earlier value is saved here and put back in
        // finally.
        String saved = System.getProperty("fun.server");
        try {
            System.clearProperty("fun.server");
            // With no property set, the URL comes back unchanged.
            assertEquals(url, DIDNetwork.toServer(url));
            System.setProperty("fun.server", "http://127.0.0.1:4321");
            // With the property set, scheme, host and port come from it, while the path and the
            // still-encoded query are kept as they were.
            assertEquals("http://127.0.0.1:4321/jgc/v2/client/X-PROD/guest/refresh-auth/RT.a?b=c%20d", DIDNetwork.toServer(url));
        } finally {
            if (saved == null) {
                System.clearProperty("fun.server");
            } else {
                System.setProperty("fun.server", saved);
            }
        }
    }

    @Test
    public void tokenRefreshCancelsTheRequestsItsOwnTagMarks() throws Exception {
        final List<Object> cancelled = new ArrayList<>();
        final List<ImprovedGuestControllerRequest> sent = new ArrayList<>();
        ImprovedDIDSessionManager manager = ImprovedDIDSessionManager.sharedInstance(app);
        // The real controller is read by reflection so it can be put back on the shared manager
        // afterwards.
        Field controllerField = ImprovedDIDSessionManager.class.getDeclaredField("guestController");
        controllerField.setAccessible(true);
        IGuestController real = (IGuestController) controllerField.get(manager);
        // This controller sends nothing anywhere; it only records the requests handed to it and
        // the tags passed to cancelAll.
        manager.setGuestController(new IGuestController() {
            @Override
            public void handleRequest(ImprovedGuestControllerRequest request) {
                sent.add(request);
            }

            @Override
            public void cancelAll(Object tag) {
                cancelled.add(tag);
            }
        });
        try {
            DIDGuest.getInstance().update(new JSONObject("{\"token\":{\"access_token\":\"a\",\"refresh_token\":\"r\",\"ttl\":60}}"));
            manager.forceTokenRefresh();

            assertEquals(1, sent.size());
            assertEquals(1, cancelled.size());
            // The cancelled tag must be exactly the tag of the refresh request that was sent.
            assertEquals(sent.get(0).getTag(), cancelled.get(0));
        } finally {
            manager.shutdown();
            manager.setGuestController(real);
        }
    }
}
