package com.evtetec.id.android;

/**
 * Called with the result of a guest controller request that succeeded.
 */
public interface RequestSuccess<T> {
    void success(T result);
}
