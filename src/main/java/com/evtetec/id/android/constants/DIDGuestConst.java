package com.evtetec.id.android.constants;

/**
 * JSON field names of a guest object as the guest controller and the LightBox page hand it over.
 */
public interface DIDGuestConst {
    String GUEST_TOKEN_KEY = "token";
    String GUEST_PROFILE_KEY = "profile";
    String GUEST_DISPLAY_NAME_KEY = "displayName";
    String GUEST_ENTITLEMENTS_KEY = "entitlements";
    String GUEST_ETAG_KEY = "etag";
    String GUEST_S2_KEY = "s2";
}
