/*
 * Builds Volley JSON requests through a builder and parses each reply into an
 * ImprovedGuestControllerResponse. The Builder collects the method, URL, body, extra headers and
 * listeners, and build() hands itself to the private constructor. That constructor serialises the
 * body, installs a per-request retry policy and turns caching off. While the request is on the
 * queue, Volley calls getHeaders to merge the extra headers over its defaults, and calls
 * parseNetworkResponse off the main thread to decode the body.
 */
package com.evtetec.id.android.improvedguestcontroller;

import android.util.Log;

import com.evtetec.id.android.DIDLogger;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ImprovedGuestControllerRequest extends JsonRequest<ImprovedGuestControllerResponse> {

    /**
     * The ids equal Volley's Request.Method values, GET 0 and POST 1, and are passed straight to
     * the JsonRequest constructor.
     */
    public enum RequestMethod {
        GET(0),
        POST(1);

        private int id;

        RequestMethod(int id) {
            this.id = id;
        }

        int getId() {
            return id;
        }
    }

    public static class Builder {
        private RequestMethod method;
        private String url;
        private JSONObject requestBody;
        private Map<String, String> headers;
        private Response.Listener<ImprovedGuestControllerResponse> listener;
        private Response.ErrorListener errorListener;

        /**
         * Only the URL is checked here. The method must also be non-null, because the request
         * constructor calls getId() on it.
         */
        public Builder(RequestMethod method, String url) {

            if (url == null) {
                throw new IllegalArgumentException("Invalid parameter value for url");
            }

            this.method = method;
            this.url = url;
        }

        public Builder requestBody(JSONObject requestBody) {
            this.requestBody = requestBody;
            return this;
        }

        /**
         * The map is stored by reference and read again on every getHeaders call, so later changes
         * to it reach the request.
         */
        public Builder headers(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder listener(Response.Listener<ImprovedGuestControllerResponse> listener) {
            this.listener = listener;
            return this;
        }

        public Builder errorListener(Response.ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        /**
         * Each call makes a new request from the builder's current values. Requests built from the
         * same builder share its headers map.
         */
        public ImprovedGuestControllerRequest build() {
            return new ImprovedGuestControllerRequest(this);
        }
    }

    private static final int DEFAULT_TIMEOUT_IN_MS = 6000;
    private static String TAG = ImprovedGuestControllerRequest.class.getSimpleName();

    private final Map<String, String> optionalHeaders;

    /**
     * Any reply Volley passes here becomes a success wrapping the status, JSON and headers. Only
     * an unsupported charset or a body that is not a JSON object becomes a ParseError for the
     * error listener; an empty body, such as a 204, fails this way too.
     */
    @Override
    protected Response<ImprovedGuestControllerResponse> parseNetworkResponse(NetworkResponse networkResponse) {

        int statusCode = networkResponse.statusCode;
        Map<String, String> headers = networkResponse.headers;

        Response<ImprovedGuestControllerResponse> response;

        try {
            JSONObject jsonObject = DIDNetworkResponseUtils.getJSONObjectFromResponse(networkResponse);

            response = Response.success(new ImprovedGuestControllerResponse(statusCode, jsonObject, headers),
                    HttpHeaderParser.parseCacheHeaders(networkResponse));

        } catch (UnsupportedEncodingException e) {
            Log.wtf(DIDLogger.tag(TAG), "Unexpected exception", e);
            response = Response.error(new ParseError(e));
        } catch (JSONException je) {
            Log.wtf(DIDLogger.tag(TAG), "Unexpected exception", je);
            response = Response.error(new ParseError(je));
        }
        return response;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The defaults are copied into a new HashMap first, since Volley's base getHeaders returns
        // an immutable empty map. Because putAll runs last, an optional header wins on a key
        // clash.
        Map<String, String> headers = new HashMap<>(super.getHeaders());
        headers.putAll(optionalHeaders);

        return headers;
    }

    private ImprovedGuestControllerRequest(Builder builder) {
        // A null body stays null, so Volley sends no body. Otherwise the JSON object's toString()
        // text is sent.
        super(builder.method.getId(), builder.url, (builder.requestBody == null ? null : builder.requestBody.toString()), builder.listener, builder.errorListener);
        // Absent headers become an empty map, so getHeaders can always call putAll.
        optionalHeaders = builder.headers == null ? Collections.<String, String>emptyMap() : builder.headers;

        // 6000 ms timeout, one retry, backoff multiplier 1.0, in a policy of this request's own,
        // since a policy counts its retries. setShouldCache(false) pairs with the controller's
        // NoCache, so nothing is stored.
        setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_IN_MS, 1, 1.0F));
        setShouldCache(false);
    }
}
