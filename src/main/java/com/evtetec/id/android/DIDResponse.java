/*
 * Immutable result of a request: a response code, the originating request, and either response
 * data, an error or neither, depending on which constructor is used.
 */
package com.evtetec.id.android;

import com.evtetec.id.android.constants.DIDResponseCode;

/**
 * Class containing all the info the client needs to determine whether the data payload or the
 * error should contain transaction data pertaining to the transaction.
 * this class should be immutable
 */
public class DIDResponse implements DIDResponseCode {

    private final int responseCode;
    private final String responseData;
    private final DIDRequest request;
    /**
     * Null when the response was built without an error.
     */
    private final DIDException error;

    /**
     * Package-private full constructor; the public overloads pass null for whichever of data and
     * error they omit.
     */
    DIDResponse(int responseCode, String responseJSON, DIDRequest request, DIDException error) {
        this.responseCode = responseCode;
        this.responseData = responseJSON;
        this.request = request;
        this.error = error;
    }

    public DIDResponse(int responseCode, String responseJSON, DIDRequest request) {
        this(responseCode, responseJSON, request, null);
    }

    public DIDResponse(int responseCode, DIDRequest request, DIDException error) {
        this(responseCode, null, request, error);
    }

    public DIDResponse(int responseCode, DIDRequest request) {
        this(responseCode, null, request, null);
    }

    public final int getResponseCode() {
        return responseCode;
    }

    public final String getResponseData() {
        return responseData;
    }

    public final DIDException getError() {
        return error;
    }

    public DIDRequest getRequest() {
        return request;
    }

    @Override
    public String toString() {
        // Builds text like "{Response: requestCode: X responseCode: Y, error: ..., message: ...}",
        // with code names from DIDWebUtils. The request part appears only when there is a request,
        // and the error parts only when there is an error.
        StringBuilder sb = new StringBuilder();
        sb.append("{Response:");
        if (request != null) {
            sb.append(" requestCode: ").append(DIDWebUtils.getRequestCodeStr(request.getRequestCode()));
        }
        sb.append(" responseCode: ").append(DIDWebUtils.getResultCodeStr(responseCode));
        if (error != null) {
            sb.append(", error: ").append(error.getMessage());
            sb.append(", message: ").append(error.getLocalizedMessage());
        }
        sb.append("}");
        return sb.toString();
    }
}
