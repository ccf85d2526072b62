/*
 * Serves child web views opened through the bridge owner's onCreateWindow. When a page finishes
 * loading, message 8 goes to the activity's web view state handler. mailto links start an email
 * send intent and then post message 18, URLs that DIDWebUtils marks as external only post message
 * 18, and in both cases the child does not load the URL; all other URLs load in the child as
 * usual. Access to the activity goes through the owner passed to the constructor.
 */
package com.evtetec.id.android.lightboxinteraction;

import android.content.Intent;
import android.net.MailTo;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evtetec.id.android.DIDLogger;
import com.evtetec.id.android.DIDWebUtils;
import com.evtetec.id.android.gintonic.annotation.DIDTrace;
import com.evtetec.id.android.gintonic.aspect.TraceAspect;
import com.evtetec.id.android.gintonic.internal.StopWatch;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;

class DIDLightBoxChildWebViewClient 
extends 
    WebViewClient {
        
    /**
     * Traced page-finished callback for the child view.
     */
    @DIDTrace
    @Override
    public void onPageFinished(WebView view, String url) {
        JoinPoint joinPoint = Factory.makeJP(JOIN_POINT_0, this, this, view, url);
        traceOnPageFinished(this,view,url,joinPoint, TraceAspect.aspectOf(), (ProceedingJoinPoint)joinPoint);
    }

    private static final Object traceOnPageFinished(DIDLightBoxChildWebViewClient client, WebView view, String url, JoinPoint thisJoinPoint, TraceAspect aspectInstance, ProceedingJoinPoint joinPoint) {
        MethodSignature methodSignature = (MethodSignature)joinPoint.getSignature();
        String className = methodSignature.getDeclaringType().getSimpleName();
        String methodName = methodSignature.getName();
        Object result = null;
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        onPageFinishedBody(client,view,url,joinPoint);
        stopWatch.stop();
        Log.v(className, TraceAspect.ajc$inlineAccessMethod$com_evtetec_id_android_gintonic_aspect_TraceAspect$com_evtetec_id_android_gintonic_aspect_TraceAspect$buildLogMessage(methodName, stopWatch.getTotalTimeMillis()));
        return result;
    }

    /**
     * Reaches the handler through owner.activity, so the owner's activity must still hold its
     * state handler.
     */
    private static final void onPageFinishedBody(DIDLightBoxChildWebViewClient didLightBoxActivity3 , WebView view, String url, JoinPoint joinPoint){
        Message msg = new Message();
        msg.what = 8;
        didLightBoxActivity3.owner.activity.webViewStateHandler.sendMessage(msg);
    }
    /**
     * Keeps the owner so the callbacks can reach the activity, its context and its handler.
     */
    DIDLightBoxChildWebViewClient(DIDLightBoxWebViewBridgeOwner owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d(DIDLogger.tag(DIDLightBoxActivity.TAG), "shouldOverrideUrlLoading() " + url);
        // Returning true from these branches tells the WebView not to load the URL itself.
        if (url.startsWith("mailto:")) {
            // MailTo.parse splits the URL into to, subject, body and cc, which are copied into a
            // send intent by the owner's emailIntent.
            MailTo mt = MailTo.parse(url);
            Intent i = owner.emailIntent(
                owner.activity.mContext, 
                mt.getTo(), 
                mt.getSubject(), 
                mt.getBody(), 
                mt.getCc());
            // Started on the activity's context, so no new-task flag is needed.
            owner.activity.mContext.startActivity(i);
            Message msg = new Message();
            msg.what = 18;
            owner.activity.webViewStateHandler.sendMessage(msg);

            return true;
        } else if (DIDWebUtils.externalTargetUrl(owner.activity.mContext, url)) {

            // External targets are not loaded in the child view; only message 18 is posted.
            Message msg = new Message();
            msg.what = 18;
            owner.activity.webViewStateHandler.sendMessage(msg);

            return true;
        }
        // Any other URL is loaded by the child WebView itself.
        return false;
    }

    /**
     * Owner that created this client in onCreateWindow.
     */
    final DIDLightBoxWebViewBridgeOwner owner;
    
    /**
     * Describes the single traced method of this class; the static block below runs it at class
     * initialisation.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("DIDLightBoxActivity.java", DIDLightBoxChildWebViewClient.class);

        JOIN_POINT_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onPageFinished", "com.evtetec.id.android.lightboxinteraction.DIDLightBoxActivity$3$1", "android.webkit.WebView:java.lang.String", "view:url", "", "void"), 487);
    }

    static {
            initJoinPoints();
    }

    /**
     * Declared after the static block without an initializer, so the assigned value stays.
     */
    private static JoinPoint.StaticPart JOIN_POINT_0;

}
