/*
 * Contract for filling the shared guest state from a storage strategy's saved guest data.
 */
package com.evtetec.id.android.localdata;

public interface DIDGuestDataInitializationStrategy {
    final String TAG = DIDGuestDataInitializationStrategy.class.getSimpleName();

    void loadGuest(DIDGuestDataStorageStrategy guestDataStorageStrategy);
}
