package com.evtetec.id.android.lightboxinteraction;

/**
 * Additional information of when web page interactions occur.
 */
public interface DIDLightBoxInteractionStatus {

    /**
     * Determine if a page is being transitioned into.
     * @return true if a page is being transitioned into, false otherwise
     */
    boolean isLoadingPage();

}
