/*
 * Carries an error's category, code and optional details for failures that force logout;
 * isForcedLogout always returns true. Both constructors fix status at 400. getFailureInformation
 * packs status, category, code and any details into JSON. getDiagnostics renders the details as
 * text. getLocalizedMessage looks up text by error code, unlike the recoverable variant, which
 * uses the category.
 */
package com.evtetec.id.android;

import android.util.Log;

import com.evtetec.id.android.improvedguestcontroller.GuestControllerErrors;
import com.evtetec.id.android.improvedguestcontroller.ImprovedGuestControllerError;

import org.json.JSONException;
import org.json.JSONObject;

/******************************************************************************
 * Unrecoverable error handler implementation
 ******************************************************************************/
class DIDSessionManagerUnrecoverableFailure
        extends DIDSessionManagerFailure {
    private String keyErrorCode;
    private String keyErrorCategory;
    private int status;

    /**
     * Null when built from the two-string constructor. getDiagnostics then has no details to
     * render, and getFailureInformation leaves out "error".
     */
    private GuestControllerErrors errorDetails;

    /**
     * Copies the fields eagerly. A null argument throws NullPointerException.
     */
    DIDSessionManagerUnrecoverableFailure(ImprovedGuestControllerError guestControllerError) {
        this.keyErrorCategory = guestControllerError.getKeyErrorCategory();
        this.status = 400; // defaults to Bad Request:
        this.keyErrorCode = guestControllerError.getKeyErrorCode();
        this.errorDetails = guestControllerError.getErrors();
    }

    /**
     * Used when only a category and code are known, with no parsed error details.
     */
    DIDSessionManagerUnrecoverableFailure(String keyErrorCategory, String keyErrorCode) {
        this.status = 400;
        this.keyErrorCategory = keyErrorCategory;
        this.keyErrorCode = keyErrorCode;
        this.errorDetails = null;

    }

    @Override
    public boolean isForcedLogout() {
        return true;
    }

    @Override
    public String getDiagnostics() {
        return String.format("%s", errorDetails != null ? errorDetails.toString() : "");
    }

    @Override
    public JSONObject getFailureInformation() {
        JSONObject failureInformation = new JSONObject();

        try {
            failureInformation.put("status", status);
            failureInformation.put("keyErrorCategory", keyErrorCategory);
            failureInformation.put("keyErrorCode", keyErrorCode);

            // The "error" key appears only when details exist.
            if (errorDetails != null) {
                failureInformation.put("error", errorDetails);
            }
        } catch (JSONException jsonEx) {
            // Only logged. The object returned may then lack keys that had not yet been put.
            Log.e(DIDSessionManagerUnrecoverableFailure.class.getSimpleName(),
                  "Something went wrong creating failure information");
        }

        return failureInformation;
    }

    @Override
    public String getLocalizedMessage() {
        // Not guarded, so anything DIDErrorStrings throws reaches the caller.
        return DIDErrorStrings.getString(keyErrorCode);
    }
}
