/*
 * Wraps the "errors" array of a service error object and answers queries over it: the first entry
 * with a given category, and a comma-joined list of the entries' input names. A missing or
 * non-array member, or a null error object, leaves an empty array in place. Every method then
 * works on an empty list instead of failing.
 */
package com.evtetec.id.android.improvedguestcontroller;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuestControllerErrors {

    private JSONArray backingJSON;

    GuestControllerErrors(JSONObject error) {
        try {
            backingJSON = error.getJSONArray("errors");
        } catch (Exception e) {
            backingJSON = new JSONArray();
        }
    }

    /**
     * Scans in array order and returns the first object entry whose "category" equals the
     * argument, or null if none does. Entries that are not objects are skipped.
     */
    JSONObject getFirstErrorMatchingCategory(String category) {
        int size = backingJSON.length();
        JSONObject jsonObject = null;
        for (int i = 0; i < size; i++) {
            JSONObject currentJSONObject = backingJSON.optJSONObject(i);
            if (currentJSONObject != null && category.equals(currentJSONObject.optString("category"))) {
                jsonObject = currentJSONObject;
                break;
            }
        }
        return jsonObject;
    }

    /**
     * Returns a comma delimited list of service errors
     */
    public String getFormattedErrors() {
        StringBuilder result = new StringBuilder();
        int size = backingJSON.length();
        for (int i = 0; i < size; i++) {
            JSONObject jsonObject = backingJSON.optJSONObject(i);
            if (jsonObject == null) {
                continue;
            }
            String name = jsonObject.optString("inputName");
            // A comma is added only once the builder holds text, so names "email" then "password"
            // give "email,password". A missing inputName reads as empty: it vanishes when first,
            // but leaves "email," when it comes later.
            if (result.length() > 0) {
                result.append(',');
            }
            if (name != null) {
                result.append(name);
            }
        }

        return result.toString();
    }

    @Override
    public String toString() {
        String errorsAsString;
        try {
            // Pretty-prints with two-space indentation. Because toString(int) declares
            // JSONException, any failure returns an empty string.
            errorsAsString = backingJSON.toString(2);
        } catch (Exception e) {
            errorsAsString = "";
        }
        return errorsAsString;
    }
}
