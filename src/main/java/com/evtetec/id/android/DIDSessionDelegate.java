package com.evtetec.id.android;

/**
 * Receives the results of a DIDSession's requests. DIDSessionManager calls these on the main
 * thread, one per response code (see DIDWebUtils.getResultCodeStr).
 */
public interface DIDSessionDelegate {
    void onLogin();

    void onCreate();

    void onLogout();

    void onLowTrust();

    void onOptIn(String list);

    void onReauth();

    void onRefresh();

    void onUpdate(String json);

    void onForceTokenRefreshSuccess();

    void onForceTokenRefreshFailure(DIDException exception);

    void onRefreshGuestDataSuccess();

    void onRefreshGuestDataFailure(DIDException exception);

    void onClose();

    void onError(DIDException exception);
}
