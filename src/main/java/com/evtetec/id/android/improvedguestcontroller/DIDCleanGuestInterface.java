/*
 * Declares read-only queries for a guest's token, whether the guest is logged in, and whether its
 * access and refresh tokens have expired.
 */
package com.evtetec.id.android.improvedguestcontroller;

import com.evtetec.id.android.DIDToken;

public interface DIDCleanGuestInterface {

    DIDToken getToken();

    boolean isLoggedIn();

    boolean isAccessTokenExpired();

    boolean isRefreshTokenExpired();

}
