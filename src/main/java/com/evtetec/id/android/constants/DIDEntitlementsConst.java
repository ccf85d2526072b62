package com.evtetec.id.android.constants;

/**
 * Implemented by DIDEntitlements.DIDEntitlement, which reads the fields of one entry in a guest's
 * "entitlements" array by their literal names.
 */
public interface DIDEntitlementsConst {
}
