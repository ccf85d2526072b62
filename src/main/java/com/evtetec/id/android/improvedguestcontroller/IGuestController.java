package com.evtetec.id.android.improvedguestcontroller;

/**
 * Dispatches requests; cancelAll matches the tag set on each request.
 */
public interface IGuestController {

    /**
     * Handles a request.
     */
    void handleRequest(ImprovedGuestControllerRequest request);

    /**
     * Cancels all pending requests with the given tag.
     */
    void cancelAll(Object tag);

}
