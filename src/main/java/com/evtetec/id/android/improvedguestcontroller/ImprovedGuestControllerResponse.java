/*
 * Wraps a service reply: the raw JSON, its "data" object, the error parsed from its "error"
 * member, the status code and the headers. A null JSON object marks a connectivity error. In that
 * case only rawJSON is set, to an empty object, so getData, getError and getHeaders return null
 * and getStatusCode returns 0. The NetworkResponse constructor maps a null response to that case,
 * so the 400 it passes is never stored.
 */
package com.evtetec.id.android.improvedguestcontroller;

import com.evtetec.id.android.DIDUtils;
import com.android.volley.NetworkResponse;

import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ImprovedGuestControllerResponse {

    private boolean isConnectivityError;
    private JSONObject backingJSON;
    private JSONObject rawJSON;
    private ImprovedGuestControllerError error;
    private int statusCode;
    private Map<String, String> headers;

    public ImprovedGuestControllerResponse(int statusCode, JSONObject responseObject, Map<String, String> headers) {
        if (responseObject == null) {
            rawJSON = new JSONObject();
            isConnectivityError = true;
        } else {
            this.statusCode = statusCode;
            this.headers = headers;
            rawJSON = responseObject;
            isConnectivityError = false;

            try {
                // getJSONObject throws when "data" is missing or is not an object, and the data
                // then becomes an empty object rather than null.
                backingJSON = rawJSON.getJSONObject("data");
            } catch (JSONException jse) {
                backingJSON = new JSONObject();
            }

            // This is built for successful replies too; hasError reports whether the "error"
            // member actually held anything.
            error = new ImprovedGuestControllerError(rawJSON);
        }
    }

    public ImprovedGuestControllerResponse(NetworkResponse response) {
        // A non-null response whose body is not valid JSON still yields an empty object, not null,
        // so it is not treated as a connectivity error.
        this((response == null) ? HttpURLConnection.HTTP_BAD_REQUEST : response.statusCode,
                (response == null) ? null : DIDNetworkResponseUtils.getJSONObjectFromResponseSilently(response),
                (response != null) ? response.headers : null);
    }


    public boolean isConnectivityError() {
        return isConnectivityError;
    }

    public boolean hasData() {
        return !DIDUtils.isNullOrEmpty(backingJSON);
    }

    public JSONObject getData() {
        return backingJSON;
    }

    /**
     * The error is null in the connectivity case, and an error with a missing or empty "error"
     * member counts as no error.
     */
    public boolean hasError() {
        return error != null && error.hasData();
    }

    public ImprovedGuestControllerError getError() {
        return error;
    }

    /**
     * @return The headers from the response, if it exists. Will return NULL if the response
     * was a connectivity error.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public JSONObject getRawResponse() {
        return rawJSON;
    }
}
