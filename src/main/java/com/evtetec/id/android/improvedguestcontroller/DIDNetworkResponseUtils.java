/*
 * Turns the body of a Volley NetworkResponse into a JSONObject. The bytes are decoded with the
 * charset named in the Content-Type header, or with UTF-8 when none is given. The strict method
 * throws on a bad charset or bad JSON. The silent method logs the failure and returns an empty
 * object instead.
 */
package com.evtetec.id.android.improvedguestcontroller;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class DIDNetworkResponseUtils {

    private static final String DEFAULT_JSON_CHARSET = "utf-8";

    static JSONObject getJSONObjectFromResponse(NetworkResponse networkResponse) throws UnsupportedEncodingException, JSONException {
        String jsonString = new String(networkResponse.data,
                HttpHeaderParser.parseCharset(networkResponse.headers, DEFAULT_JSON_CHARSET));
        return new JSONObject(jsonString);
    }

    /**
     * Every exception is caught here, including those from a null response or null data, so
     * callers always get a non-null object. As a result they cannot tell an empty JSON object from
     * a failed parse.
     */
    public static JSONObject getJSONObjectFromResponseSilently(NetworkResponse networkResponse) {
        JSONObject jsonObject;

        try {
            jsonObject = getJSONObjectFromResponse(networkResponse);
        } catch (Exception e) {
            Log.e(DIDNetworkResponseUtils.class.getSimpleName(), "Something went wrong parsing the NetworkResponse. Does it contain valid JSON?", e);
            jsonObject = new JSONObject();
        }

        return jsonObject;
    }
}
