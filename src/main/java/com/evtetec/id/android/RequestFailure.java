package com.evtetec.id.android;

/**
 * Called when a guest controller request failed.
 */
public interface RequestFailure {
    void failure(DIDSessionManagerFailure failure);
}
