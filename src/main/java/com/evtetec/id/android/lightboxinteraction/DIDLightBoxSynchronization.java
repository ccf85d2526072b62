package com.evtetec.id.android.lightboxinteraction;

/**
 * Synchronization hooks during the login process.
 */
public interface DIDLightBoxSynchronization {

    /**
     * Called when we are about to display the next page of Disney ID LightBox.
     */
    void prepareToDisplayNextPage();

    /**
     * Called when we have successfully logged a user in from Disney ID LightBox and before
     * raising the control back to your native app.
     */
    void handleNativeSynchronization();

    /**
     * Called so you can handle any Social Login (FB, GOOG, etc) specific synchronization before
     * raising control back to your native app.
     */
    void handleSocialSynchronization();

}
