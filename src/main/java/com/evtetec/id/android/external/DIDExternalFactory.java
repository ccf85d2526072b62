/*
 * Lazily created singleton that turns a provider namespace or request code into a provider object
 * by reflection. A namespace becomes a code through DIDExternalUtils.getRequestCode, the code
 * becomes a class name through getNameOfClass, and the class is loaded and built with its
 * no-argument constructor. Either step can fail and yield null: an unknown code is logged, while a
 * class that cannot be loaded or instantiated is not.
 */
package com.evtetec.id.android.external;

import android.util.Log;

import com.evtetec.id.android.DIDLogger;
import com.evtetec.id.android.constants.DIDRequestCode;

public final class DIDExternalFactory {
    private static final String FACEBOOK_EXTERNAL = "com.evtetec.id.android.facebook.DIDFacebookExternal";
    private static final String GOOGLE_PLUS_EXTERNAL = "com.evtetec.id.android.googleplus.DIDGooglePlusExternal";

    private static DIDExternalFactory instance = null;
    private static final String TAG = DIDExternalFactory.class.getSimpleName();

    private DIDExternalFactory() {

    }
    public static DIDExternalFactory instance() {
        if (instance == null) {
            instance = new DIDExternalFactory();
        }
        return instance;
    }

    /**
     * An unknown or null namespace maps to code 0, which has no class name, so the result is null.
     */
    public DIDExternal createExternal(String namespace) {
        return createExternal(DIDExternalUtils.getRequestCode(namespace));
    }

    public DIDExternal createExternal(int externalId) {
        DIDExternal external = null;
        String className = getNameOfClass(externalId);

        if (className == null) {
            Log.e(DIDLogger.tag(TAG), "External ID not supported [External ID: " + externalId + "]");
        } else {
            try {
                Class<?> myExternal = Class.forName(className);
                external = (DIDExternal) myExternal.newInstance();
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
                external = null;
            }
        }
        return external;
    }

    private static String getNameOfClass(int externalId) {
        String className = null;
        switch (externalId) {
            case DIDRequestCode.REQUEST_FACEBOOK_LOGIN:
                className = FACEBOOK_EXTERNAL;
                break;
            case DIDRequestCode.REQUEST_GOOGLE_LOGIN:
                className = GOOGLE_PLUS_EXTERNAL;
                break;
        }
        return className;
    }

    /**
     * Accepts exactly the codes that getNameOfClass maps, so the two must be changed together.
     */
    public static boolean isExternal(int externalId) {
        return externalId == DIDRequestCode.REQUEST_FACEBOOK_LOGIN
                || externalId == DIDRequestCode.REQUEST_GOOGLE_LOGIN;
    }
}
