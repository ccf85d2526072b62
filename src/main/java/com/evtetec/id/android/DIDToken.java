/*
 * Wraps a token JSON object and reads its fields by key through DIDUtils; timestamps are stored as
 * ISO-8601 text and compared with System.currentTimeMillis(). setCreated, setExpired,
 * setRefreshExpires and setHighTrust fill in a time only when the token is non-empty and the field
 * is absent, so repeat calls never move an existing time. newHighTrust is the one method that
 * overwrites. Expiry and trust checks work in whole seconds against the clock. The JSON is changed
 * in place, and getTokenJSON returns that same object.
 */
package com.evtetec.id.android;

import com.evtetec.id.android.constants.DIDTokenConst;
import com.evtetec.id.android.improvedguestcontroller.DIDCleanTokenInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple data structure for handling and interpreting token information.
 */
public final class DIDToken implements DIDTokenConst, DIDCleanTokenInterface {
    /**
     * Stored by reference, so the set* methods change the caller's JSON object too.
     */
    private final JSONObject backingToken;

    protected DIDToken(JSONObject data) {
        backingToken = data;
    }

    public JSONObject getTokenJSON() {
        return backingToken;
    }

    public String getAccessToken() {
        return DIDUtils.getString(backingToken, "access_token");
    }

    public String getRefreshToken() {
        return DIDUtils.getString(backingToken, "refresh_token");
    }

    public String getBlueCookie() {
        return DIDUtils.getString(backingToken, "blue_cookie");
    }

    public String getSso() {
        return DIDUtils.getString(backingToken, "sso");
    }

    public String getSWID() {
        return DIDUtils.getString(backingToken, "swid");
    }

    /**
     * Seconds: setExpired multiplies this by 1000 to add it to a millisecond clock.
     */
    public int getTTL() {
        return DIDUtils.getInt(backingToken, "ttl");
    }

    public int getRefreshTTL() {
        return DIDUtils.getInt(backingToken, "refresh_ttl");
    }

    public String getScope() {
        return DIDUtils.getString(backingToken, "scope");
    }

    public long getCreated() {
        return DIDUtils.toUnixTime(DIDUtils.getString(backingToken, "created"));
    }

    public long getExpires() {
        return DIDUtils.toUnixTime(DIDUtils.getString(backingToken, "expires"));
    }

    public long getHighTrust() {
        return DIDUtils.toUnixTime(DIDUtils.getString(backingToken, "high_trust"));
    }

    public String getAuthenticator() {
        return DIDUtils.getString(backingToken, "authenticator");
    }

    public long secondsUntilTokenExpiration() {
        // Both times are cut to whole seconds before subtracting, so the result turns negative
        // once expiry has passed. Example: expires 5,000,900 ms and now 5,000,100 ms gives 5000 -
        // 5000 = 0.
        return getExpires() / 1000 - System.currentTimeMillis() / 1000;
    }

    public long secondsUntilLowTrust() {
        // Example: high trust set at T ms gives T/1000 plus the window minus now/1000, which
        // reaches zero once the window has fully elapsed.
        return getHighTrust() / 1000 + HIGH_TRUST_WINDOW_IN_SECONDS - System.currentTimeMillis() / 1000;
    }

    public boolean getLowTrust() {
        // Short-circuits: secondsUntilLowTrust runs only when both an access token and a
        // high_trust time exist.
        return !hasAccessToken()
                || !hasHighTrust()
                || (secondsUntilLowTrust() <= 0);
    }

    public void setCreated() {
        if (isBackingTokenPopulated() && !hasCreated()) {
            try {
                // On JSONException the token is left unchanged.
                backingToken.put("created", DIDUtils.toISO8601Time(System.currentTimeMillis()));
            } catch (JSONException ignored) {
            }
        }
    }

    public void setExpired() {
        if (isBackingTokenPopulated() && hasTTL() && !hasExpires()) {
            long now = System.currentTimeMillis();
            try {
                // The 1000L keeps the product in long arithmetic. A ttl of 3,000,000 seconds times
                // int 1000 would overflow int.
                backingToken.put("expires", DIDUtils.toISO8601Time(now + getTTL() * 1000L));
            } catch (JSONException ignored) {
            }
        }
    }

    void setRefreshExpires() {
        if (isBackingTokenPopulated() && hasRefreshTTL() && !hasRefreshExpires()) {
            long now = System.currentTimeMillis();
            try {
                // Same rule as setExpired, using refresh_ttl and writing refresh_expires.
                backingToken.put("refresh_expires", DIDUtils.toISO8601Time(now + getRefreshTTL() * 1000L));
            } catch (JSONException ignored) {
            }
        }
    }

    public void setHighTrust() {
        if (isBackingTokenPopulated() && !hasHighTrust()) {
            // Only stamps a missing time. Use newHighTrust to restart the trust window.
            newHighTrust();
        }
    }

    public void newHighTrust() {
        try {
            // Writes without checking the token is populated, so it also stamps an empty token.
            backingToken.put("high_trust", DIDUtils.toISO8601Time(System.currentTimeMillis()));
        } catch (JSONException ignored) {
        }
    }

    private boolean isBackingTokenPopulated() {
        return hasToken();
    }

    public boolean hasToken() {
        return !DIDUtils.isNullOrEmpty(backingToken);
    }

    public boolean hasAccessToken() {
        return DIDUtils.hasKey(backingToken, "access_token");
    }

    public boolean hasRefreshToken() {
        return DIDUtils.hasKey(backingToken, "refresh_token");
    }

    public boolean hasBlueCookie() {
        return DIDUtils.hasKey(backingToken, "blue_cookie");
    }

    public boolean hasSso() {
        return DIDUtils.hasKey(backingToken, "sso");
    }

    public boolean hasSWID() {
        return DIDUtils.hasKey(backingToken, "swid");
    }

    public boolean hasTTL() {
        return DIDUtils.hasKey(backingToken, "ttl");
    }

    public boolean hasRefreshTTL() {
        return DIDUtils.hasKey(backingToken, "refresh_ttl");
    }

    public boolean hasScope() {
        return DIDUtils.hasKey(backingToken, "scope");
    }

    public boolean hasCreated() {
        return DIDUtils.hasKey(backingToken, "created");
    }

    public boolean hasExpires() {
        return DIDUtils.hasKey(backingToken, "expires");
    }

    public boolean hasRefreshExpires() {
        return DIDUtils.hasKey(backingToken, "refresh_expires");
    }

    public boolean hasHighTrust() {
        return DIDUtils.hasKey(backingToken, "high_trust");
    }

    @Override
    public long getSecondsUntilAccessTokenExpiration() {
        return secondsUntilTokenExpiration();
    }

    @Override
    public long getSecondsUntilRefreshTokenExpiration() {
        long refreshTokenExpirationTime = DIDUtils.toUnixTime(DIDUtils
                .getString(backingToken, "refresh_expires"));
        // Subtracts milliseconds first and divides after, unlike secondsUntilTokenExpiration.
        // Example: 1,500 ms left gives 1, and 1,500 ms past gives -1.
        return (refreshTokenExpirationTime - System.currentTimeMillis()) / 1000;
    }
}
