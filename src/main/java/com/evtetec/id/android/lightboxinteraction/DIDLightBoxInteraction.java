/*
 * Drives a web view that hosts the LightBox page and relays calls between it, a JavaScript bridge
 * and a native owner callback. The constructor exposes the bridge to the page as "didWebToNative"
 * and builds a Volley queue. triggerWebViewLoad and onResume fetch the page with the headers
 * stored from the previous fetch: a modified reply is loaded, and an unmodified one reuses the
 * current page. Once a page is up, handleRequest maps the pending request code to a LightBox page,
 * and bridge callbacks turn outcomes into DIDResponse objects for the owner. The madeRequest flag
 * is set after a page is shown and cleared on staleness, sync, logout, cancel, external login or
 * next-page preparation, so a request is not shown twice.
 */
package com.evtetec.id.android.lightboxinteraction;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import com.evtetec.id.android.DIDException;
import com.evtetec.id.android.DIDLogger;
import com.evtetec.id.android.DIDRequest;
import com.evtetec.id.android.DIDResponse;
import com.evtetec.id.android.DIDSessionConfig;
import com.evtetec.id.android.DIDSessionManager;
import com.evtetec.id.android.DIDStateManager;
import com.evtetec.id.android.DIDWebUtils;
import com.evtetec.id.android.InternalImprovedDIDSessionManager;
import com.evtetec.id.android.external.DIDExternalUtils;
import com.evtetec.id.android.gintonic.annotation.DIDTrace;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.evtetec.id.android.volley.DIDNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DIDLightBoxInteraction implements DIDLightBoxInteractionStatus, DIDLightBoxSynchronization, DIDLightBoxBridge.Coordination, DIDWebView.Coordination {

    /**
     * Name under which the bridge object is visible to the page's JavaScript; cleanUp passes the
     * same name so the web view can remove that interface.
     */
    public static final String DID_WEB_TO_NATIVE = "didWebToNative";
    public static final String DID_NATIVE_TO_WEB = "didNativeToWeb";
    /**
     * Volley tag for page fetches, so a new fetch or cleanUp can cancel any fetch still in flight.
     */
    private static final String VOLLEY_WEB_VIEW_TAG = "WEB_VIEW";
    private static final String TAG = DIDLightBoxInteraction.class.getSimpleName();
    /**
     * 15 minutes, or 900000 ms; once this much time has passed since the last load, a reload query
     * is made even if the bridge is ready.
     */
    private static final long LIGHTBOX_RELOAD_TIME_THRESHOLD = TimeUnit.MINUTES.toMillis(15);

    private DIDContextMonitor contextMonitor;

    private RequestQueue webViewLoadRequests;
    private DIDLightBoxBridge bridgeToLightBox;
    private DIDWebView webView;

    /**
     * Epoch millis of the last fetch reply or page load; stays null until the first successful
     * fetch, which makes isLightBoxReloadQueryRequired return true.
     */
    private Long dateWebViewLastLoaded;
    /**
     * Starts as a do-nothing owner so callbacks arriving before setBridgeOwner need no null
     * checks.
     */
    private DIDWebViewBridgeOwner mCallback = new DIDNullWebViewBridgeOwner();

    /**
     * Response headers from the last successful fetch, sent with the next one; the reply handler
     * then tells a modified page from an unmodified one.
     */
    private Map<String, String> existingHeaders = new HashMap<>();
    private DIDRequest mRequest;
    private DIDResponse mResponse;

    /**
     * True once a page for the current request has been shown; volatile so a write on one thread
     * is seen by reads on another.
     */
    private volatile boolean madeRequest = false;


    /**
     * The bridge gets the web view as its channel before being registered on it, and every queued
     * request URL passes through DIDNetwork::toServer as the HurlStack URL rewriter.
     */
    DIDLightBoxInteraction(Context context) {
        contextMonitor = new DIDContextMonitor(context);
        DIDWebCacheManager.setCache(context.getApplicationContext());

        bridgeToLightBox = new DIDLightBoxBridge(contextMonitor.getCurrentContext(), this);
        webView = new DIDWebView(contextMonitor.getCurrentContext(), this);
        bridgeToLightBox.setWebCommunication(webView);
        //noinspection AndroidJavascriptInterface
        webView.addJavascriptInterface(bridgeToLightBox, DID_WEB_TO_NATIVE);
        webViewLoadRequests = Volley.newRequestQueue(contextMonitor.getCurrentContext(), new HurlStack(DIDNetwork::toServer));
    }

    /**
     * Does nothing when offline. Otherwise it fetches only if a reload is needed, and blocks
     * context switches first; bridgeReady or the fetch error listener releases them.
     */
    void triggerWebViewLoad() {
        Log.d(DIDLogger.tag(TAG), "triggerWebViewLoad() called");
        boolean connected = DIDWebUtils.isConnected(contextMonitor.getCurrentContext());
        if (!connected) {
            Log.i(DIDLogger.tag(TAG), "We didn't have an internet connection when we created DIDLightBoxInteraction, so we shouldn't try to load LightBox.");
            return;
        }

        if (isLightBoxReloadQueryRequired()) {
            Log.i(DIDLogger.tag(TAG), "The page might be out of date, we need to request information from LightBox");
            contextMonitor.preventContextSwitch();
            requestLightBoxPageData();
        }
    }

    void updateContext(Context context) {
        Log.d(DIDLogger.tag(TAG), "context was updated");
        contextMonitor.updateContext(context);
    }

    @Override
    public void onPageStarted(String url) {
        Log.d(DIDLogger.tag(TAG), "onPageStarted() " + url);
        mCallback.onPageStarted();
    }

    @Override
    public void onPageFinished(String url) {
        Log.d(DIDLogger.tag(TAG), "onPageFinished() " + url);
        // The URL is stored only when the bridge is already ready, but the bridge is injected
        // again after every finished page so a fresh page can connect.
        if (isLightBoxBridgeReady()) {
            webView.attemptUrlStore(url);
        }
        bridgeToLightBox.bridgeInject();
    }

    /**
     * Used both for web view errors and, with -1, for failed page fetches; the owner gets
     * onResponse and then onFinish with the same response.
     */
    @Override
    public void onReceivedError(int errorCode) {
        mResponse = new DIDResponse(errorCode, mRequest, new DIDException(errorCode));
        mCallback.onResponse(mResponse);
        mCallback.onFinish(mResponse);
    }

    /**
     * The web view receives the same owner, so both objects report to one callback.
     */
    void setBridgeOwner(DIDWebViewBridgeOwner callback) {
        mCallback = callback;
        webView.updateCallback(mCallback);
    }

    /**
     * The request is stored first so any later handling sees it. After that the method does
     * nothing while a page loads, fetches when the bridge is down or data is stale, and shows the
     * request only if no page has been shown yet.
     */
    void onResume(DIDRequest pendingRequest) {
        mRequest = pendingRequest;

        if (isWebViewLoading()) {
            Log.i(DIDLogger.tag(TAG), "web view is loading, so we can't handle requests and we shouldn't attempt to load LB again");
        } else if (!isLightBoxBridgeReady() || isLightBoxReloadQueryRequired()) {
            Log.i(DIDLogger.tag(TAG), "Bad bridge connection or stale data, need to reload LB");
            requestLightBoxPageData();
        } else if (!hasMadeRequest()) {
            handleRequest();
        }
    }

    boolean isWebViewLoading() {
        return webView.isLoading();
    }

    public boolean isLightBoxBridgeReady() {
        boolean rc = bridgeToLightBox.isReady();
        Log.d(TAG, String.format("isLightBoxBridgeReady: %s", rc ? "YES" : "NO"));

        return rc;
    }

    /**
     * Returns true when nothing was ever loaded, or when 15 minutes or more have passed, in which
     * case it also clears madeRequest. Otherwise it returns true only if nothing is loading and
     * the bridge is not ready. Example: 10 minutes since the last load with the bridge ready gives
     * false; 16 minutes gives true.
     */
    private boolean isLightBoxReloadQueryRequired() {
        if (dateWebViewLastLoaded != null) {
            if (getTimeElapsedSinceLastWebViewLoad() >= LIGHTBOX_RELOAD_TIME_THRESHOLD) {
                Log.d(TAG, "isLightBoxReloadQueryRequired() detected LB reload required.");
                this.madeRequest = false;
            } else {
                return !isWebViewLoading() && !bridgeToLightBox.isReady();
            }
        }

        return true;
    }

    /**
     * Called only after the null check above, because unboxing a null dateWebViewLastLoaded would
     * throw.
     */
    private long getTimeElapsedSinceLastWebViewLoad() {
        long timeElapsed = System.currentTimeMillis() - dateWebViewLastLoaded;
        Log.i(DIDLogger.tag(TAG), "Time since last web view load: " + timeElapsed / 1000 + " seconds");
        return timeElapsed;
    }

    private void requestLightBoxPageData() {
        // Any earlier fetch is cancelled so only the newest reply updates headers and page.
        webViewLoadRequests.cancelAll(VOLLEY_WEB_VIEW_TAG);
        DIDWebViewLoadRequest webViewLoadRequest = new DIDWebViewLoadRequest(getLightBoxUrl(), existingHeaders, new Response.Listener<DIDWebViewLoadResponse>() {
            @Override
            public void onResponse(DIDWebViewLoadResponse response) {
                // The timestamp is set on both branches, so the 15-minute window restarts even
                // when the page is reused.
                dateWebViewLastLoaded = System.currentTimeMillis();
                existingHeaders = response.getResponseHeaders();
                if (response.isModified()) {
                    Log.i(DIDLogger.tag(TAG), "The response was modified, need to reload page");
                    loadLightBoxPage(response.getPayload());
                } else {
                    Log.i(DIDLogger.tag(TAG), "A 304 was returned, we can safely reuse the existing page.");
                    webView.reuseExistingPage();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "The request did not complete successfully.", error);
                contextMonitor.allowContextSwitch();
                // The owner hears of the failure as it does of a page error (-1, ERROR_UNKNOWN).
                onReceivedError(-1);
            }
        });
        webViewLoadRequest.setTag(VOLLEY_WEB_VIEW_TAG);
        webViewLoadRequests.add(webViewLoadRequest);
    }

    /**
     * Any current load is stopped and the bridge connection reset before new content goes in;
     * onPageFinished then injects the bridge into the new page.
     */
    private void loadLightBoxPage(String pageData) {
        webView.stopLoading(); // Stop the current load
        bridgeToLightBox.resetBridge(); // Reset the connection with the JS bridge
        dateWebViewLastLoaded = System.currentTimeMillis();
        webView.loadPageFromExistingData(getLightBoxUrl(), pageData);
    }

    /**
     * Joins the base URL, the supported-externals query and the current state parameter with "&",
     * so the base is expected to already carry a query string; for example "base?x=1" becomes
     * "base?x=1&" + externals + "&" + state.
     */
    private String getLightBoxUrl() {
        Log.i(DIDLogger.tag(TAG), "getLightBoxUrl() called");

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(DIDSessionConfig.getLBBaseUrl());
        urlBuilder.append("&");
        urlBuilder.append(DIDExternalUtils.getSupportedExternalsQuery(contextMonitor.getCurrentContext()));
        urlBuilder.append("&");
        urlBuilder.append(DIDStateManager.getInstance(contextMonitor.getCurrentContext()).getCurrentStateQueryParam());

        return urlBuilder.toString();
    }

    @DIDTrace
    void handleRequest() {
        Log.i(DIDLogger.tag(TAG), "handleRequest() : " + mRequest.toString());
        switch (mRequest.getRequestCode()) {
            case 256:
                bridgeToLightBox.showPage(DIDLightBoxPageName.LOGIN, mRequest.getRequestData());
                break;
            case 257:
                bridgeToLightBox.showPage(DIDLightBoxPageName.REAUTH, mRequest.getRequestData());
                break;
            case 258:
                bridgeToLightBox.showPage(DIDLightBoxPageName.UPDATE_PROFILE, mRequest.getRequestData());
                break;
            case 259:
                bridgeToLightBox.showPage(DIDLightBoxPageName.CREATE_PROFILE, mRequest.getRequestData());
                break;
            case 260:
                bridgeToLightBox.showPage(DIDLightBoxPageName.FORGOT_USERNAME);
                break;
            case 261:
                bridgeToLightBox.showPage(DIDLightBoxPageName.FORGOT_PASSWORD);
                break;
            case 262:
                bridgeToLightBox.showPage(DIDLightBoxPageName.UPDATE_DISPLAYNAME, mRequest.getRequestData());
                break;
            case 263:
                bridgeToLightBox.showPage(DIDLightBoxPageName.NEWSLETTERS, mRequest.getRequestData());
                break;
            case 264:
                bridgeToLightBox.showPage(DIDLightBoxPageName.SOCIAL_REGISTRATION, mRequest.getRequestData());
                break;
            case 265:
                bridgeToLightBox.showPage(DIDLightBoxPageName.REQUEST_ACTIVITY, mRequest.getRequestData());
                break;
            case 516:
                bridgeToLightBox.showPage(DIDLightBoxPageName.PPU, mRequest.getRequestData());
                break;
            case 768:
            case 769:
                bridgeToLightBox.showPage(DIDLightBoxPageName.SOCIAL_LOGIN_EXCEPTION_HANDLER, mRequest.getRequestData());
                break;
            default:
                Log.e(DIDLogger.tag(TAG), "Invalid request");
                break;
        }

        // While the bridge handles a social interaction the flag stays false, so later checks
        // still treat the request as pending.
        if (!bridgeToLightBox.isHandlingSocialInteraction()) {
            this.madeRequest = true;
            Log.e(TAG, "******** Request ACTIVE");
        }
    }

    /**
     * Releases the context lock taken before the fetch and tells the owner the page is ready; the
     * ready page is prepared only when no request was shown and no social interaction is active.
     */
    @Override
    public void bridgeReady() {
        contextMonitor.allowContextSwitch();
        mCallback.onReady();
        if (hasMadeRequest() || bridgeToLightBox.isHandlingSocialInteraction()) return;

        prepareToDisplayNextPage();
    }

    /**
     * Syncs the bridge, clears the flag and reports response code 34 to the owner. A request with
     * code -1 is made when none exists so the response always has one. onFinish is not called
     * here.
     */
    @Override
    public void handleLogout() {
        Log.i(DIDLogger.tag(TAG), "handleLogout() called.");
        bridgeToLightBox.sync();
        madeRequest = false;
        Log.e(TAG, "******** Request INACTIVE");
        if (mRequest == null) mRequest = new DIDRequest(-1);
        mResponse = new DIDResponse(34, mRequest);
        mCallback.onResponse(mResponse);
    }

    @Override
    public void showLoader(boolean shouldShow) {
        Log.d(DIDLogger.tag(TAG), "showLoader(" + shouldShow + ") called.");
        mCallback.showLoader(shouldShow);
    }

    @Override
    public void setCloseBehavior(boolean showCloseButton, boolean preventCloseEvent) {
        Log.d(DIDLogger.tag(TAG), "showClose(" + showCloseButton + ", " + preventCloseEvent + ") called.");
        mCallback.showClose(showCloseButton, preventCloseEvent);
    }

    /**
     * Finishes with the last stored response, which is still null if nothing has set one.
     */
    @Override
    public void close() {
        Log.d(DIDLogger.tag(TAG), "close() called.");
        mCallback.onFinish(mResponse);
    }

    /**
     * Login success goes to the session manager, which finalizes the login and fires its one-shot
     * action; the owner gets no response from this method.
     */
    @Override
    public void loginSuccess() {
        Log.d(DIDLogger.tag(TAG), "loginSuccess() called.");
        InternalImprovedDIDSessionManager sessionManager = InternalImprovedDIDSessionManager.sharedInstance(contextMonitor.getCurrentContext());
        sessionManager.finalizeLogin();
        sessionManager.fireOneShotLoginSuccessAction();
    }

    @Override
    public void reauthSuccess() {
        Log.d(DIDLogger.tag(TAG), "reauthSuccess() called.");
        // Each success callback stores a response with its own code (22 reauth, 16 create, 17
        // update with the delta, 21 opt-in with the newsletters) so that a later close() finishes
        // with it.
        mResponse = new DIDResponse(22, mRequest);
        mCallback.onResponse(mResponse);
    }

    @Override
    public void createSuccess() {
        Log.d(DIDLogger.tag(TAG), "createSuccess() called.");
        mResponse = new DIDResponse(16, mRequest);
        mCallback.onResponse(mResponse);
    }

    @Override
    public void updateSuccess(String delta) {
        Log.d(DIDLogger.tag(TAG), "updateSuccess() called.");
        mResponse = new DIDResponse(17, delta, mRequest);
        mCallback.onResponse(mResponse);
    }

    /**
     * Clears the flag before handing over, and reads mRequest's data, so a request must already be
     * set.
     */
    @Override
    public void externalLogin(String data) {
        Log.d(DIDLogger.tag(TAG), "externalLogin() called.");
        madeRequest = false;
        Log.e(TAG, "******** Request INACTIVE");
        mCallback.externalLogin(data, mRequest.getRequestData());
    }

    @Override
    public void sendMetrics(String data) {
        Log.d(DIDLogger.tag(TAG), "sendMetrics() called.: " + data);
        DIDStateManager.getInstance(contextMonitor.getCurrentContext()).trackDispatchEvent(data);
    }

    @Override
    public void optInSuccess(String newsletters) {
        Log.d(DIDLogger.tag(TAG), "optInSuccess() called.");
        mResponse = new DIDResponse(21, newsletters, mRequest);
        mCallback.onResponse(mResponse);
    }

    /**
     * Social synchronization runs in the bridge first, then the same native sync and flag reset as
     * handleNativeSynchronization.
     */
    @Override
    public void handleSocialSynchronization() {
        bridgeToLightBox.handleSocialSynchronization();
        handleNativeSynchronization();
    }

    @Override
    @DIDTrace
    public void handleNativeSynchronization() {
        Log.d(DIDLogger.tag(TAG), "handleNativeSynchronization() called.");
        bridgeToLightBox.sync();
        madeRequest = false;
        Log.e(TAG, "******** Request INACTIVE");
    }

    /**
     * Response code 0 goes to the session manager and to the owner's onFinish, and the pending
     * one-shot login action is cleared so a cancelled flow cannot fire it later.
     */
    void cancelRequest() {
        Log.d(DIDLogger.tag(TAG), "cancelRequest() called.");
        mResponse = new DIDResponse(0, mRequest);
        madeRequest = false;
        Log.e(TAG, "******** Request INACTIVE");
        DIDSessionManager.getInstance(contextMonitor.getCurrentContext()).sendResponse(mResponse);
        InternalImprovedDIDSessionManager.sharedInstance(contextMonitor.getCurrentContext()).setOneShotLoginSuccessAction(null);
        mCallback.onFinish(mResponse);
    }

    @Override
    @DIDTrace
    public void prepareToDisplayNextPage() {
        Log.d(DIDLogger.tag(TAG), "prepareToDisplayNextPage() called.");
        // The flag is cleared and the READY page shown only when the bridge is ready; the bridge's
        // own preparation runs in every case.
        if (isLightBoxBridgeReady()) {
            madeRequest = false;
            Log.e(TAG, "******** Request INACTIVE");
            bridgeToLightBox.showPage(DIDLightBoxPageName.READY);
        }
        bridgeToLightBox.prepareToDisplayNextPage();
    }

    void requestClose() {
        bridgeToLightBox.requestClose();
    }

    DIDRequest getRequest() {
        return mRequest;
    }

    void setResponse(DIDResponse response) {
        mResponse = response;
    }

    public WebView getWebView() {
        return webView.getWebView();
    }

    /**
     * hasMadeRequest and isLoadingPage both return the same flag.
     */
    boolean hasMadeRequest() {
        Log.e(TAG, String.format("******** CHECKING Request status: %s", (madeRequest ? "ACTIVE" : "INACTIVE ** ")));
        return madeRequest;
    }

    @Override
    public boolean isLoadingPage() {
        Log.e(TAG, String.format("******** CHECKING Page status: %s", (madeRequest ? "ACTIVE" : "INACTIVE **** ")));
        return madeRequest;
    }

    /**
     * Cancels fetches, stops the queue, detaches the bridge from the web view and removes the
     * JavaScript interface; the object is not meant to be used afterwards.
     */
    void cleanUp() {
        webViewLoadRequests.cancelAll(VOLLEY_WEB_VIEW_TAG);
        webViewLoadRequests.stop();
        bridgeToLightBox.setWebCommunication(null);
        webView.cleanUp(DID_WEB_TO_NATIVE);
    }
}
