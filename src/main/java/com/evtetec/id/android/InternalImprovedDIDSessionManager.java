package com.evtetec.id.android;

import android.content.Context;

/**
 * The SDK-internal side of ImprovedDIDSessionManager that the LightBox uses once a page has logged
 * the guest in: finishing the login, and running the action the session left for that moment.
 */
public class InternalImprovedDIDSessionManager {
    private static final InternalImprovedDIDSessionManager INSTANCE = new InternalImprovedDIDSessionManager();

    private ImprovedDIDSessionManager sessionManager;
    private Runnable oneShotLoginSuccessAction;

    private InternalImprovedDIDSessionManager() {
    }

    public static InternalImprovedDIDSessionManager sharedInstance(Context context) {
        INSTANCE.sessionManager = ImprovedDIDSessionManager.sharedInstance(context);
        return INSTANCE;
    }

    /**
     * Stores the authenticator of the guest now held by DIDGuest, starts its token refresh cycle
     * and reloads the localization for it.
     */
    public void finalizeLogin() {
        sessionManager.finalizeLogin();
    }

    /**
     * The action runs at the next login success only; null clears it.
     */
    public synchronized void setOneShotLoginSuccessAction(Runnable action) {
        oneShotLoginSuccessAction = action;
    }

    public void fireOneShotLoginSuccessAction() {
        Runnable action;
        synchronized (this) {
            action = oneShotLoginSuccessAction;
            oneShotLoginSuccessAction = null;
        }
        if (action != null) {
            action.run();
        }
    }
}
