/*
 * Implements each of the ten DIDWebViewBridgeOwner callbacks with an empty body, so any page,
 * progress, response or UI event sent to it is dropped.
 */
package com.evtetec.id.android.lightboxinteraction;

import android.os.Message;
import android.webkit.WebView;

import com.evtetec.id.android.DIDResponse;

/**
 * Handles up-calls from DIDLightBoxBridge when it receives events from the view. This is a null
 * implementation of DIDWebViewBridgeOwner.
 */
class DIDNullWebViewBridgeOwner implements DIDWebViewBridgeOwner {

    @Override
    public void onProgressChanged(int newProgress) {}

    @Override
    public void onReady() {}

    @Override
    public void onPageStarted() {}

    @Override
    public void onCloseWindow() {}

    /**
     * Returns false, reporting that no window was created, though DIDWebChromeClient ignores this
     * value and still reports the request as handled.
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog,
                                  boolean isUserGesture, Message resultMsg) { return false; }

    @Override
    public void onResponse(DIDResponse response) {}

    @Override
    public void onFinish(DIDResponse response) {}

    /**
     * Loader and close-button requests change no native UI here.
     */
    @Override
    public void showLoader(boolean show) {}

    @Override
    public void showClose(boolean showCloseButton, boolean stopCloseEvent) {}

    @Override
    public void externalLogin(String identityProvider, String endPoint) {}

}
