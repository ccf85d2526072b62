/*
 * Wraps a failed call's HTTP status, headers and JSON body together with an
 * ImprovedGuestControllerError parsed from that body. It never asks for logout and has no
 * diagnostics. getFailureInformation exposes status, headers and body only for one error category
 * or two error codes, and returns an empty object otherwise. getLocalizedMessage looks up text by
 * the error's category and falls back to "N/A" if the lookup throws.
 */
package com.evtetec.id.android;

import com.evtetec.id.android.improvedguestcontroller.ImprovedGuestControllerError;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/******************************************************************************
 * Recoverable error handler implementation
 ******************************************************************************/
class DIDSessionManagerRecoverableFailure
        extends DIDSessionManagerFailure {
    private static final String PPU_ACTIONABLE_INPUT_CATEGORY = "PPU_ACTIONABLE_INPUT";

    /**
     * Parsed view used to decide what getFailureInformation exposes. The three-argument
     * constructor derives it from rawInformation.
     */
    private ImprovedGuestControllerError error;

    /**
     * Filled by putAll, so later changes to the caller's map do not show here. A null headers map
     * throws NullPointerException in the constructor.
     */
    private Map<String, String> headers = new HashMap<>();
    private int status;

    private JSONObject rawInformation;

    DIDSessionManagerRecoverableFailure(int status, Map<String, String> headers, JSONObject rawInformation) {
        // Parses the error from the same JSON that is kept as the raw body.
        this(status, headers, rawInformation, new ImprovedGuestControllerError(rawInformation));
    }

    DIDSessionManagerRecoverableFailure(int status,
                                        Map<String, String> headers,
                                        JSONObject rawInformation,
                                        ImprovedGuestControllerError error) {

        this.status = status;
        this.headers.putAll(headers);
        this.rawInformation = rawInformation;
        this.error = error;
    }

    /**
     * Gets default error object
     * @return default DIDSessionManagerRecoverableFailure error object
     */
    static DIDSessionManagerRecoverableFailure getDefaultError() {
        // Status 400 with no headers and an empty JSON body.
        return new DIDSessionManagerRecoverableFailure(400,
                                                       Collections.<String, String>emptyMap(),
                                                       new JSONObject());
    }

    @Override
    public boolean isForcedLogout() {
        return false;
    }

    @Override
    public String getDiagnostics() {
        return null;
    }

    @Override
    public JSONObject getFailureInformation() {

        // Stays empty when neither the category nor the code matches.
        JSONObject actionableInformation = new JSONObject();

        try {

            // Any exception here or below is logged and swallowed. A failure part-way returns
            // whatever keys were already put.
            String keyErrorCategory = error.getKeyErrorCategory();
            String keyErrorCode = error.getKeyErrorCode();

            // Details are only exposed for actionable-input and PPU legal/marketing errors
            if (PPU_ACTIONABLE_INPUT_CATEGORY.equals(keyErrorCategory)
                    || "PPU_LEGAL".equals(keyErrorCode)
                    || "PPU_MARKETING".equals(keyErrorCode)) {
                // Headers are converted from the map into a nested JSON object.
                actionableInformation.put("headers", new JSONObject(headers));
                actionableInformation.put("status", status);
                actionableInformation.put("response", rawInformation);
            }
        } catch (Exception ex) {
            DIDLogger.logException(DIDSessionManagerFailure.class.getSimpleName(), ex);
        }

        return actionableInformation;
    }

    @Override
    public String getLocalizedMessage() {
        // Returned unchanged if the category lookup throws.
        String message = "N/A";

        try {
            message = DIDErrorStrings.getString(error.getKeyErrorCategory());
        } catch (Exception ex) {
            DIDLogger.logException(DIDSessionManagerFailure.class.getSimpleName(), ex);
        }

        return message;
    }
}
