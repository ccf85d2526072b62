package com.evtetec.id.android.constants;

/**
 * Implemented by DIDDisplayName, which reads the fields of a guest's "displayName" object by
 * their literal names.
 */
public interface DIDDisplayNameConst {
}
