package com.evtetec.id.android;

/**
 * Told by ImprovedDIDSessionManager how each token refresh ended.
 */
public interface DIDSessionManagerDelegate {
    /**
     * @param additionalAction non-null when the guest controller answered with an error that
     *                         still carried guest data
     */
    void onTokenRefreshSuccess(AdditionalAction additionalAction);

    void onTokenRefreshFailure(DIDSessionManagerFailure failure);
}
