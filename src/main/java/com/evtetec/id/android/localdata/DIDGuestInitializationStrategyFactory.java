/*
 * Hands out a new default guest initialization strategy on every call.
 */
package com.evtetec.id.android.localdata;

public class DIDGuestInitializationStrategyFactory {
    public static DIDGuestDataInitializationStrategy getInitializationStrategy() {
        return new DefaultGuestDataInitializationStrategy();
    }
}
