/*
 * Always returns a new preferences-backed storage strategy for the context; the SSO configuration
 * argument is not consulted.
 */
package com.evtetec.id.android.localdata;

import android.content.Context;

import com.evtetec.id.android.DIDSSOConfiguration;

public class DIDGuestDataStorageStrategyFactory {
    public static DIDGuestDataStorageStrategy getGuestDataStorageStrategy(Context context, DIDSSOConfiguration ssoConfiguration) {
        return new DefaultGuestDataStorageStrategy(context);
    }
}
