/*
 * Key names for stored single sign-on values; each is this interface's fully qualified name
 * followed by the constant's own name.
 */
package com.evtetec.id.android.localdata.sso;

public interface SSOStorageConstants {

    String SHARED_PREFERENCE_STORAGE_NAME = "com.evtetec.id.android.localdata.sso.SSOStorageConstants.SHARED_PREFERENCE_STORAGE_NAME";
    String SWID = "com.evtetec.id.android.localdata.sso.SSOStorageConstants.SWID";
    String REFRESH_TOKEN = "com.evtetec.id.android.localdata.sso.SSOStorageConstants.REFRESH_TOKEN";
    String LOGGED_OUT = "com.evtetec.id.android.localdata.sso.SSOStorageConstants.LOGGED_OUT";
}
