package com.evtetec.id.android.improvedguestcontroller;

import com.android.volley.VolleyError;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class ImprovedGuestControllerError {

    /**
     * The following key categories are defined a success=false
     */
    private static final List<String> KEY_CATEGORIES_INDICATING_SUCCESS_FALSE = Arrays.asList(
            "GC_CODE_OR_CONFIG_ERROR",
            "SYSTEM_UNAVAILABLE",
            "UNKNOWN_ERROR",
            "SERVICE_UNAVAILABLE");

    /**
     * The following key error codes are non-critical.
     */
    private static final List<String> NON_CRITICAL_GUEST_CONTROLLER_ERRORS = Arrays.asList(
            "AUTHORIZATION_UNEXPECTED_ERROR",
            "AUTHORIZATION_INVALID_REFRESH_TOKEN",
            "S2_COOKIE_GENERATION_ERROR");

    private JSONObject backingJSON;
    private GuestControllerErrors errors;

    /**
     * Creates a new Error object from the "error" member of the given {@link JSONObject}.
     */
    public ImprovedGuestControllerError(JSONObject jsonObject) {
        // Null when the response has no "error" object; errors is then an empty list.
        backingJSON = jsonObject.optJSONObject("error");
        errors = new GuestControllerErrors(backingJSON);
    }

    public ImprovedGuestControllerError(VolleyError error) {
        // A VolleyError without a networkResponse, such as a timeout, parses to an empty object.
        // The result then has hasData() false.
        this(DIDNetworkResponseUtils.getJSONObjectFromResponseSilently(error.networkResponse));
    }

    public GuestControllerErrors getErrors() {
        return errors;
    }

    /**
     * @return the error code associated with the keyErrorCategory
     */
    public String getKeyErrorCode() {
        //Return "N/A" if there is no key category or no error matching it
        String keyErrorCategory = getKeyErrorCategory();
        return (keyErrorCategory == null) ? "N/A" :
                (errors == null) ? "N/A" :
                        (errors.getFirstErrorMatchingCategory(keyErrorCategory) == null) ? "N/A" :
                                errors.getFirstErrorMatchingCategory(keyErrorCategory).optString("code");
    }

    public String getKeyErrorCategory() {
        // A missing "error" object gives "", but a missing "keyCategory" gives null. Neither is in
        // the failure list, so both count as success.
        return this.backingJSON != null ? this.backingJSON.optString("keyCategory", null) : "";
    }

    /**
     * Returns a comma delimited list of service errors
     */
    public String getFormattedErrors() {
        return errors.getFormattedErrors();
    }

    /**
     * @return true if the key category is none of those that indicate failure, otherwise false
     */
    public boolean isSuccess() {
        return !KEY_CATEGORIES_INDICATING_SUCCESS_FALSE.contains(getKeyErrorCategory());
    }

    /**
     * @return Checks to see if the {@link ImprovedGuestControllerError} has any data
     */
    public boolean hasData() {
        return backingJSON != null && backingJSON.length() != 0;
    }

    /**
     * @return true if the key error code is not one of the non-critical errors.
     */
    public boolean isCriticalError() {
        // "N/A" is not in the list, so an error with no key code counts as critical.
        return !NON_CRITICAL_GUEST_CONTROLLER_ERRORS.contains(getKeyErrorCode());
    }

}
