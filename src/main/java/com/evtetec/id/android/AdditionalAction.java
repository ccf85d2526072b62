/*
 * Holds a response status, a header map and a raw JSON body, and assembles them into a single JSON
 * object when asked.
 */
package com.evtetec.id.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class AdditionalAction {
    private int status;
    private Map<String, String> headers = new HashMap<String, String>();
    private JSONObject rawInformation;

    /**
     * The headers are copied into this instance's own map, so later changes to the caller's map
     * are not seen here. A null map makes putAll throw.
     */
    AdditionalAction(int status, Map<String, String> headers, JSONObject rawInformation) {
        this.status = status;
        this.headers.putAll(headers);
        this.rawInformation = rawInformation;
    }

    /**
     * Builds a new object with the keys headers, status and response on each call. If a put fails,
     * the error is logged and the partly filled object is still returned.
     */
    JSONObject getInformation() {
        JSONObject actionableInformation = new JSONObject();
        try {
            actionableInformation.put("headers", new JSONObject(headers));
            actionableInformation.put("status", status);
            actionableInformation.put("response", rawInformation);
        } catch (JSONException e) {
            Log.e(DIDSessionManagerFailure.class.getSimpleName(), "Something went wrong creating actionable information. Whatever we send to Lightbox may be invalid.");
        }
        return actionableInformation;
    }
}
