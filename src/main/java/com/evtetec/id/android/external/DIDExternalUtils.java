/*
 * Maps provider namespaces to request codes and reports which providers this device can use.
 * getSupportedExternals asks the factory for the Google provider and then the Facebook one, gives
 * each the context, and keeps the namespace of each that reports itself available;
 * getSupportedExternalsQuery turns that list into a single query parameter.
 */
package com.evtetec.id.android.external;

import android.content.Context;
import android.text.TextUtils;

import com.evtetec.id.android.constants.DIDRequestCode;

import java.util.ArrayList;
import java.util.List;

public class DIDExternalUtils {
    static final String FACEBOOK_NAMESPACE = "AM-FACEBOOK";
    static final String GOOGLE_PLUS_NAMESPACE = "AM-GOOGLE";

    public static final String EXTERNAL_LOGIN_SUPPORTED_PARAM = "socialLoginSupported";

    public static List<String> getSupportedExternals(Context context) {
        List<String> supportedExternalsList = new ArrayList<>();
        DIDExternal mDIDExternal;

        // Check Google
        mDIDExternal = DIDExternalFactory.instance().createExternal(DIDRequestCode.REQUEST_GOOGLE_LOGIN);

        if (mDIDExternal != null) {
            mDIDExternal.setContext(context);
            if (mDIDExternal.isAvailable()) {
                supportedExternalsList.add(mDIDExternal.getNamespace());
            }
        }

        // Check Facebook
        mDIDExternal = DIDExternalFactory.instance().createExternal(DIDRequestCode.REQUEST_FACEBOOK_LOGIN);

        if (mDIDExternal != null) {
            mDIDExternal.setContext(context);
            if (mDIDExternal.isAvailable()) {
                supportedExternalsList.add(mDIDExternal.getNamespace());
            }
        }

        // An empty result is returned as null rather than an empty list, so callers must test for
        // null.
        if (supportedExternalsList.size() <= 0) {
            supportedExternalsList = null;
        }

        return supportedExternalsList;
    }

    public static String getSupportedExternalsQuery(Context context) {
        List<String> supportedExternals = getSupportedExternals(context);
        String query;
        if (supportedExternals != null) {
            // Namespaces are joined with commas in the order they were found, Google before
            // Facebook, for example socialLoginSupported=G,F when both are available.
            query = EXTERNAL_LOGIN_SUPPORTED_PARAM + "=" + TextUtils.join(",", supportedExternals);
        } else {
            // With no provider the parameter is still sent, with an empty value.
            query = EXTERNAL_LOGIN_SUPPORTED_PARAM + "=";
        }
        return query;
    }

    /**
     * Matching ignores case, so am-google gives the Google code; null or any other name gives 0.
     */
    public static int getRequestCode(String externalNamespace) {
        int requestCode = 0;
        if (externalNamespace != null) {
            if (externalNamespace.equalsIgnoreCase(getGooglePlusNamespace())) {
                requestCode = DIDRequestCode.REQUEST_GOOGLE_LOGIN;
            } else if (externalNamespace.equalsIgnoreCase(getFacebookNamespace())) {
                requestCode = DIDRequestCode.REQUEST_FACEBOOK_LOGIN;
            }
        }
        return requestCode;
    }

    public static String getGooglePlusNamespace() {
        return GOOGLE_PLUS_NAMESPACE;
    }

    public static String getFacebookNamespace() {
        return FACEBOOK_NAMESPACE;
    }
}
