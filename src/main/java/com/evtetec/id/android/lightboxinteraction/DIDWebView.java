package com.evtetec.id.android.lightboxinteraction;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evtetec.id.android.DIDLogger;
import com.evtetec.id.android.DIDSessionConfig;
import com.evtetec.id.android.DIDWebUtils;

import java.util.EmptyStackException;
import java.util.Stack;

/**
 * Drawable web view which houses the Disney ID LightBox web pages. It features a back button
 * that navigates across the pages, and a coordination layer for page loading events.
 */
class DIDWebView implements DIDWebCommunication {

    /**
     * Page load events from the WebViewClient are passed through here; isLoading is already
     * updated before each call.
     */
    interface Coordination {
        void onPageStarted(String url);
        void onPageFinished(String url);
        void onReceivedError(int errorCode);
    }

    private final String TAG = DIDWebView.class.getSimpleName();

    private final Handler pageLoadingHandler = new Handler(Looper.getMainLooper());
    /**
     * Back navigation history is kept here rather than in the WebView; the top entry is the
     * current page.
     */
    private final Stack<String> storedUrls = new Stack<>();
    private WebView webView;
    private Coordination coordination;
    private boolean isLoading = false;

    /**
     * Constructor for the DIDWebView, which creates the WebView that will be used by the
     * web pages and keeps a Coordination interface to provide a communication route.
     * @param context Activity context that is used to configure the WebView
     * @param coordination Coordination for the WebView client events
     */
    @SuppressLint({"NewApi", "AddJavascriptInterface"})
    DIDWebView(Context context, Coordination coordination) {
        this.coordination = coordination;
        webView = new WebView(context) {
            @Override
            public void goBack() {
                // Requiring two entries leaves one on the stack after the pop, so peek() has a URL
                // to load.
                if (canGoBack()) {
                    try {
                        storedUrls.pop();  // Remove current url
                        // The previous URL stays on top, so a later attemptUrlStore() with it does
                        // not push a duplicate.
                        loadURL(storedUrls.peek());  // Get next url to load as current
                    } catch (EmptyStackException e) {
                        // Do nothing
                    }
                }
            }

            @Override
            public boolean canGoBack() {
                // With a single stored URL there is no previous page, so back navigation is
                // refused.
                return storedUrls.size() > 1;
            }
        };

        // Set before any load so page events and external URL handling apply from the first page.
        webView.setWebViewClient(createWebViewClient(context));
        webView.setVerticalScrollBarEnabled(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            /* SDK < 21 workaround: Don't use default HW acceleration layers */
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        setWebViewSettings(context);
    }

    /**
     * Configures the WebView settings that will be used.
     * @param context Activity context that is used to configure the WebView
     */
    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    private void setWebViewSettings(Context context) {
        Log.i("PRELOAD_INFO", "setWebViewSettings() called");
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setAllowFileAccess(true);
        ws.setDomStorageEnabled(true);
        ws.setDatabaseEnabled(true);
        ws.setAppCacheEnabled(true);
        ws.setAppCachePath(DIDWebCacheManager.getCacheBaseDir(context));
        // The app cache size limit is applied only below API 18.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ws.setAppCacheMaxSize(DIDWebCacheManager.CACHE_MAX_SIZE);
        }
        // The database path is set explicitly only below API 19, under the app's data directory.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            ws.setDatabasePath(context.getApplicationContext().getFilesDir().getParentFile().getPath() + "/databases/");
        }
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Multiple window support plus automatic window opening routes window.open() to
        // onCreateWindow() of the chrome client.
        ws.setSupportMultipleWindows(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true); // Required to handle window.open
        ws.setBuiltInZoomControls(false);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Disable saving passwords on WebView
            ws.setSavePassword(false);
        }

        ws.setSaveFormData(false);

        // Remote debugging of page content is turned on only in debug configuration and from API
        // 19, where this static call exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DIDSessionConfig.getDebug()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    /**
     * Injects a Java object into the low-level JavaScript scripting engine of the WebView client.
     * @param jsInterface DIDLightBoxBridge interface object to be injected
     * @param interfaceName JavaScript interface name defined in DIDLightBoxBridge
     */
    void addJavascriptInterface(DIDLightBoxBridge jsInterface, String interfaceName) {
        webView.addJavascriptInterface(jsInterface, interfaceName);
    }

    /**
     * Creates a WebView client that handles the loading and external navigation for the web pages
     * that are being shown through Disney ID LightBox.
     * @param context Activity context that will be displaying the Disney ID LightBox pages
     * @return WebViewClient to be used for the two-way communication of the Disney ID LightBox
     * web pages
     */
    private WebViewClient createWebViewClient(final Context context) {
        return new WebViewClient() {

            private static final String TAG = "WebViewClient";

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(DIDLogger.tag(TAG), "shouldOverrideUrlLoading() " + url);
                // Returning true stops the WebView from loading the URL itself; false lets it
                // navigate in place.
                return DIDWebUtils.externalTargetUrl(context, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap facIcon) {
                // Set true here and cleared on finish or error; isLoading() reports this flag.
                isLoading = true;
                coordination.onPageStarted(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(DIDLogger.tag(TAG), "onPageFinished() " + url);
                isLoading = false;
                coordination.onPageFinished(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.d(DIDLogger.tag(TAG), "onReceivedError(): "
                        + description + " failingUrl: " + failingUrl);
                // Clearing the flag here keeps isLoading from staying true after a failed load.
                isLoading = false;
                coordination.onReceivedError(errorCode);
            }

        };
    }

    /**
     * Sets the callback for the DIDWebViewBridgeOwner transfer as well as creating a new
     * DIDWebChromeClient which will display loading information (e.g. title, favicon, etc.) to the
     * native UI.
     * @param callback DIDWebViewBridgeOwner that receives the browser window events
     */
    void updateCallback(DIDWebViewBridgeOwner callback) {
        // Each call replaces the chrome client, so only the latest callback receives progress and
        // window events.
        webView.setWebChromeClient(new DIDWebChromeClient(callback));
    }

    /**
     * Adds the web pages URL to the stored URLS list if it isn't already the current page.
     * @param url String for the URL of the web page
     */
    void attemptUrlStore(String url) {
        // Only consecutive repeats are skipped; the same URL can still appear at several depths of
        // the stack.
        if (storedUrls.isEmpty() || !url.equals(storedUrls.peek())) {
            storedUrls.push(url);
        }
    }

    /**
     * Loads native JavaScript functionality into the current web page that the WebView is loading.
     * @param js String for the JavaScript that will be run
     */
    @Override
    public void loadJS(final String js) {
        // The javascript: scheme makes loadUrl() run the script in the current page instead of
        // navigating.
        String data = "javascript:" + js;
        Log.d(DIDLogger.tag(TAG), "loadJS(): " + data);
        load(data);
    }

    /**
     * Reuses the page already loaded in this web view by syncing it through JavaScript.
     */
    void reuseExistingPage() {
        loadJS("didNativeToWeb.sync().then(function() { didWebToNative.bridgeReady(); });");
    }

    /**
     * Loads this new page into the web view using a base url and the existing page data as HTML.
     * @param baseURL the previous base URL, which will link the proper assets (JS, images, etc)
     * @param existingPage page that we're reusing that is housed in its raw HTML form
     */
    void loadPageFromExistingData(final String baseURL, final String existingPage) {
        pageLoadingHandler.post(new Runnable() {
            @Override
            public void run() {
                // The base URL lets relative links in the stored HTML resolve to their original
                // assets.
                webView.loadDataWithBaseURL(baseURL, existingPage, "text/html", "UTF-8", null);
            }
        });
    }

    private void loadURL(final String url) {
        Log.d(DIDLogger.tag(TAG), "loadURL(): " + url);
        load(url);
    }

    private void load(final String data) {
        // Posting to the main looper keeps loadUrl() on the UI thread, so load() may be called
        // from any thread; loads run in posting order.
        pageLoadingHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(data);
            }
        });
    }

    void stopLoading() {
        webView.stopLoading();
    }

    WebView getWebView() {
        return webView;
    }

    boolean isLoading() {
        return isLoading;
    }

    /**
     * Frees up resources that are attached to the WebView before the WebView page destruction.
     * @param jsInterfaceName String for the name of the native JavaScript interface that needs
     *                        to be removed
     */
    void cleanUp(String jsInterfaceName) {
        // destroy() must come last, as the WebView cannot be used after it. The interface name
        // must match the one passed to addJavascriptInterface().
        webView.stopLoading();
        webView.removeJavascriptInterface(jsInterfaceName);
        webView.removeAllViews();
        webView.destroy();
    }
}
