/*
 * Sends a guest controller call through Volley and reads every answer, whether it has a success or
 * an error status, into a GuestControllerResponse. The body string goes to JsonRequest as given.
 * The caller's headers are laid over Volley's own headers, and the retry and caching rules are set
 * in the constructor. Both parse paths share toGuestControllerResponse, so failed calls are read
 * the same way as successful ones.
 */
package com.evtetec.id.android.guestcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A guest controller call: a JSON body (null for GET) and the given headers out, the
 * {data, error} envelope back as a GuestControllerResponse. An HTTP error status is delivered as
 * a GuestControllerError carrying the envelope the service sent with it.
 */
public class GuestControllerRequest<T> extends JsonRequest<T> {
    private static final int DEFAULT_TIMEOUT_IN_MS = 6000;

    private final Class<T> responseClass;
    private final Map<String, String> headers;

    public GuestControllerRequest(int method, String url, Class<T> responseClass, Map<String, String> headers,
                                  String body, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
        this.responseClass = responseClass;
        this.headers = headers == null ? Collections.<String, String>emptyMap() : headers;
        // One retry with a multiplier of 1.0. Volley adds the timeout times the multiplier before
        // retrying, so the first attempt waits 6000 ms and the retry waits 12000 ms.
        setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_IN_MS, 1, 1.0f));
        // Responses are never cached, so each call goes to the network.
        setShouldCache(false);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> allHeaders = new HashMap<>(super.getHeaders());
        // The caller's headers go in last, so they replace base headers with the same name.
        allHeaders.putAll(headers);
        return allHeaders;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse networkResponse) {
        try {
            // The cast succeeds only when responseClass is GuestControllerResponse or a supertype
            // of it.
            return Response.success(responseClass.cast(toGuestControllerResponse(networkResponse)),
                    HttpHeaderParser.parseCacheHeaders(networkResponse));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // Every network error, with or without a response, comes back as a GuestControllerError
        // wrapping the original.
        GuestControllerError error = new GuestControllerError(volleyError.getMessage(), volleyError);
        if (volleyError.networkResponse != null) {
            try {
                error.setResponse(toGuestControllerResponse(volleyError.networkResponse));
            } catch (UnsupportedEncodingException | JSONException e) {
                // A body that is not JSON still produces a response with the status and headers.
                // GuestControllerResponse turns the null envelope into an empty one.
                error.setResponse(new GuestControllerResponse(volleyError.networkResponse.statusCode, null,
                        volleyError.networkResponse.headers));
            }
        }
        return error;
    }

    private static GuestControllerResponse toGuestControllerResponse(NetworkResponse networkResponse)
            throws UnsupportedEncodingException, JSONException {
        // The charset comes from the Content-Type header, with UTF-8 when none is named. An empty
        // body, or one that is not a JSON object, throws JSONException.
        String json = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
        return new GuestControllerResponse(networkResponse.statusCode, new JSONObject(json), networkResponse.headers);
    }
}
