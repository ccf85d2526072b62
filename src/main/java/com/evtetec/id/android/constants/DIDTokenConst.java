/*
 * Key names for stored token fields, plus the length of the high-trust window.
 */
package com.evtetec.id.android.constants;

import java.util.concurrent.TimeUnit;

public interface DIDTokenConst {
    String ACCESS_TOKEN_KEY = "access_token";
    String HIGH_TRUST_KEY = "high_trust";
    String TOKEN_KEY = "token";
    String AUTHENTICATOR_KEY = "authenticator";
    String SSO_KEY = "sso";
    String BLUE_COOKIE_KEY = "blue_cookie";
    String SWID_KEY = "swid";
    String EXPIRES_KEY = "expires";
    String CREATED_KEY = "created";
    String TTL_KEY = "ttl";
    String REFRESH_TOKEN_KEY = "refresh_token";
    String REFRESH_TOKEN_EXPIRES_KEY = "refresh_expires";
    String REFRESH_TTL_KEY = "refresh_ttl";
    String SCOPE_KEY = "scope";
    /**
     * Evaluates once at class load to 1800, since thirty minutes converted to seconds is 30 × 60.
     */
    long HIGH_TRUST_WINDOW_IN_SECONDS = TimeUnit.SECONDS.convert(30, TimeUnit.MINUTES);
}
