/*
 * Exposes process-wide SDK settings as static methods that all delegate to one shared
 * DIDSessionConfigInstance, so every session and caller reads and writes the same state.
 * loadConfig merges values from the application's metadata into that instance. Do-not-disturb and
 * the pending can-use-site request can be set only from this package, and getCanUseSite reports
 * true exactly when no such request is stored. Sessions read the SSO configuration when
 * constructed, so it must be set before a session is created to affect that session's guest-data
 * storage.
 */
package com.evtetec.id.android;

import android.content.Context;

import com.evtetec.id.android.gintonic.annotation.DIDTrace;

public final class DIDSessionConfig {
    private static final String TAG = DIDSessionConfig.class.getSimpleName();

    /**
     * Created once when the class loads and never replaced, so values set through any setter are
     * seen by every later getter call.
     */
    private static final DIDSessionConfigInstance SINGLETON_CONFIG_INSTANCE = new DIDSessionConfigInstance();

    @DIDTrace
    public static void loadConfig(final Context context) {
        // Merges into the existing shared instance rather than creating a new one.
        SINGLETON_CONFIG_INSTANCE.mergeMetaData(context);
    }

    public static String getEnv() {
        return SINGLETON_CONFIG_INSTANCE.getEnv();
    }

    public static void setEnv(final String environment) {
        SINGLETON_CONFIG_INSTANCE.setEnv(environment);
    }

    public static String getClientId() {
        return SINGLETON_CONFIG_INSTANCE.getClientId();
    }

    public static void setClientId(final String clientId) {
        SINGLETON_CONFIG_INSTANCE.setClientId(clientId);
    }

    public static String getCssOverrideUrl() {
        return SINGLETON_CONFIG_INSTANCE.getCssOverrideUrl();
    }

    public static void setCssOverrideUrl(final String cssOverride) {
        SINGLETON_CONFIG_INSTANCE.setCssOverrideUrl(cssOverride);
    }

    public static String getLanguagePreference() {
        return SINGLETON_CONFIG_INSTANCE.getLanguagePreference();
    }

    public static String getDefaultLanguagePreference() {
        // A fixed fallback, independent of the stored language preference and of anything passed
        // to setLanguagePreference.
        return "en-US";
    }

    public static void setLanguagePreference(final String languagePreference) {
        SINGLETON_CONFIG_INSTANCE.setLanguagePreference(languagePreference);
    }

    public static String getCountryPreference() {
        return SINGLETON_CONFIG_INSTANCE.getCountryPreference();
    }

    public static void setCountryPreference(final String countryPreference) {
        SINGLETON_CONFIG_INSTANCE.setCountryPreference(countryPreference);
    }

    public static Boolean getDebug() {
        return SINGLETON_CONFIG_INSTANCE.getDebug();
    }

    public static void setDebug(final Boolean debug) {
        SINGLETON_CONFIG_INSTANCE.setDebug(debug);
    }

    public static Boolean isStatusBarHidden() {
        return SINGLETON_CONFIG_INSTANCE.isStatusBarHidden();
    }

    public static void setStatusBarHidden(final Boolean toggle) {
        SINGLETON_CONFIG_INSTANCE.setStatusBarHidden(toggle);
    }

    public static Boolean getDoNotDisturb() {
        return SINGLETON_CONFIG_INSTANCE.getDoNotDisturb();
    }

    /**package scope*/
    static void setDoNotDisturb(final Boolean status) {
        SINGLETON_CONFIG_INSTANCE.setDoNotDisturb(status);
    }

    public static void setSSOConfiguration(final DIDSSOConfiguration ssoConfiguration) {
        SINGLETON_CONFIG_INSTANCE.setSSOConfiguration(ssoConfiguration);
    }

    public static DIDSSOConfiguration getSSOConfiguration() {
        return SINGLETON_CONFIG_INSTANCE.getSSOConfiguration();
    }

    public static Boolean getCanUseSite() {
        // True when no can-use-site request is pending; storing one through setCanUseSiteRequest
        // turns this false.
        return SINGLETON_CONFIG_INSTANCE.getCanUseSiteRequest() == null;
    }

    /**package scope*/
    static void setCanUseSiteRequest(DIDRequest request) {
        SINGLETON_CONFIG_INSTANCE.setCanUseSiteRequest(request);
    }

    /**package scope*/
    static DIDRequest getCanUseSiteRequest() {
        return SINGLETON_CONFIG_INSTANCE.getCanUseSiteRequest();
    }

    public static String getCoreServicesEnv() {
        return SINGLETON_CONFIG_INSTANCE.getCoreServicesEnv();
    }

    @DIDTrace
    public static String getLBBaseUrl() {
        return SINGLETON_CONFIG_INSTANCE.getLightBoxBaseUrl();
    }

    @DIDTrace
    public static String getGCBaseUrl() {
        return SINGLETON_CONFIG_INSTANCE.getGuestControllerBaseUrl();
    }
}
