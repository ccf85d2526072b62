package com.evtetec.id.android.lightboxinteraction;

/**
 * Types of Disney ID LightBox pages that can be displayed.
 */
enum DIDLightBoxPageName {

    /**
     * Each string is the page name used on the web side, e.g. FORGOT_PASSWORD is "resetPassword";
     * getName() returns it, while name() still gives the constant.
     */
    LOGIN("login"),
    REAUTH("reauth"),
    FORGOT_USERNAME("recoverUsername"),
    FORGOT_PASSWORD("resetPassword"),
    CREATE_PROFILE("registration"),
    UPDATE_PROFILE("profile"),
    UPDATE_DISPLAYNAME("displayName"),
    SOCIAL_REGISTRATION("socialRegistration"),
    SOCIAL_LOGIN_EXCEPTION_HANDLER("socialLoginExceptionHandler"),
    PPU("ppu"),
    NEWSLETTERS("newsletters"),
    READY("ready"),
    REQUEST_ACTIVITY("requestActivity"),
    ;

    private String name;

    DIDLightBoxPageName(String name) {
        this.name = name;
    }

    /**
     * Web page name associated with the DIDLightBoxPageName.
     * @return web page name
     */
    String getName() {
        return name;
    }
}
