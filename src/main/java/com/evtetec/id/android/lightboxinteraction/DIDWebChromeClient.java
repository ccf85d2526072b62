package com.evtetec.id.android.lightboxinteraction;

import android.os.Message;
import android.support.annotation.NonNull;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Interface for handles interaction with the browser window.
 * A Web Chrome Client is used to enable JavaScript dialog, favicons, titles, and the progress display.
 */
final class DIDWebChromeClient extends WebChromeClient {

    private static final String TAG = DIDWebChromeClient.class.getSimpleName();

    /**
     * Must be non-null; progress, close and window events are forwarded to it without a check.
     */
    private DIDWebViewBridgeOwner callback;

    /**
     * Constructor for the DIDWebChromeClient.
     * @param webViewBridgeOwner the cross platform javascript interface
     */
    DIDWebChromeClient(DIDWebViewBridgeOwner webViewBridgeOwner) {
        callback = webViewBridgeOwner;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // JavaScript alerts are suppressed.
        result.confirm();
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // WebView reports progress from 0 to 100.
        callback.onProgressChanged(newProgress);
    }

    @Override
    public boolean onConsoleMessage(@NonNull ConsoleMessage cm) {
        // Web console messages are suppressed.
        return true;
    }

    @Override
    public void onCloseWindow(WebView window) {
        // Raised when the page calls window.close().
        callback.onCloseWindow();
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Window creation is handed to the callback; the request is always reported as handled.
        callback.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        return true;
    }

}
