/*
 * Declares queries for how many seconds remain before the access token and the refresh token
 * expire.
 */
package com.evtetec.id.android.improvedguestcontroller;

public interface DIDCleanTokenInterface {
    long getSecondsUntilAccessTokenExpiration();

    long getSecondsUntilRefreshTokenExpiration();
}
