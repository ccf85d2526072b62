/*
 * Implements DIDWebViewBridgeOwner for DIDLightBoxActivity, turning web view and bridge events
 * into numbered Message codes posted to the activity's web view state handler, or into direct
 * writes of the activity's fields and result. The constructor records whether the interaction's
 * web view was already loading; with hasStartedProgressTracking this makes the first progress
 * callback start progress tracking (message 9) when onPageStarted was never seen. onReady stops
 * network monitoring and starts the interaction's request once, onResponse and onFinish deliver
 * results, onCreateWindow pushes a child web view, and externalLogin replaces the activity's
 * request and launches DIDSocialRegistrationActivity. Each interface callback goes through a trace
 * wrapper that times its body and logs the duration.
 */
package com.evtetec.id.android.lightboxinteraction;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;

import com.evtetec.id.android.DIDActivityLauncher;
import com.evtetec.id.android.DIDLogger;
import com.evtetec.id.android.DIDRequest;
import com.evtetec.id.android.DIDResponse;
import com.evtetec.id.android.DIDSessionManager;
import com.evtetec.id.android.DIDUtils;
import com.evtetec.id.android.DIDWebUtils;
import com.evtetec.id.android.external.DIDExternalUtils;
import com.evtetec.id.android.gintonic.annotation.DIDTrace;
import com.evtetec.id.android.gintonic.aspect.TraceAspect;
import com.evtetec.id.android.gintonic.internal.StopWatch;
import com.evtetec.id.android.guestcontrollerinteraction.DIDSocialRegistrationActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONException;
import org.json.JSONObject;

class DIDLightBoxWebViewBridgeOwner
implements
        DIDWebViewBridgeOwner
{

    // Indicates that the web view was already loading an html request when we
    // gained ownership of the bridge object.

    private final boolean wasWebViewLoadingUponCreation;
    
    /**
     * Set to true by onPageStarted or by the first progress callback when loading began before
     * this owner existed; nothing here sets it back to false.
     */
    private boolean hasStartedProgressTracking = false;
    
    /**
     * Traced bridge callback for the start of a page load.
     */
    @DIDTrace
    @Override
    public void onPageStarted() {
        JoinPoint joinPoint = Factory.makeJP(JOIN_POINT_0, this, this);
        traceOnPageStarted(this,joinPoint, TraceAspect.aspectOf(), (ProceedingJoinPoint)joinPoint);
    }

    /**
     * Tracing path for all traced callbacks in this class: it takes the class and method names
     * from the join point signature, times the body with a StopWatch and logs the elapsed
     * milliseconds at verbose level.
     */
    private static final Object traceOnPageStarted(DIDLightBoxWebViewBridgeOwner owner, JoinPoint thisJoinPoint, TraceAspect aspectInstance, ProceedingJoinPoint joinPoint) {
        MethodSignature methodSignature = (MethodSignature)joinPoint.getSignature();
        String className = methodSignature.getDeclaringType().getSimpleName();
        String methodName = methodSignature.getName();
        Object result = null;
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        onPageStartedBody(owner,joinPoint);
        stopWatch.stop();
        Log.v(className, TraceAspect.ajc$inlineAccessMethod$com_evtetec_id_android_gintonic_aspect_TraceAspect$com_evtetec_id_android_gintonic_aspect_TraceAspect$buildLogMessage(methodName, stopWatch.getTotalTimeMillis()));
        return result;
    }

    private static final void onPageStartedBody(DIDLightBoxWebViewBridgeOwner didLightBoxActivity3, JoinPoint joinPoint){
        Log.i("PRELOAD_INFO", "web view owner's onPageStarted() called");
        
        Message msg = new Message();
        // Message 9 starts progress tracking in the handler, and the flag below stops
        // onProgressChanged from sending it a second time.
        msg.what = 9;
        didLightBoxActivity3.activity.webViewStateHandler.sendMessage(msg);

        didLightBoxActivity3.hasStartedProgressTracking = true;
    }
    @DIDTrace
    @Override
    public void onProgressChanged(int newProgress) {
        JoinPoint joinPoint = Factory.makeJP(JOIN_POINT_1, this, this, Conversions.intObject(newProgress));
        traceOnProgressChanged(this,newProgress,joinPoint, TraceAspect.aspectOf(), (ProceedingJoinPoint)joinPoint);
    }

    private static final Object traceOnProgressChanged(DIDLightBoxWebViewBridgeOwner owner, int newProgress, JoinPoint thisJoinPoint, TraceAspect aspectInstance, ProceedingJoinPoint joinPoint) {
        MethodSignature methodSignature = (MethodSignature)joinPoint.getSignature();
        String className = methodSignature.getDeclaringType().getSimpleName();
        String methodName = methodSignature.getName();
        Object result = null;
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        onProgressChangedBody(owner,newProgress,joinPoint);
        stopWatch.stop();
        Log.v(className, TraceAspect.ajc$inlineAccessMethod$com_evtetec_id_android_gintonic_aspect_TraceAspect$com_evtetec_id_android_gintonic_aspect_TraceAspect$buildLogMessage(methodName, stopWatch.getTotalTimeMillis()));
        return result;
    }

    /**
     * Chooses one message per call: the catch-up start (9) or a progress report (23) with the
     * value in arg1.
     */
    private static final void onProgressChangedBody(DIDLightBoxWebViewBridgeOwner didLightBoxActivity3, int newProgress,JoinPoint joinPoint){
        Message message = new Message();
        
        // Example: the owner was created while the web view was loading and onPageStarted never
        // came. Progress 40 arrives and sends message 9 without the value; a following 70 sends
        // message 23 with arg1 70. Without loading at creation, every call reports progress.
        if (didLightBoxActivity3.wasWebViewLoadingUponCreation && !didLightBoxActivity3.hasStartedProgressTracking) {
            Log.i("PRELOAD_INFO", "the web view has already been loading, but we hadn't been tracking progress in the WebActivity's bridge owner. That starts now");
            didLightBoxActivity3.hasStartedProgressTracking = true;
            message.what = 9;
        }
        else {
            Log.i("PRELOAD_INFO", "web view owner's onProgressChanged() called, progress = " + newProgress);
            message.what = 23;
            message.arg1 = newProgress;
        }
        
       didLightBoxActivity3.activity.webViewStateHandler.sendMessage(message);
    }
    @DIDTrace
    @Override
    public void onReady() {
        JoinPoint joinPoint = Factory.makeJP(JOIN_POINT_2, this, this);
        traceOnReady(this,joinPoint, TraceAspect.aspectOf(), (ProceedingJoinPoint)joinPoint);
    }

    private static final Object traceOnReady(DIDLightBoxWebViewBridgeOwner owner, JoinPoint thisJoinPoint, TraceAspect aspectInstance, ProceedingJoinPoint joinPoint) {
        MethodSignature methodSignature = (MethodSignature)joinPoint.getSignature();
        String className = methodSignature.getDeclaringType().getSimpleName();
        String methodName = methodSignature.getName();
        Object result = null;
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        onReadyBody(owner,joinPoint);
        stopWatch.stop();
        Log.v(className, TraceAspect.ajc$inlineAccessMethod$com_evtetec_id_android_gintonic_aspect_TraceAspect$com_evtetec_id_android_gintonic_aspect_TraceAspect$buildLogMessage(methodName, stopWatch.getTotalTimeMillis()));
        return result;
    }

    /**
     * Runs when the bridge reports ready; it ends network monitoring and may start the request.
     */
    private static final void onReadyBody(DIDLightBoxWebViewBridgeOwner didLightBoxActivity3, JoinPoint joinPoint){
        Log.i("PRELOAD_INFO", "web view owner's onReady() called");
        // After this, disconnect alerts from onNetworkReachabilityChange stop until onResume
        // registers a new monitor.
        didLightBoxActivity3.activity.removeAnyActiveNetworkMonitoring();

        // Check if a request has already been made
        if (!didLightBoxActivity3.activity.lightBoxInteraction.hasMadeRequest()) {
            // Guarded by hasMadeRequest, so the request is started only once even if onReady fires
            // again.
            didLightBoxActivity3.activity.lightBoxInteraction.handleRequest();
        }

        // Message 8 is sent for any request that DIDWebUtils does not mark silent, and also for
        // request code 263 even when it is silent.
        if (!DIDWebUtils.isSilentRequest(didLightBoxActivity3.activity.mRequest.getRequestCode())
                || didLightBoxActivity3.activity.mRequest.getRequestCode() == 263) {
            Message msg = new Message();
            msg.what = 8;
            didLightBoxActivity3.activity.webViewStateHandler.sendMessage(msg);
        }
    }

    @DIDTrace
    @Override
    public void onCloseWindow() {
        JoinPoint joinPoint = Factory.makeJP(JOIN_POINT_3, this, this);
        traceOnCloseWindow(this,joinPoint, TraceAspect.aspectOf(), (ProceedingJoinPoint)joinPoint);
    }

    private static final Object traceOnCloseWindow(DIDLightBoxWebViewBridgeOwner owner, JoinPoint thisJoinPoint, TraceAspect aspectInstance, ProceedingJoinPoint joinPoint) {
        MethodSignature methodSignature = (MethodSignature)joinPoint.getSignature();
        String className = methodSignature.getDeclaringType().getSimpleName();
        String methodName = methodSignature.getName();
        Object result = null;
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        onCloseWindowBody(owner,joinPoint);
        stopWatch.stop();
        Log.v(className, TraceAspect.ajc$inlineAccessMethod$com_evtetec_id_android_gintonic_aspect_TraceAspect$com_evtetec_id_android_gintonic_aspect_TraceAspect$buildLogMessage(methodName, stopWatch.getTotalTimeMillis()));
        return result;
    }

    /**
     * Forwards the page's close-window request to the handler as message 16.
     */
    private static final void onCloseWindowBody(DIDLightBoxWebViewBridgeOwner didLightBoxActivity3, JoinPoint joinPoint){
        Log.i("PRELOAD_INFO", "web view owner's onCloseWindow() called");
        Message msg = new Message();
        msg.what = 16;
        didLightBoxActivity3.activity.webViewStateHandler.sendMessage(msg);
    }
    /**
     * Traced callback for a page opening a new window.
     */
    @DIDTrace
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        JoinPoint joinPoint = Factory.makeJP(JOIN_POINT_4, this, this, new Object[]{view, Conversions.booleanObject(isDialog), Conversions.booleanObject(isUserGesture), resultMsg});
        return Conversions.booleanValue(traceOnCreateWindow(this,view,isDialog,isUserGesture,resultMsg,joinPoint, TraceAspect.aspectOf(), (ProceedingJoinPoint)joinPoint));
    }

    private static final Object traceOnCreateWindow(DIDLightBoxWebViewBridgeOwner owner, WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg, JoinPoint thisJoinPoint, TraceAspect aspectInstance, ProceedingJoinPoint joinPoint) {
        MethodSignature methodSignature = (MethodSignature)joinPoint.getSignature();
        String className = methodSignature.getDeclaringType().getSimpleName();
        String methodName = methodSignature.getName();
        Object result = null;
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        result = Conversions.booleanObject(onCreateWindowBody(owner,view,isDialog,isUserGesture,resultMsg,joinPoint));
        stopWatch.stop();
        Log.v(className, TraceAspect.ajc$inlineAccessMethod$com_evtetec_id_android_gintonic_aspect_TraceAspect$com_evtetec_id_android_gintonic_aspect_TraceAspect$buildLogMessage(methodName, stopWatch.getTotalTimeMillis()));
        return result;
    }

    private static final boolean onCreateWindowBody(DIDLightBoxWebViewBridgeOwner didLightBoxActivity3, WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg, JoinPoint joinPoint){
        Log.i("PRELOAD_INFO", "web view owner's onCreateWindow() called");
        try {
            // The child view is built on the activity's context and gets its own client bound to
            // this owner.
            final WebView childView = new WebView(didLightBoxActivity3.activity.mContext);
            childView.setWebViewClient(new DIDLightBoxChildWebViewClient(didLightBoxActivity3));

            // Pushing the child raises the group count above one, which makes the back key send
            // message 18 instead of navigating the main page.
            didLightBoxActivity3.activity.webViewGroup.push(childView);

            // The transport arrives in resultMsg.obj; when it is null the child is still pushed,
            // but no WebView is handed back.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            if (transport != null) {
                transport.setWebView(childView);
            }
            // Sending the message back hands the new view to the WebView that asked, which then
            // loads the new window in the child.
            resultMsg.sendToTarget();

            Message msg = new Message();
            msg.what = 17;
            didLightBoxActivity3.activity.webViewStateHandler.sendMessage(msg);
        } catch (Throwable t) {
            Log.e(DIDLogger.tag(DIDLightBoxActivity.TAG), "onCreateWindow()", t);
        }
        // Returns true in every case, including after a logged failure.
        return true;
    }
    @DIDTrace
    @Override
    public void onResponse(DIDResponse response) {
        JoinPoint joinPoint = Factory.makeJP(JOIN_POINT_5, this, this, response);
        traceOnResponse(this,response,joinPoint, TraceAspect.aspectOf(), (ProceedingJoinPoint)joinPoint);
    }

    private static final Object traceOnResponse(DIDLightBoxWebViewBridgeOwner owner, DIDResponse response, JoinPoint thisJoinPoint, TraceAspect aspectInstance, ProceedingJoinPoint joinPoint) {
        MethodSignature methodSignature = (MethodSignature)joinPoint.getSignature();
        String className = methodSignature.getDeclaringType().getSimpleName();
        String methodName = methodSignature.getName();
        Object result = null;
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        onResponseBody(owner,response,joinPoint);
        stopWatch.stop();
        Log.v(className, TraceAspect.ajc$inlineAccessMethod$com_evtetec_id_android_gintonic_aspect_TraceAspect$com_evtetec_id_android_gintonic_aspect_TraceAspect$buildLogMessage(methodName, stopWatch.getTotalTimeMillis()));
        return result;
    }

    /**
     * Delivers a response without closing; a null response is ignored.
     */
    private static final void onResponseBody(DIDLightBoxWebViewBridgeOwner didLightBoxActivity3, DIDResponse response, JoinPoint joinPoint){
        Log.i("PRELOAD_INFO", "web view owner's onResponse() called");
        if (response != null) {
            // Unlike finishWithResult, this sets the activity result before sending the response
            // to the session manager, and it does not call finish.
            didLightBoxActivity3.activity.setResult(response.getResponseCode(), didLightBoxActivity3.activity.getIntent());
            DIDSessionManager.getInstance(didLightBoxActivity3.activity.mContext).sendResponse(response);
        }
    }
    @DIDTrace
    @Override
    public void onFinish(DIDResponse response) {
        JoinPoint joinPoint = Factory.makeJP(JOIN_POINT_6, this, this, response);
        traceOnFinish(this,response,joinPoint, TraceAspect.aspectOf(), (ProceedingJoinPoint)joinPoint);
    }

    private static final Object traceOnFinish(DIDLightBoxWebViewBridgeOwner owner, DIDResponse response, JoinPoint thisJoinPoint, TraceAspect aspectInstance, ProceedingJoinPoint joinPoint) {
        MethodSignature methodSignature = (MethodSignature)joinPoint.getSignature();
        String className = methodSignature.getDeclaringType().getSimpleName();
        String methodName = methodSignature.getName();
        Object result = null;
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        onFinishBody(owner,response,joinPoint);
        stopWatch.stop();
        Log.v(className, TraceAspect.ajc$inlineAccessMethod$com_evtetec_id_android_gintonic_aspect_TraceAspect$com_evtetec_id_android_gintonic_aspect_TraceAspect$buildLogMessage(methodName, stopWatch.getTotalTimeMillis()));
        return result;
    }

    /**
     * Ends the interaction, doing nothing once the activity's context is not alive.
     */
    private static final void onFinishBody(DIDLightBoxWebViewBridgeOwner didLightBoxActivity3, DIDResponse response, JoinPoint joinPoint){
        Log.i("PRELOAD_INFO", "web view owner's onFinish() called");
        if (DIDUtils.isContextAlive(didLightBoxActivity3.activity.mContext)) {
            // A null response leaves any earlier result in place and still lets the activity
            // finish.
            if (response != null) {
                didLightBoxActivity3.activity.setResult(response.getResponseCode(), didLightBoxActivity3.activity.getIntent());
            }
            didLightBoxActivity3.activity.lightBoxInteraction.prepareToDisplayNextPage();
            // Goes through the activity's overridden finish, so requests still queued are served
            // before the activity closes.
            didLightBoxActivity3.activity.finish();
        }
    }
    @DIDTrace
    @Override
    public void showLoader(boolean show) {
        JoinPoint joinPoint = Factory.makeJP(JOIN_POINT_7, this, this, Conversions.booleanObject(show));
        traceShowLoader(this,show,joinPoint, TraceAspect.aspectOf(), (ProceedingJoinPoint)joinPoint);
    }

    private static final Object traceShowLoader(DIDLightBoxWebViewBridgeOwner owner, boolean show, JoinPoint thisJoinPoint, TraceAspect aspectInstance, ProceedingJoinPoint joinPoint) {
        MethodSignature methodSignature = (MethodSignature)joinPoint.getSignature();
        String className = methodSignature.getDeclaringType().getSimpleName();
        String methodName = methodSignature.getName();
        Object result = null;
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        showLoaderBody(owner,show,joinPoint);
        stopWatch.stop();
        Log.v(className, TraceAspect.ajc$inlineAccessMethod$com_evtetec_id_android_gintonic_aspect_TraceAspect$com_evtetec_id_android_gintonic_aspect_TraceAspect$buildLogMessage(methodName, stopWatch.getTotalTimeMillis()));
        return result;
    }

    private static final void showLoaderBody(DIDLightBoxWebViewBridgeOwner didLightBoxActivity3, boolean show, JoinPoint joinPoint){
        Log.i("PRELOAD_INFO", "web view owner's showLoader(" + show + ") called");
        Message msg = new Message();
        // Showing maps to message 19, the same code the activity's finish sends when switching to
        // a queued request, and hiding maps to 20.
        msg.what = show ? 19 : 20;
        didLightBoxActivity3.activity.webViewStateHandler.sendMessage(msg);
    }
    @DIDTrace
    @Override
    public void showClose(boolean showCloseButton, boolean stopCloseEvent) {
        JoinPoint joinPoint = Factory.makeJP(JOIN_POINT_8, this, this, Conversions.booleanObject(showCloseButton), Conversions.booleanObject(stopCloseEvent));
        traceShowClose(this,showCloseButton,stopCloseEvent,joinPoint, TraceAspect.aspectOf(), (ProceedingJoinPoint)joinPoint);
    }

    private static final Object traceShowClose(DIDLightBoxWebViewBridgeOwner owner, boolean showCloseButton, boolean stopCloseEvent, JoinPoint thisJoinPoint, TraceAspect aspectInstance, ProceedingJoinPoint joinPoint) {
        MethodSignature methodSignature = (MethodSignature)joinPoint.getSignature();
        String className = methodSignature.getDeclaringType().getSimpleName();
        String methodName = methodSignature.getName();
        Object result = null;
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        showCloseBody(owner,showCloseButton,stopCloseEvent,joinPoint);
        stopWatch.stop();
        Log.v(className, TraceAspect.ajc$inlineAccessMethod$com_evtetec_id_android_gintonic_aspect_TraceAspect$com_evtetec_id_android_gintonic_aspect_TraceAspect$buildLogMessage(methodName, stopWatch.getTotalTimeMillis()));
        return result;
    }

    /**
     * Both flags are stored before the navigation message is built, so the message carries the new
     * close-button value; mStopCloseEvent takes effect at the next back key.
     */
    private static final void showCloseBody(DIDLightBoxWebViewBridgeOwner didLightBoxActivity3, boolean showCloseButton, boolean stopCloseEvent, JoinPoint joinPoint){
        Log.i("PRELOAD_INFO", "web view owner's showClose(showCloseButton=" + showCloseButton + ", stopCloseEvent=" + stopCloseEvent + ") called");
        didLightBoxActivity3.activity.mShowCloseButton = showCloseButton;
        didLightBoxActivity3.activity.mStopCloseEvent = stopCloseEvent;

        didLightBoxActivity3.activity.webViewStateHandler.sendMessage(didLightBoxActivity3.activity.constructSetNavigationUIMessage());
    }
    @DIDTrace
    @Override
    public void externalLogin(String request, String options) {
        JoinPoint joinPoint = Factory.makeJP(JOIN_POINT_9, this, this, request, options);
        traceExternalLogin(this,request,options,joinPoint, TraceAspect.aspectOf(), (ProceedingJoinPoint)joinPoint);
    }

    private static final Object traceExternalLogin(DIDLightBoxWebViewBridgeOwner owner, String request, String options, JoinPoint thisJoinPoint, TraceAspect aspectInstance, ProceedingJoinPoint joinPoint) {
        MethodSignature methodSignature = (MethodSignature)joinPoint.getSignature();
        String className = methodSignature.getDeclaringType().getSimpleName();
        String methodName = methodSignature.getName();
        Object result = null;
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        externalLoginBody(owner,request,options,joinPoint);
        stopWatch.stop();
        Log.v(className, TraceAspect.ajc$inlineAccessMethod$com_evtetec_id_android_gintonic_aspect_TraceAspect$com_evtetec_id_android_gintonic_aspect_TraceAspect$buildLogMessage(methodName, stopWatch.getTotalTimeMillis()));
        return result;
    }

    /**
     * Expects request as JSON holding a namespace and options as JSON holding optionalConfigs; bad
     * input is logged and nothing is launched.
     */
    private static final void externalLoginBody(DIDLightBoxWebViewBridgeOwner didLightBoxActivity3, String request, String options, JoinPoint joinPoint){
        Log.i("PRELOAD_INFO", "externalLogin called with request " + request);

        // A null or empty request is only logged.
        if (DIDUtils.isNullOrEmpty(request)) {
            Log.e(DIDLightBoxActivity.TAG, "externalLogin bad request null");
        } else {
            try {
                JSONObject reqJSON = new JSONObject(request);
                // A request without a namespace key is logged and dropped.
                if (!DIDUtils.hasKey(reqJSON, "namespace")) {
                    Log.e(DIDLightBoxActivity.TAG, "externalLogin bad request " + request);
                } else {
                    // copy optionalConfigs from options to request
                    reqJSON.put("optionalConfigs", (new JSONObject(options)).get("optionalConfigs"));
                    String requestData = reqJSON.toString();

                    Log.v(DIDLightBoxActivity.TAG, "DIDSocialRegistrationActivity request: " + requestData);
                    // Replaces the activity's current request with one whose code comes from the
                    // namespace and whose data is the merged JSON, so later responses from the
                    // activity refer to this request.
                    didLightBoxActivity3.activity.mRequest = new DIDRequest(DIDExternalUtils.getRequestCode(reqJSON
                            .getString("namespace")), requestData);

                    // The launcher targets DIDSocialRegistrationActivity and is given the new
                    // request.
                    DIDActivityLauncher launcher = new DIDActivityLauncher(didLightBoxActivity3.activity.mContext,
                            DIDSocialRegistrationActivity.class);
                    launcher.attemptLaunchAndSaveCurrentActivity(didLightBoxActivity3.activity.mRequest);
                }
            } catch (JSONException e) {
                // Any JSON parsing failure in this branch ends here.
                Log.wtf(DIDLightBoxActivity.TAG, "unexpected exception " + e);
            }
        }
    }

    /**
     * Creates a new {@link Intent} for sending emails using mailto: URLs.
     * 
     * @param context
     *            the application context.
     * @param toAddr
     *            the recipient of the email.
     * @param subj
     *            the subject of the email.
     * @param body
     *            the body of the email.
     * @param cc
     *            the CC recipients.
     * @return an Intent with the given parameters.
     */
    final Intent emailIntent(Context context, String toAddr, String subj, String body, String cc) {

        Intent intent = new Intent(Intent.ACTION_SEND);

        // EXTRA_EMAIL and EXTRA_CC take String arrays, so the single address is wrapped in a
        // one-element array.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { toAddr });
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subj);
        // A null cc puts a null extra instead of an array.
        intent.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[] { cc });
        // The message/rfc822 type makes the system offer apps that handle email.
        intent.setType("message/rfc822");
        return intent;
    }
    
    /**
     * Describes each of the ten traced callbacks; the static block below runs it before any
     * instance can call them.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("DIDLightBoxActivity.java", DIDLightBoxWebViewBridgeOwner.class);

        JOIN_POINT_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onPageStarted", "com.evtetec.id.android.lightboxinteraction.DIDLightBoxActivity$3", "", "", "", "void"), 390);
        JOIN_POINT_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onProgressChanged", "com.evtetec.id.android.lightboxinteraction.DIDLightBoxActivity$3", "int", "newProgress", "", "void"), 400);
        JOIN_POINT_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onReady", "com.evtetec.id.android.lightboxinteraction.DIDLightBoxActivity$3", "", "", "", "void"), 418);
        JOIN_POINT_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onCloseWindow", "com.evtetec.id.android.lightboxinteraction.DIDLightBoxActivity$3", "", "", "", "void"), 433);
        JOIN_POINT_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onCreateWindow", "com.evtetec.id.android.lightboxinteraction.DIDLightBoxActivity$3", "android.webkit.WebView:boolean:boolean:android.os.Message", "view:isDialog:isUserGesture:resultMsg", "", "boolean"), 453);
        JOIN_POINT_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onResponse", "com.evtetec.id.android.lightboxinteraction.DIDLightBoxActivity$3", "com.evtetec.id.android.DIDResponse", "response", "", "void"), 513);
        JOIN_POINT_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onFinish", "com.evtetec.id.android.lightboxinteraction.DIDLightBoxActivity$3", "com.evtetec.id.android.DIDResponse", "response", "", "void"), 523);
        JOIN_POINT_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "showLoader", "com.evtetec.id.android.lightboxinteraction.DIDLightBoxActivity$3", "boolean", "show", "", "void"), 536);
        JOIN_POINT_8 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "showClose", "com.evtetec.id.android.lightboxinteraction.DIDLightBoxActivity$3", "boolean:boolean", "showCloseButton:stopCloseEvent", "", "void"), 545);
        JOIN_POINT_9 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "externalLogin", "com.evtetec.id.android.lightboxinteraction.DIDLightBoxActivity$3", "java.lang.String:java.lang.String", "request:options", "", "void"), 555);
    }

    static {
            initJoinPoints();
    }

    /**
     * Declared after the static block without initializers, so the values set by initJoinPoints
     * stay.
     */
    private static JoinPoint.StaticPart JOIN_POINT_0;
    private static JoinPoint.StaticPart JOIN_POINT_1;
    private static JoinPoint.StaticPart JOIN_POINT_2;
    private static JoinPoint.StaticPart JOIN_POINT_3;
    private static JoinPoint.StaticPart JOIN_POINT_4;
    private static JoinPoint.StaticPart JOIN_POINT_5;
    private static JoinPoint.StaticPart JOIN_POINT_6;
    private static JoinPoint.StaticPart JOIN_POINT_7;
    private static JoinPoint.StaticPart JOIN_POINT_8;
    private static JoinPoint.StaticPart JOIN_POINT_9;

    /**
     * Activity whose fields, handler and context every callback reads and writes.
     */
    final DIDLightBoxActivity activity;
    
    DIDLightBoxWebViewBridgeOwner(DIDLightBoxActivity activity)
    {
        this.activity = activity;
        // Reads the activity's lightBoxInteraction, so the interaction must be attached before an
        // owner is created, as onAttachToLightBoxInteraction does.
        this.wasWebViewLoadingUponCreation = this.activity.lightBoxInteraction.isWebViewLoading();
    }
}
