/*
 * Stand-in for com.disneymobile.mocha.support.StringUtil (not served): the one string check the
 * app calls.
 */
package com.disneymobile.mocha.support;

public class StringUtil {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
