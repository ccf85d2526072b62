/*
 * Callbacks for an external login: its data, a cancellation, or an error.
 */
package com.evtetec.id.android.external;

import com.evtetec.id.android.DIDException;

public interface DIDExternalInterface {
    void onExternalData(DIDExternalData externalData);

    void onCancel();

    void onError(DIDException didException);
}
