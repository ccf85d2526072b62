package com.evtetec.id.android.constants;

/**
 * Implemented by DIDGuest, which reads the fields of a guest object by their literal names.
 */
public interface DIDGuestConst {
}
