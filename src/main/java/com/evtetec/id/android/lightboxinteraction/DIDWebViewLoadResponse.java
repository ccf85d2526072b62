package com.evtetec.id.android.lightboxinteraction;

import java.util.Map;

/**
 * Packages up data that is returned from a WebView request, helping with further page processing.
 */
class DIDWebViewLoadResponse {

    /**
     * Headers are kept as received, so they can seed the If-None-Match and If-Modified-Since
     * headers of the next load.
     */
    private Map<String, String> responseHeaders;
    /**
     * Null when the response data was missing.
     */
    private String payload;
    /**
     * False when the server answered 304 Not Modified.
     */
    private boolean modified;

    /**
     * Constructor for the WebView loading request.
     * @param responseHeaders Response header from the loading of the page
     * @param payload String data that represents the HTML from the WebView load request
     * @param modified flag for whether the page has been modified since the last load
     */
    DIDWebViewLoadResponse (Map<String, String> responseHeaders, String payload, boolean modified) {
        this.responseHeaders = responseHeaders;
        this.payload = payload;
        this.modified = modified;
    }

    /**
     * Retrieves the response header from the loading of the page.
     * @return Map<String,String> for the header information from the web page load
     */
    Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    /**
     * Grabs the string data for the HTML from a WebView load request.
     * @return HTML data being shown in the WebView
     */
    String getPayload() {
        return payload;
    }

    /**
     * Determines if the page has been modified since the last load.
     * @return true if the page has been modified, false otherwise
     */
    boolean isModified() {
        return modified;
    }

}
