/*
 * Regions chosen from the device locale; unmatched locales become US.
 */
package com.evtetec.fun;

public enum Country {
    US,AU,NZ
}
