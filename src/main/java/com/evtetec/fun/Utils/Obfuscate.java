package com.evtetec.fun.Utils;

/*
 * Stand-in: this decodes NOTHING. Decode hands its input back unchanged. The encoded resources it
 * is given (KOCHAVA_APP_ID, COMSCORE_PUBLISHER_SECRET, cellophaneHash, gaeHash, DMO_KEY,
 * DMO_SECRET) hold placeholder values, so what comes back is that placeholder, never a key.
 */
public class Obfuscate {

    public static String Decode(String encoded, String key) {
        return encoded;
    }
}
