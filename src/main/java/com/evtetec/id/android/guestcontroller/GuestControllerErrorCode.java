package com.evtetec.id.android.guestcontroller;

/**
 * Error code strings. refreshGuestData builds its local error from the text of
 * AUTHORIZATION_INVALID_OR_EXPIRED_TOKEN, so changing that value here does not change that
 * message.
 */
public interface GuestControllerErrorCode {
    // The request does not contain a value for a required feature.
    String MISSING_VALUE = "MISSING_VALUE";


    // Cannot issue new S2 cookie and invalidate previous one.
    String S2_COOKIE_GENERATION_ERROR = "S2_COOKIE_GENERATION_ERROR";
   // Refresh Token Invalid/Expired. Please log in again.
   String AUTHORIZATION_INVALID_REFRESH_TOKEN = "AUTHORIZATION_INVALID_REFRESH_TOKEN";
    // Access Token Invalid/Expired. Please log in again.
   String AUTHORIZATION_INVALID_OR_EXPIRED_TOKEN = "AUTHORIZATION_INVALID_OR_EXPIRED_TOKEN";

    // Blue cookie present in request is not valid.
    String AUTHORIZATION_BLUE_COOKIE_INVALID = "AUTHORIZATION_BLUE_COOKIE_INVALID";

    // This response indicates there was an unexpected error.
    String AUTHORIZATION_UNEXPECTED_ERROR = "AUTHORIZATION_UNEXPECTED_ERROR";


    // Legal or marketing preferences that require reconfirmation have changed.
    // Either one of these or both can be received.

    String PPU_LEGAL = "PPU_LEGAL";

    String PPU_MARKETING = "PPU_MARKETING";
}
