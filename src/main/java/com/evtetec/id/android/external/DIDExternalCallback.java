package com.evtetec.id.android.external;

import com.evtetec.id.android.DIDException;

/**
 * Empty implementation of DIDExternalInterface.
 * A calling class can extend DIDExternalCallback and override only the callbacks it needs.
 */
public class DIDExternalCallback implements DIDExternalInterface {

    @Override
    public void onExternalData(DIDExternalData externalData) {
        // Do nothing
    }

    @Override
    public void onCancel() {
        // Do nothing
    }

    @Override
    public void onError(DIDException error) {
        // Do nothing
    }
}
