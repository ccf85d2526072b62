/*
 * Issues Guest Controller HTTP calls through Volley: a social login POST, a GET of the signed-in
 * guest's profile and a POST updating it, the latter two addressed by the SWID of the current
 * DIDGuest token. Each call builds a URL from DIDSessionConfig's base URL, assembles headers,
 * wraps the body and the caller's listener in a GuestControllerRequest, and queues it on the
 * shared VolleyManager under this class's tag. Results and failures reach the caller only through
 * GuestControllerListener, called from Volley callbacks or directly when a precondition fails.
 */
package com.evtetec.id.android.guestcontroller;

import android.content.Context;

import com.evtetec.id.android.DIDGuest;
import com.evtetec.id.android.DIDSessionConfig;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evtetec.id.android.volley.VolleyManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GuestController {
    private static final String TAG = GuestController.class.getSimpleName();

    public static final String STATUS_KEY = "status";
    public static final String HEADERS_KEY = "headers";
    public static final String RESPONSE_KEY = "response";

    public interface GuestControllerListener {
        void onResponse(GuestControllerResponse response);

        void onErrorResponse(VolleyError error);
    }

    public static void loginSocial(Context context, Map<String, String> headers, final JSONObject application, final GuestControllerListener listener) {
        // A null body is reported at once through onErrorResponse with a null error rather than an
        // exception, so listener code must tolerate a null argument.
        if (application == null) {
            GuestControllerError error = null;
            listener.onErrorResponse(error);
            return;
        }
        String url = DIDSessionConfig.getGCBaseUrl() + "/guest/login/social";
        // A body containing an "email" key switches the URL to the social login path with
        // ?oneClick=true appended; without it the bare path is used.
        if (application.has("email")) {
            url += "?oneClick=true"; // add oneClick to url
        }
        // The caller's headers go through setHeader, which in debug mode writes into that same
        // map.
        GuestControllerRequest<GuestControllerResponse> request = new GuestControllerRequest<>(Request.Method.POST,
                url,
                GuestControllerResponse.class,
                setHeader(headers),
                application.toString(),
                new Response.Listener<GuestControllerResponse>() {
                    @Override
                    public void onResponse(GuestControllerResponse response) {
                        listener.onResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onErrorResponse(error);
                    }
                });

        VolleyManager.getInstance(context).addToRequestQueue(request, TAG);
    }

    public static void refreshGuestData(Context context, Map<String, String> headers, final GuestControllerListener listener){
        // All three token checks must hold; otherwise no request is queued and the listener gets
        // an AUTHORIZATION_INVALID_OR_EXPIRED_TOKEN error synchronously.
        if (DIDGuest.getInstance().hasToken() && DIDGuest.getInstance().getToken().hasSWID() && DIDGuest.getInstance().getToken().hasAccessToken()) {
            String url = DIDSessionConfig.getGCBaseUrl() + "/guest/" + DIDGuest.getInstance().getToken().getSWID();

            // Header order matters: the bearer header first, then the debug flag, then the
            // caller's headers, whose putAll replaces any same-named entry such as Authorization.
            // getAuthorizationHeader cannot return null here because the outer check already
            // confirmed the access token.
            Map<String, String> headersMap = getAuthorizationHeader();
            headersMap = setHeader(headersMap);

            if (headers != null) {
                headersMap.putAll(headers);
            }
            GuestControllerRequest<GuestControllerResponse> request = new GuestControllerRequest<>(Request.Method.GET, url,
                    GuestControllerResponse.class, headersMap, null, new Response.Listener<GuestControllerResponse>() {
                        @Override
                        public void onResponse(GuestControllerResponse response) {
                            listener.onResponse(response);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            listener.onErrorResponse(error);
                        }
                    });

            VolleyManager.getInstance(context).addToRequestQueue(request, TAG);
        } else{
            listener.onErrorResponse(new GuestControllerError("AUTHORIZATION_INVALID_OR_EXPIRED_TOKEN"));
        }
    }

    public static void updateGuest(Context context, Map<String, String> headers, final JSONObject application, final GuestControllerListener listener){
        if (DIDGuest.getInstance().hasToken() && DIDGuest.getInstance().getToken().hasSWID() && DIDGuest.getInstance().getToken().hasAccessToken()) {
            String url = DIDSessionConfig.getGCBaseUrl() + "/guest/" + DIDGuest.getInstance().getToken().getSWID();

            Map<String, String> headersMap = getAuthorizationHeader();
            headersMap = setHeader(headersMap);

            if (headers != null) {
                headersMap.putAll(headers);
            }
            GuestControllerRequest<GuestControllerResponse> request = new GuestControllerRequest<>(Request.Method.POST, url,
                    GuestControllerResponse.class, headersMap, application.toString(), new Response.Listener<GuestControllerResponse>() {
                @Override
                public void onResponse(GuestControllerResponse response) {
                    listener.onResponse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    listener.onErrorResponse(error);
                }
            });

            VolleyManager.getInstance(context).addToRequestQueue(request, TAG);
        } else{
            // This failed precondition is reported with a null error, whereas refreshGuestData
            // sends a coded GuestControllerError.
            listener.onErrorResponse(null);
        }
    }

    /**
     * Returns null when there is no token or no access token; otherwise the map holds one
     * Authorization entry, the word BEARER and the access token.
     */
    private static Map<String, String> getAuthorizationHeader(){
        Map<String, String> authorizationHeadersMap = null;

        if (DIDGuest.getInstance().hasToken() && DIDGuest.getInstance().getToken().hasAccessToken()) {
            authorizationHeadersMap = new HashMap<>();
            authorizationHeadersMap.put("Authorization", "BEARER " + DIDGuest.getInstance().getToken().getAccessToken());
        }

        return authorizationHeadersMap;
    }

    /**
     * Outside debug mode the input comes back unchanged, possibly null. In debug mode it adds
     * log-core-requests=true, creating a map when given null and otherwise mutating the one passed
     * in.
     */
    private static Map<String, String> setHeader(Map<String, String> headersMap){
        if (DIDSessionConfig.getDebug()) {
            if (headersMap == null) {
                headersMap = new HashMap<>();
            }
            headersMap.put("log-core-requests", "true");
        }

        return headersMap;
    }
}
