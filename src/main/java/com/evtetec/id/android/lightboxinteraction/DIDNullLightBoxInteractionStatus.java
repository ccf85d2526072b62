package com.evtetec.id.android.lightboxinteraction;

/**
 * Returns information of when web page interactions occur.  This is a null implementation of
 * DIDLightBoxInteractionStatus.
 */
class DIDNullLightBoxInteractionStatus implements DIDLightBoxInteractionStatus {

    /**
     * Determines if a page is being transitioned into. Always returns false since this class
     * represents a null implementation of DIDLightBoxInteractionStatus
     * @return true if a page is being transitioned into, false otherwise
     */
    @Override
    public boolean isLoadingPage() {
        // A constant false means callers never see a page transition in progress through this
        // status.
        return false;
    }

}
