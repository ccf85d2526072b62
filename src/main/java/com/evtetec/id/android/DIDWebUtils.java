/*
 * Stateless static helpers in three groups: network checks that read the active network from
 * ConnectivityManager, lookup tables that turn request and response codes into names for logs and
 * localization keys, and the routing rule the LightBox web view uses to decide whether a URL is
 * loaded in place or handed to another app. reportNetworkError is the one helper that acts on the
 * session, posting response 7 through DIDSessionManager.
 */
package com.evtetec.id.android;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.evtetec.id.android.volley.DIDNetwork;

/**
 * Network state, request/result code names and URL routing for the LightBox.
 */
public final class DIDWebUtils {
    private static final String TAG = DIDWebUtils.class.getSimpleName();

    private DIDWebUtils() {
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * "wifi", "mobile", "other", or "none" without an active network.
     */
    public static String determineConnectionType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that is still connecting counts as "none", the same as having no network.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            // Network types other than Wi-Fi and mobile, such as Ethernet, land here.
            default:
                return "other";
        }
    }

    /**
     * Tells the session's delegates that the request could not start for lack of a network
     * (response 7, which they receive as onError).
     */
    public static void reportNetworkError(Context context, DIDRequest request) {
        // The same code 7 is used for the response and for the exception, so getResultCodeStr
        // gives ERROR_NO_INTERNET for both.
        DIDSessionManager.getInstance(context).sendResponse(new DIDResponse(7, request, new DIDException(7)));
    }

    /**
     * Requests DIDService handles without showing a page: refreshing the guest data (513).
     */
    public static boolean isSilentRequest(int requestCode) {
        // Every code other than 513 returns false, so a new silent request code has to be added
        // here before DIDService is used for it.
        return requestCode == 513;
    }

    public static String getRequestCodeStr(int requestCode) {
        switch (requestCode) {
            case -1: return "REQUEST_CODE_NO_OP";
            case 256: return "REQUEST_LOGIN";
            case 257: return "REQUEST_REAUTH";
            case 258: return "REQUEST_UPDATE_PROFILE";
            case 259: return "REQUEST_CREATE_PROFILE";
            case 260: return "REQUEST_FORGOT_USERNAME";
            case 261: return "REQUEST_FORGOT_PASSWORD";
            case 262: return "REQUEST_UPDATE_DISPLAYNAME";
            case 263: return "REQUEST_NEW_PROSPECT";
            case 264: return "REQUEST_SOCIAL_REGISTRATION";
            case 265: return "REQUEST_ACTIVITY_PERMISSION";
            case 513: return "REQUEST_REFRESH_GUEST_DATA";
            case 516: return "REQUEST_PPU";
            case 517: return "REQUEST_LOW_TRUST";
            case 768: return "REQUEST_FACEBOOK_LOGIN";
            case 769: return "REQUEST_GOOGLE_LOGIN";
            // Unknown codes fall back to their decimal text, for example 514 gives "514", so
            // logging a new code never fails.
            default: return String.valueOf(requestCode);
        }
    }

    /**
     * Name of a response code. Error names double as localization keys (DIDException's message).
     */
    public static String getResultCodeStr(int resultCode) {
        switch (resultCode) {
            case 0: return "RESULT_CLOSE";
            case 3: return "RESULT_LOGIN";
            case 7: return "ERROR_NO_INTERNET";
            case 16: return "RESULT_CREATE";
            case 17: return "RESULT_UPDATE";
            case 20: return "RESULT_LOW_TRUST";
            case 21: return "RESULT_OPT_IN";
            case 22: return "RESULT_REAUTH";
            case 23: return "RESULT_REFRESH";
            case 24: return "RESULT_REFRESH_GUEST_DATA_SUCCESS";
            case 25: return "RESULT_REFRESH_GUEST_DATA_FAILURE";
            case 34: return "RESULT_LOGOUT";
            // -1 is ERROR_UNKNOWN here but REQUEST_CODE_NO_OP in the request table; the two tables
            // are looked up separately.
            case -1: return "ERROR_UNKNOWN";
            case -2: return "ERROR_HOST_LOOKUP";
            case -3: return "ERROR_UNSUPPORTED_AUTH_SCHEME";
            case -4: return "ERROR_AUTHENTICATION";
            case -5: return "ERROR_PROXY_AUTHENTICATION";
            case -6: return "ERROR_CONNECT";
            case -7: return "ERROR_IO";
            case -8: return "ERROR_TIMEOUT";
            case -9: return "ERROR_REDIRECT_LOOP";
            case -10: return "ERROR_UNSUPPORTED_SCHEME";
            case -11: return "ERROR_FAILED_SSL_HANDSHAKE";
            case -12: return "ERROR_BAD_URL";
            case -13: return "ERROR_FILE";
            case -14: return "ERROR_FILE_NOT_FOUND";
            case -15: return "ERROR_TOO_MANY_REQUESTS";
            default: return String.valueOf(resultCode);
        }
    }

    /**
     * True when the URL leaves the LightBox: it is then opened outside (a browser, a mail app) and
     * must not be loaded in the web view. LightBox pages (the LightBox host, or the server setting
     * the SDK's requests go to) and in-page URLs stay inside.
     */
    public static boolean externalTargetUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // No scheme (a relative URL) and the javascript, about and data schemes are handled by the
        // web view itself.
        if (scheme == null || "javascript".equals(scheme) || "about".equals(scheme) || "data".equals(scheme)) {
            return false;
        }
        if ("http".equals(scheme) || "https".equals(scheme)) {
            String lightBoxUrl = DIDSessionConfig.getLBBaseUrl();
            String host = uri.getHost();
            // Hosts are compared without case against both the LightBox base URL's host and the
            // host of the server form DIDNetwork.toServer derives from it; a null host, as in
            // "http:path", skips this test and goes outside.
            if (host != null && (host.equalsIgnoreCase(Uri.parse(lightBoxUrl).getHost())
                    || host.equalsIgnoreCase(Uri.parse(DIDNetwork.toServer(lightBoxUrl)).getHost()))) {
                return false;
            }
        }
        // Every other URL, including http to other hosts and schemes such as mailto, is offered to
        // the system; FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an
        // Activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(DIDLogger.tag(TAG), "No application can open " + url);
        }
        // True even when no app could open it, so the web view still does not load the URL and the
        // tap only logs a warning.
        return true;
    }

    public static String getVersion() {
        return BuildConfig.VERSION_NAME;
    }
}
