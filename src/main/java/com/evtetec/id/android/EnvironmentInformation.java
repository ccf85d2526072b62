/*
 * Immutable description of one environment, filled once in the constructor from a JSONObject and
 * then read through plain getters. Every string field comes from DIDUtils.getString and the flag
 * from DIDUtils.getBoolean, so a missing or JSON null key yields null or false rather than an
 * exception.
 */
package com.evtetec.id.android;

import org.json.JSONObject;

/**
 * One entry of res/raw/did_environments.json: where the LightBox and the guest controller of an
 * environment live and which environment names they are asked for.
 */
public class EnvironmentInformation {
    /**
     * Package-visible so other classes in this package can read or write the same entries by the
     * same key names.
     */
    static final String NAME_KEY = "name";
    static final String DEBUG_ALLOWED_KEY = "debugAllowed";
    static final String LIGHTBOX_BASE_URL_KEY = "lightBoxBaseURL";
    static final String LIGHTBOX_CONFIG_ENV_KEY = "lightBoxConfigEnvironment";
    static final String LIGHTBOX_CONTENT_ENV_KEY = "lightBoxContentEnvironment";
    static final String LIGHTBOX_L10N_ENV_KEY = "lightBoxLocalizationEnvironment";
    static final String CORE_SERVICES_ENV_KEY = "coreServicesEnvironment";
    static final String GUEST_CONTROLLER_BASE_URL_KEY = "guestControllerBaseURL";

    private final String name;
    private final boolean debugAllowed;
    private final String lightBoxBaseURL;
    private final String lightBoxConfigEnvironment;
    private final String lightBoxContentEnvironment;
    private final String lightBoxLocalizationEnvironment;
    private final String coreServicesEnvironment;
    private final String guestControllerBaseURL;

    /**
     * A null json gives an object with every string null and debugAllowed false, since
     * DIDUtils.hasKey rejects a null object.
     */
    public EnvironmentInformation(JSONObject json) {
        name = DIDUtils.getString(json, NAME_KEY);
        // A key that is missing or JSON null leaves debugging disallowed.
        debugAllowed = DIDUtils.getBoolean(json, DEBUG_ALLOWED_KEY);
        lightBoxBaseURL = DIDUtils.getString(json, LIGHTBOX_BASE_URL_KEY);
        lightBoxConfigEnvironment = DIDUtils.getString(json, LIGHTBOX_CONFIG_ENV_KEY);
        lightBoxContentEnvironment = DIDUtils.getString(json, LIGHTBOX_CONTENT_ENV_KEY);
        lightBoxLocalizationEnvironment = DIDUtils.getString(json, LIGHTBOX_L10N_ENV_KEY);
        coreServicesEnvironment = DIDUtils.getString(json, CORE_SERVICES_ENV_KEY);
        guestControllerBaseURL = DIDUtils.getString(json, GUEST_CONTROLLER_BASE_URL_KEY);
    }

    public String getName() {
        return name;
    }

    public boolean isDebugAllowedInEnvironment() {
        return debugAllowed;
    }

    /**
     * Null when the entry has no lightBoxBaseURL; this class supplies no default.
     */
    public String getLightBoxBaseURL() {
        return lightBoxBaseURL;
    }

    public String getLightBoxConfigEnvironment() {
        return lightBoxConfigEnvironment;
    }

    public String getLightBoxContentEnvironment() {
        return lightBoxContentEnvironment;
    }

    public String getLightBoxLocalizationEnvironment() {
        return lightBoxLocalizationEnvironment;
    }

    public String getCoreServicesEnvironment() {
        return coreServicesEnvironment;
    }

    public String getGuestControllerBaseURL() {
        return guestControllerBaseURL;
    }
}
