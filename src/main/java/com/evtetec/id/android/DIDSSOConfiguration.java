/*
 * Single sign-on setting: either disabled or enabled for the client.
 */
package com.evtetec.id.android;

public enum DIDSSOConfiguration {
    DISABLED,
    ENABLED_FOR_CLIENT;
}
