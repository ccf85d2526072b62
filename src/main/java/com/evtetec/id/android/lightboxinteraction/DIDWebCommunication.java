package com.evtetec.id.android.lightboxinteraction;

/**
 * Provides a means of interacting with DIDWebView.
 */
interface DIDWebCommunication {

    /**
     * Runs JavaScript in the current web page.
     * @param data JavaScript code to run
     */
    void loadJS(String data);

}
