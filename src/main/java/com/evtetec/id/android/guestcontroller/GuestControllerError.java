/*
 * A Volley error that can also carry the GuestControllerResponse tied to a failure; the setter is
 * package-private, so only code in this package attaches the response, and callers read it with
 * getResponse.
 */
package com.evtetec.id.android.guestcontroller;

import com.android.volley.VolleyError;

public class GuestControllerError extends VolleyError {
    private GuestControllerResponse guestControllerResponse;

    public GuestControllerError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public GuestControllerError(String detailMessage) {
        super(detailMessage);
    }

    public GuestControllerResponse getResponse() {
        return guestControllerResponse;
    }

    void setResponse(GuestControllerResponse guestControllerResponse) {
        this.guestControllerResponse = guestControllerResponse;
    }
}
