/*
 * Wraps one guest controller answer. data and the error body are picked out once in the
 * constructor, while the key category and the error codes are read again from the stored JSON on
 * each call. Success depends only on the error's key category, never on the HTTP status. An answer
 * with any status whose error category is outside the failure list therefore counts as success.
 */
package com.evtetec.id.android.guestcontroller;

import com.evtetec.id.android.DIDUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A guest controller answer: the {"data": {...}, "error": {"keyCategory": ..., "errors": [...]}}
 * envelope with the HTTP status and headers it came with.
 */
public class GuestControllerResponse {
    /**
     * Key categories that mean the call did not succeed; any other error still counts as success.
     */
    private static final List<String> KEY_CATEGORIES_INDICATING_FAILURE = Arrays.asList(
            "GC_CODE_OR_CONFIG_ERROR",
            "SYSTEM_UNAVAILABLE",
            "UNKNOWN_ERROR",
            "SERVICE_UNAVAILABLE");

    private final int statusCode;
    private final Map<String, String> headers;
    private final JSONObject raw;
    private final JSONObject data;
    private final GCErrorBody error;

    public GuestControllerResponse(int statusCode, JSONObject raw, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.headers = headers;
        // A null envelope becomes an empty object, so data and error are simply absent and the
        // reads below need no null checks.
        this.raw = raw == null ? new JSONObject() : raw;
        this.data = this.raw.optJSONObject("data");
        JSONObject errorJSON = this.raw.optJSONObject("error");
        // An empty error object is still wrapped; hasError treats it as no error.
        this.error = errorJSON == null ? null : new GCErrorBody(errorJSON);
    }

    public boolean hasData() {
        return !DIDUtils.isNullOrEmpty(data);
    }

    public JSONObject getData() {
        return data;
    }

    public boolean hasError() {
        // An error object with no keys counts as no error.
        return error != null && error.json.length() > 0;
    }

    public GCErrorBody getError() {
        return error;
    }

    /**
     * False only for an error whose key category means failure.
     */
    public boolean isSuccess() {
        // For example, a keyCategory of SYSTEM_UNAVAILABLE gives false, and any category outside
        // the list gives true.
        return !hasError() || !KEY_CATEGORIES_INDICATING_FAILURE.contains(error.getKeyCategory());
    }

    /**
     * The error codes joined with commas, for example "PPU_LEGAL,PPU_MARKETING"; null without
     * errors.
     */
    public String getErrorCodes() {
        // Null when there are no errors. When errors exist but none has a code, the result is an
        // empty string rather than null.
        if (!hasError() || !error.hasErrors()) {
            return null;
        }
        StringBuilder codes = new StringBuilder();
        for (GCError gcError : error.getErrors()) {
            if (gcError.hasCode()) {
                // The comma goes only between codes, so entries without a code leave no empty
                // slots.
                if (codes.length() > 0) {
                    codes.append(',');
                }
                codes.append(gcError.getCode());
            }
        }
        return codes.toString();
    }

    public JSONObject getRaw() {
        return raw;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * The "error" object of the envelope.
     */
    public static class GCErrorBody {
        private final JSONObject json;

        GCErrorBody(JSONObject json) {
            this.json = json;
        }

        public String getKeyCategory() {
            return DIDUtils.getString(json, "keyCategory");
        }

        public boolean hasErrors() {
            return !DIDUtils.isNullOrEmpty(json.optJSONArray("errors"));
        }

        /**
         * Each call builds new wrappers. An array entry that is not an object is wrapped with null
         * JSON.
         */
        public List<GCError> getErrors() {
            List<GCError> errors = new ArrayList<>();
            JSONArray array = json.optJSONArray("errors");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    errors.add(new GCError(array.optJSONObject(i)));
                }
            }
            return errors;
        }
    }

    /**
     * One entry of "errors": {"code", "category", "inputName"}.
     */
    public static class GCError {
        private final JSONObject json;

        GCError(JSONObject json) {
            this.json = json;
        }

        public boolean hasCode() {
            return DIDUtils.hasKey(json, "code");
        }

        public String getCode() {
            return DIDUtils.getString(json, "code");
        }
    }
}
