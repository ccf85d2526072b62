package com.evtetec.id.android.lightboxinteraction;

import android.os.Message;
import android.webkit.WebView;

import com.evtetec.id.android.DIDResponse;

/**
 * Handles up-calls from DIDLightBoxBridge when it receives events from the view.
 */
interface DIDWebViewBridgeOwner {

    /**
     * Show or hide the native UI loading spinner.
     * @param isLoading flag for whether loading is occurring
     */
    void showLoader(boolean isLoading);

    /**
     * Finish the DIDLightBox and return to the native app.
     * @param response for the event being handled
     */
    void onFinish(DIDResponse response);

    /**
     * Handle the response to a native UI event.
     * @param response for the event being handled
     */
    void onResponse(DIDResponse response);

    /**
     * Handle the end of loading a web page within the DIDLightBox; can activate the close button.
     */
    void onReady();

    /**
     * Changes the visibility of the close button on the native UI.
     * @param isVisible flag for whether the close button is visible or not
     * @param stopCloseEvent flag for if the close event has completed or not
     */
    void showClose(boolean isVisible, boolean stopCloseEvent);

    /**
     * Handles external login for provider and endpoint setting if needed.
     * @param identityProvider Identity provider (e.g. Facebook) for the external login
     * @param endPoint URL to use for the external login
     */
    void externalLogin(String identityProvider, String endPoint);

    /**
     * Callback to handle the action when a URL is requested from a WebView by the
     * window.open() call.
     *
     * @param view The view to create a new URL in
     * @param isDialog true if a dialog should be created with the given url
     * @param isUserGesture true if the user is responsible for this action
     * @param resultMsg message to be passed back with the result
     * @return true if the call was successful, false otherwise.
     */
    boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg);


    /**
     * Callback when the web page has been started being loaded.
     */
    void onPageStarted();

    /**
     * Updates the progress bar displayed in the UI.
     * @param newProgress int for the new progress of the page being loaded
     */
    void onProgressChanged(int newProgress);

    /**
     * Handles the web page closing its window.
     */
    void onCloseWindow();

}
