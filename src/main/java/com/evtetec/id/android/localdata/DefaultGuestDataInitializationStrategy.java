/*
 * Restores the guest singleton from the storage strategy's saved guest JSON, which may be null; a
 * GuestException is logged at debug level and otherwise ignored.
 */
package com.evtetec.id.android.localdata;

import android.util.Log;

import com.evtetec.id.android.DIDGuest;

class DefaultGuestDataInitializationStrategy implements DIDGuestDataInitializationStrategy {
    @Override
    public void loadGuest(DIDGuestDataStorageStrategy guestDataStorageStrategy) {
        try {
            DIDGuest.getInstance().update(guestDataStorageStrategy.getGuestData());
        } catch (DIDGuest.GuestException e) {
            Log.d(TAG, "Could not initialize DIDGuest singleton with shared preferences data.");
        }
    }
}
