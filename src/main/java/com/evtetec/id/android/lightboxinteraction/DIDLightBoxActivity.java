/*
 * Hosts the light box web interaction as a fragment activity. onCreate lays out the tiled
 * background, reads the DIDRequest from the launching intent, starts the progress display and
 * attaches a cached DIDLightBoxInteraction whose web view becomes the bottom of a DIDWebViewGroup.
 * UI changes go as numbered Message codes to one DIDWebViewStateHandler, which this class and
 * DIDLightBoxWebViewBridgeOwner both drive and which shares the activity's fields. Requests that
 * arrive through onNewIntent are queued by request code, and finish either closes the activity or
 * takes the next queued request and resumes the web view with it. Network reachability is watched
 * from onResume until onPause, onDestroy or the bridge's onReady, and a disconnect can raise an
 * alert that retries or finishes with an error response.
 */
package com.evtetec.id.android.lightboxinteraction;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtetec.id.android.DIDActivityLaunchBroadcast;
import com.evtetec.id.android.DIDErrorStrings;
import com.evtetec.id.android.DIDException;
import com.evtetec.id.android.DIDLogger;
import com.evtetec.id.android.DIDReachability;
import com.evtetec.id.android.DIDRequest;
import com.evtetec.id.android.DIDResponse;
import com.evtetec.id.android.DIDSessionConfig;
import com.evtetec.id.android.DIDSessionManager;
import com.evtetec.id.android.DIDUtils;
import com.evtetec.id.android.DIDWebUtils;
import com.evtetec.id.android.R;
import com.evtetec.id.android.external.DIDExternalFactory;
import com.evtetec.id.android.gintonic.annotation.DIDTrace;
import com.evtetec.id.android.gintonic.aspect.TraceAspect;
import com.evtetec.id.android.gintonic.internal.StopWatch;
import com.evtetec.id.android.log.DIDEventParams;

import java.util.LinkedList;
import java.util.Queue;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * An Activity corresponding to the DIDLightBox interaction.
 */

public class DIDLightBoxActivity
    extends
        FragmentActivity
    implements
        DIDReachability.DIDReachabilityListener,
        DIDActivityLaunchBroadcast.DIDActivityLaunchListener,
        DIDEventParams {
    
    /**
     * Log tag, also used by DIDLightBoxChildWebViewClient and DIDLightBoxWebViewBridgeOwner for
     * their own log lines.
     */
    static final String TAG = DIDLightBoxActivity.class.getSimpleName();
    
    /**
     * Intent extra key under which the DIDRequest parcelable is read, both in onCreate from the
     * launching intent and in onNewIntent from later intents.
     */
    public static final String REQUEST_EXTRA_NAME = "com.evtetec.id.android.REQUEST";

    /**
     * Set to this activity in onCreate and null before that, so alerts, reachability registration
     * and the interaction cache lookup all depend on onCreate having run.
     */
    Context mContext;

    /**
     * Request currently being served. It is replaced by the bridge owner's externalLogin and by
     * finish when it takes the next queued request, and every response built here uses whatever it
     * holds at that moment.
     */
    DIDRequest mRequest;

    /**
     * Written by the bridge owner's showClose and carried as msg.obj of the navigation message
     * (code 21) each time the window regains focus.
     */
    boolean mShowCloseButton = true;
    /**
     * When true and only one web view is shown, the back key calls requestClose on the interaction
     * instead of navigating back or cancelling.
     */
    boolean mStopCloseEvent = false;

    /**
     * Taken from the DIDLightBoxInteractionLifecycle cache in onAttachToLightBoxInteraction and
     * null until then; several callbacks check it before use.
     */
    DIDLightBoxInteraction lightBoxInteraction;

    /**
     * Stack of web views inside the did_webview_group layout: the interaction's web view is pushed
     * first and child windows are pushed by the bridge owner, and a count above one changes what
     * the back key does.
     */
    DIDWebViewGroup webViewGroup;
    /**
     * Created with the field so it exists before onCreate; onCreate then hands it the progress
     * display, the web view group and later the interaction.
     */
    final DIDWebViewStateHandler webViewStateHandler = new DIDWebViewStateHandler(this);

    /**
     * Requests from onNewIntent waiting to be served; finish polls its head instead of closing
     * while it is not empty.
     */
    private Queue<DIDRequest> mRequestQueue = new LinkedList<DIDRequest>();
    /**
     * Set to null after unregistering, which makes removal idempotent; onResume builds a new one
     * when it finds null.
     */
    private DIDReachability mDIDReachability = new DIDReachability();
    /**
     * Registered in onCreate and unregistered in onDestroy; it delivers onActivityLaunched to this
     * activity.
     */
    private final DIDActivityLaunchBroadcast mDIDActivityLaunch = new DIDActivityLaunchBroadcast();

    /**
     * Created in onCreate and shared with the state handler; whether it is showing decides which
     * branch of onNetworkReachabilityChange raises the disconnect alert.
     */
    private DIDProgressDisplay progressTracking;

    /**
     * Applies the theme and content view and sets up the tiled background image.
     */
    private void configureLayout() {
        // The theme has to be set before setContentView, because views inflated afterwards keep
        // the theme they were built with.
        if (DIDSessionConfig.isStatusBarHidden()) {
            setTheme(R.style.DisneyIDTheme_NoStatusBar);
        }
        setContentView(R.layout.did_activity_layout);
        
        ImageView backgroundView = (ImageView) findViewById(R.id.did_background);
        // The drawable resource is decoded to a bitmap and wrapped in a BitmapDrawable so a tile
        // mode can be set; only the X axis is set to repeat, the vertical axis keeps the
        // drawable's default.
        BitmapDrawable background = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(),
                R.drawable.did_background));
        background.setTileModeX(Shader.TileMode.REPEAT);

        // View.setBackground exists from API 16; older devices take the deprecated
        // setBackgroundDrawable with the same drawable.
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            backgroundView.setBackground(background);
        } else {
            backgroundView.setBackgroundDrawable(background);
        }
    }

    /**
     * Removes any network reachability monitoring currently monitoring the availability of the network.
     */
    final void removeAnyActiveNetworkMonitoring() {
        // Called from onPause, onDestroy and the bridge owner's onReady; after the first call the
        // field is null, so later calls do nothing until onResume creates a new monitor.
        if (mDIDReachability != null) {
            mDIDReachability.unregisterContext(mContext);
            mDIDReachability = null;
        }
    }

    /**
     * Shows an alert about the missing network connection. Retrying shows it again while still offline,
     * cancelling finishes with a network error response.
     */
    void networkDisconnectAlert() {
        // The builder uses mContext, which is this activity, so the alert can only be shown after
        // onCreate has set it.
        new AlertDialog.Builder(mContext).setTitle(DIDErrorStrings.getString("SYSTEM_UNAVAILABLE"))
                .setMessage(DIDErrorStrings.getString("ERROR_NO_INTERNET"))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    /** {@inheritDoc} */
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry re-checks the connection: while still offline a fresh alert
                        // replaces the dismissed one, and once connected the dialog just closes
                        // and the page carries on.
                        if (!DIDWebUtils.isConnected(mContext)) {
                            networkDisconnectAlert();
                        }
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    /** {@inheritDoc} */
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel builds a response with code 7 and a DIDException of the same
                        // code, stores it on the interaction, then finishWithResult sends it to
                        // the session manager, sets the activity result and calls finish.
                        DIDResponse nettworDownResponse = new DIDResponse(7, mRequest,
                                new DIDException(7));
                        lightBoxInteraction.setResponse(nettworDownResponse);
                        finishWithResult(nettworDownResponse);
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
    };

    /** {@inheritDoc} */
    @Override
    protected void onResume() {
        // onResume depends on onCreate having set mRequest, mContext and lightBoxInteraction,
        // since the lines below use all three.
        Log.i("PRELOAD_INFO", "DIDLightBoxActivity.onResume() called with request " + mRequest );
        
        super.onResume();
        // Calls toString on mRequest, so the launching intent must have carried the
        // REQUEST_EXTRA_NAME parcelable.
        Log.d(DIDLogger.tag(TAG), "onResume() " + mRequest.toString());

        // When offline at resume, the network-down response is stored on the interaction before
        // the alert opens, so the interaction already holds an error response while the user
        // decides.
        if (!DIDWebUtils.isConnected(mContext)) {
            DIDResponse nettworDownResponse = new DIDResponse(7, mRequest,
                    new DIDException(7));
            lightBoxInteraction.setResponse(nettworDownResponse);

            networkDisconnectAlert();
        }

        // onPause leaves this field null, so each resume registers a fresh monitor with this
        // activity as the reachability listener.
        if (mDIDReachability == null) {
            mDIDReachability = new DIDReachability();
        }
        mDIDReachability.registerContext(mContext, this);

        // Runs last, so the interaction resumes with the current mRequest after network monitoring
        // is already in place.
        onResumeWebView();
    }

    /**
     * Resumes the interaction with mRequest; it is called from onResume and from finish after a
     * queued request has become current.
     */
    @DIDTrace
    private void onResumeWebView(){
        // Pairs the static description JOIN_POINT_5, filled by the static initializer, with this
        // instance so the trace wrapper can read the method's name.
        JoinPoint joinPoint = Factory.makeJP(JOIN_POINT_5, this, this);
        traceOnResumeWebView(this,joinPoint, TraceAspect.aspectOf(), (ProceedingJoinPoint)joinPoint);
    }

    /**
     * Tracing path shared by every traced method in this class: it reads the declaring class's
     * simple name and the method name from the join point signature, runs the body between
     * StopWatch start and stop, and logs the elapsed milliseconds at verbose level under the class
     * name. For void bodies the returned result stays null.
     */
    private static final Object traceOnResumeWebView(DIDLightBoxActivity activity, JoinPoint thisJoinPoint, TraceAspect aspectInstance, ProceedingJoinPoint joinPoint) {
        MethodSignature methodSignature = (MethodSignature)joinPoint.getSignature();
        String className = methodSignature.getDeclaringType().getSimpleName();
        String methodName = methodSignature.getName();
        Object result = null;
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        onResumeWebViewBody(activity,joinPoint);
        stopWatch.stop();
        Log.v(className, TraceAspect.ajc$inlineAccessMethod$com_evtetec_id_android_gintonic_aspect_TraceAspect$com_evtetec_id_android_gintonic_aspect_TraceAspect$buildLogMessage(methodName, stopWatch.getTotalTimeMillis()));
        return result;
    }

    /**
     * The body is static and reaches the activity's fields through its parameter; the null check
     * makes a call before any interaction is attached do nothing.
     */
    private static final void onResumeWebViewBody(DIDLightBoxActivity didLightBoxActivity, JoinPoint joinPoint){
        Log.i("PRELOAD_INFO", "onResumeWebView() called");

        if (didLightBoxActivity.lightBoxInteraction != null) {
            didLightBoxActivity.lightBoxInteraction.onResume(didLightBoxActivity.mRequest);
        }
    }

    /**
     * These helpers let the static body methods reach the superclass implementations, which a
     * static method cannot call through super.
     */
    private void superOnCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void superOnNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void superOnWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Returns the superclass's handled flag so onKeyDown can pass it back for keys it does not
     * handle itself.
     */
    private boolean superOnKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private void superOnPause() {
        super.onPause();
    }

    private void superOnDestroy() {
        super.onDestroy();
    }

    private void superFinish() {
        super.finish();
    }

    private void superOnActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }
    
    /**
     * Builds one static join-point description per traced method, giving the kind, modifiers,
     * method name, declaring type, parameter types and names and return type. Every JOIN_POINT
     * field used by a traced method comes from here, so this must run before any of those methods.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("DIDLightBoxActivity.java", DIDLightBoxActivity.class);

        JOIN_POINT_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onNetworkReachabilityChange", "com.evtetec.id.android.lightboxinteraction.DIDLightBoxActivity", "boolean", "connected", "", "void"), 86);
        JOIN_POINT_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onActivityLaunched", "com.evtetec.id.android.lightboxinteraction.DIDLightBoxActivity", "", "", "", "void"), 120);
        JOIN_POINT_2 = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onCreate", "com.evtetec.id.android.lightboxinteraction.DIDLightBoxActivity", "android.os.Bundle", "savedInstanceState", "", "void"), 137);
        JOIN_POINT_3 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "onAttachToLightBoxInteraction", "com.evtetec.id.android.lightboxinteraction.DIDLightBoxActivity", "", "", "", "void"), 180);
        JOIN_POINT_4 = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onNewIntent", "com.evtetec.id.android.lightboxinteraction.DIDLightBoxActivity", "android.content.Intent", "intent", "", "void"), 195);
        JOIN_POINT_5 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "onResumeWebView", "com.evtetec.id.android.lightboxinteraction.DIDLightBoxActivity", "", "", "", "void"), 275);
        JOIN_POINT_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onWindowFocusChanged", "com.evtetec.id.android.lightboxinteraction.DIDLightBoxActivity", "boolean", "hasFocus", "", "void"), 286);
        JOIN_POINT_7 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "constructSetNavigationUIMessage", "com.evtetec.id.android.lightboxinteraction.DIDLightBoxActivity", "", "", "", "android.os.Message"), 294);
        JOIN_POINT_8 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onKeyDown", "com.evtetec.id.android.lightboxinteraction.DIDLightBoxActivity", "int:android.view.KeyEvent", "keyCode:event", "", "boolean"), 304);
        JOIN_POINT_9 = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onPause", "com.evtetec.id.android.lightboxinteraction.DIDLightBoxActivity", "", "", "", "void"), 329);
        JOIN_POINT_10 = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onDestroy", "com.evtetec.id.android.lightboxinteraction.DIDLightBoxActivity", "", "", "", "void"), 337);
        JOIN_POINT_11 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "finish", "com.evtetec.id.android.lightboxinteraction.DIDLightBoxActivity", "", "", "", "void"), 347);
        JOIN_POINT_12 = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onActivityResult", "com.evtetec.id.android.lightboxinteraction.DIDLightBoxActivity", "int:int:android.content.Intent", "requestCode:resultCode:intent", "", "void"), 364);
        JOIN_POINT_13 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "finishWithResult", "com.evtetec.id.android.lightboxinteraction.DIDLightBoxActivity", "com.evtetec.id.android.DIDResponse", "response", "", "void"), 375);
        JOIN_POINT_14 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "createBridgeOwner", "com.evtetec.id.android.lightboxinteraction.DIDLightBoxActivity", "", "", "", "com.evtetec.id.android.lightboxinteraction.DIDWebViewBridgeOwner"), 383);
    }

    static {
            // Runs once when the class is initialised, before any instance exists and so before
            // any lifecycle method can build a join point.
            initJoinPoints();
    }

    /**
     * These fields are declared after the static block but have no initializers, so the values
     * assigned by initJoinPoints are not overwritten.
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
    private static JoinPoint.StaticPart JOIN_POINT_10;
    private static JoinPoint.StaticPart JOIN_POINT_11;
    private static JoinPoint.StaticPart JOIN_POINT_12;
    private static JoinPoint.StaticPart JOIN_POINT_13;
    private static JoinPoint.StaticPart JOIN_POINT_14;

    /**
     * DIDReachabilityListener callback, only delivered while the monitor registered in onResume is
     * in place.
     */
    @Override
    @DIDTrace
    public void onNetworkReachabilityChange(boolean connected){
            // The boolean argument is boxed through Conversions because join-point arguments are
            // held as objects.
            JoinPoint joinPoint = Factory.makeJP(JOIN_POINT_0, this, this, Conversions.booleanObject(connected));
            traceOnNetworkReachabilityChange(this,connected,joinPoint, TraceAspect.aspectOf(), (ProceedingJoinPoint)joinPoint);
    }

    private static final Object traceOnNetworkReachabilityChange(DIDLightBoxActivity activity, boolean connected, JoinPoint thisJoinPoint, TraceAspect aspectInstance, ProceedingJoinPoint joinPoint) {
            MethodSignature methodSignature = (MethodSignature)joinPoint.getSignature();
            String className = methodSignature.getDeclaringType().getSimpleName();
            String methodName = methodSignature.getName();
            Object result = null;
            StopWatch stopWatch = new StopWatch();
            stopWatch.start();
            onNetworkReachabilityChangeBody(activity,connected,joinPoint);
            stopWatch.stop();
            Log.v(className, TraceAspect.ajc$inlineAccessMethod$com_evtetec_id_android_gintonic_aspect_TraceAspect$com_evtetec_id_android_gintonic_aspect_TraceAspect$buildLogMessage(methodName, stopWatch.getTotalTimeMillis()));
            return result;
    }

    private static final void onNetworkReachabilityChangeBody(DIDLightBoxActivity didLightBoxActivity, boolean connected, JoinPoint joinPoint){
        Log.d(TAG, String.format("onNetworkReachabilityChange(%s)", connected ? "CONNECT" : "***** DISCONNECT"));
        // First case: disconnected, interaction attached, activity alive and progress still
        // showing, so the alert is raised straight away. progressTracking must already exist here,
        // which onCreate ensures.
        if (!connected && didLightBoxActivity.lightBoxInteraction != null && DIDUtils.isContextAlive(didLightBoxActivity.mContext) && didLightBoxActivity.progressTracking.isProgressShowing()) {
            Log.w(DIDLogger.tag(TAG), "No network connection available.");

            didLightBoxActivity.networkDisconnectAlert();
        }
        else if (!connected && didLightBoxActivity.lightBoxInteraction != null && !DIDWebUtils.isConnected(didLightBoxActivity.mContext)) {
            didLightBoxActivity.networkDisconnectAlert();
        }
        else {
            Log.i("PRELOAD_INFO", "DIDLightBoxActivity reports that everything's fine on the connection front");
        }
    }
    /**
     * DIDActivityLaunchListener callback from the broadcast registered in onCreate.
     */
    @Override
    @DIDTrace
    public void onActivityLaunched(){
        JoinPoint joinPoint = Factory.makeJP(JOIN_POINT_1, this, this);
        traceOnActivityLaunched(this,joinPoint, TraceAspect.aspectOf(), (ProceedingJoinPoint)joinPoint);
    }

    private static final Object traceOnActivityLaunched(DIDLightBoxActivity activity, JoinPoint thisJoinPoint, TraceAspect aspectInstance, ProceedingJoinPoint joinPoint) {
        MethodSignature methodSignature = (MethodSignature)joinPoint.getSignature();
        String className = methodSignature.getDeclaringType().getSimpleName();
        String methodName = methodSignature.getName();
        Object result = null;
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        onActivityLaunchedBody(activity,joinPoint);
        stopWatch.stop();
        Log.v(className, TraceAspect.ajc$inlineAccessMethod$com_evtetec_id_android_gintonic_aspect_TraceAspect$com_evtetec_id_android_gintonic_aspect_TraceAspect$buildLogMessage(methodName, stopWatch.getTotalTimeMillis()));
        return result;
    }

    private static final void onActivityLaunchedBody(DIDLightBoxActivity didLightBoxActivity, JoinPoint joinPoint){
        // Ignored once the activity's context is no longer alive.
        if (DIDUtils.isContextAlive(didLightBoxActivity.mContext)) {

            Log.i("PRELOAD_INFO", "DIDLightBoxActivity.onActivityLaunched() called");

            Log.d(DIDLogger.tag(TAG), "onActivityLaunched() called.");

            // Cancel the current request unless it is one of these request codes.
            if (didLightBoxActivity.mRequest.getRequestCode() != 258
                    && didLightBoxActivity.mRequest.getRequestCode() != 262
                    && didLightBoxActivity.mRequest.getRequestCode() != 516) {
                Log.i("PRELOAD_INFO", "onActivityLaunched() called, but we have to cancel the current request");
                // With request code 258, 262 or 516 nothing is cancelled; with any other code, for
                // example 300, the interaction's cancelRequest runs.
                didLightBoxActivity.lightBoxInteraction.cancelRequest();
            }
        }
    }
    /**
     * Traced lifecycle entry; the real setup happens in onCreateBody.
     */
    @SuppressLint({"NewApi", "deprecation"})
    @Override
    @DIDTrace
    protected void onCreate(Bundle savedInstanceState){
        JoinPoint joinPoint = Factory.makeJP(JOIN_POINT_2, this, this, savedInstanceState);
        traceOnCreate(this,savedInstanceState,joinPoint, TraceAspect.aspectOf(), (ProceedingJoinPoint)joinPoint);
    }

    private static final Object traceOnCreate(DIDLightBoxActivity activity, Bundle savedInstanceState, JoinPoint thisJoinPoint, TraceAspect aspectInstance, ProceedingJoinPoint joinPoint) {
        MethodSignature methodSignature = (MethodSignature)joinPoint.getSignature();
        String className = methodSignature.getDeclaringType().getSimpleName();
        String methodName = methodSignature.getName();
        Object result = null;
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        onCreateBody(activity,savedInstanceState,joinPoint);
        stopWatch.stop();
        Log.v(className, TraceAspect.ajc$inlineAccessMethod$com_evtetec_id_android_gintonic_aspect_TraceAspect$com_evtetec_id_android_gintonic_aspect_TraceAspect$buildLogMessage(methodName, stopWatch.getTotalTimeMillis()));
        return result;
    }

    /**
     * The order below is required: super first, then layout, context, request, progress wiring and
     * broadcast registration, then the web view group, and attaching the interaction last, because
     * each later step uses what the earlier ones set.
     */
    private static final void onCreateBody(DIDLightBoxActivity didLightBoxActivity, Bundle savedInstanceState, JoinPoint joinPoint){
        Log.i("PRELOAD_INFO", "DIDLightBoxActivity.onCreate() called");

        // super.onCreate must run before setContentView inside configureLayout.
        didLightBoxActivity.superOnCreate(savedInstanceState);

        // Must come before findViewById for the web view group, because the views exist only after
        // setContentView.
        didLightBoxActivity.configureLayout();

        didLightBoxActivity.mContext = didLightBoxActivity;

        // getParcelableExtra yields null when the extra is missing; onResume and other paths
        // dereference mRequest without a check, so the launching intent must carry it.
        didLightBoxActivity.mRequest = didLightBoxActivity.getIntent().getParcelableExtra(REQUEST_EXTRA_NAME);

        didLightBoxActivity.progressTracking = new DIDProgressDisplay(didLightBoxActivity);

        // The handler gets the progress display before any message can reach it from the bridge
        // owner.
        didLightBoxActivity.webViewStateHandler.setProgressTracking(didLightBoxActivity.progressTracking);

        // From here on, launches announced through DIDActivityLaunchBroadcast reach
        // onActivityLaunched until onDestroy unregisters.
        didLightBoxActivity.mDIDActivityLaunch.registerContext(didLightBoxActivity.mContext, didLightBoxActivity);

        didLightBoxActivity.webViewGroup = new DIDWebViewGroup((LinearLayout) didLightBoxActivity.findViewById(R.id.did_webview_group));
        didLightBoxActivity.webViewStateHandler.setWebViewGroup(didLightBoxActivity.webViewGroup);

        // Starting only when not already showing avoids a second start if the progress display is
        // already visible.
        if (!didLightBoxActivity.progressTracking.isProgressShowing()) {
            didLightBoxActivity.progressTracking.startProgress();
        }

        // Attaching needs mContext, the state handler and the web view group, which is why it runs
        // last.
        didLightBoxActivity.onAttachToLightBoxInteraction();
    }
    /**
     * Connects this activity to a light box interaction; called only from onCreate here.
     */
    @DIDTrace
    private void onAttachToLightBoxInteraction(){
        JoinPoint joinPoint = Factory.makeJP(JOIN_POINT_3, this, this);
        traceOnAttachToLightBoxInteraction(this,joinPoint, TraceAspect.aspectOf(), (ProceedingJoinPoint)joinPoint);
    }

    private static final Object traceOnAttachToLightBoxInteraction(DIDLightBoxActivity activity, JoinPoint thisJoinPoint, TraceAspect aspectInstance, ProceedingJoinPoint joinPoint) {
        MethodSignature methodSignature = (MethodSignature)joinPoint.getSignature();
        String className = methodSignature.getDeclaringType().getSimpleName();
        String methodName = methodSignature.getName();
        Object result = null;
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        onAttachToLightBoxInteractionBody(activity,joinPoint);
        stopWatch.stop();
        Log.v(className, TraceAspect.ajc$inlineAccessMethod$com_evtetec_id_android_gintonic_aspect_TraceAspect$com_evtetec_id_android_gintonic_aspect_TraceAspect$buildLogMessage(methodName, stopWatch.getTotalTimeMillis()));
        return result;
    }

    private static final void onAttachToLightBoxInteractionBody(DIDLightBoxActivity didLightBoxActivity, JoinPoint joinPoint){
        Log.i("PRELOAD_INFO", "onAttachToLightBoxInteraction() called");

        // An existing interaction is kept only when it is non-null and its bridge is ready;
        // otherwise the cached one is fetched from the DIDLightBoxInteractionLifecycle singleton
        // and rewired.
        if (didLightBoxActivity.lightBoxInteraction == null || !didLightBoxActivity.lightBoxInteraction.isLightBoxBridgeReady()) {
            didLightBoxActivity.lightBoxInteraction = DIDLightBoxInteractionLifecycle.getInstance().getCachedLightBoxInteraction(didLightBoxActivity.mContext);
            didLightBoxActivity.webViewStateHandler.setLightBoxInteraction(didLightBoxActivity.lightBoxInteraction);
            // The interaction must already be assigned on the line above, because the bridge
            // owner's constructor reads its isWebViewLoading state.
            didLightBoxActivity.lightBoxInteraction.setBridgeOwner(didLightBoxActivity.createBridgeOwner());
            // The interaction's web view becomes the bottom of the group's stack, below any child
            // windows pushed later.
            didLightBoxActivity.webViewGroup.push(didLightBoxActivity.lightBoxInteraction.getWebView());
        }
    }
    /**
     * Receives new requests while the activity is already running; they are queued rather than
     * replacing the current request.
     */
    @Override
    @DIDTrace
    protected void onNewIntent(Intent intent){
        JoinPoint joinPoint = Factory.makeJP(JOIN_POINT_4, this, this, intent);
        traceOnNewIntent(this,intent,joinPoint, TraceAspect.aspectOf(), (ProceedingJoinPoint)joinPoint);
    }

    private static final Object traceOnNewIntent(DIDLightBoxActivity activity, Intent intent, JoinPoint thisJoinPoint, TraceAspect aspectInstance, ProceedingJoinPoint joinPoint) {
        MethodSignature methodSignature = (MethodSignature)joinPoint.getSignature();
        String className = methodSignature.getDeclaringType().getSimpleName();
        String methodName = methodSignature.getName();
        Object result = null;
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        onNewIntentBody(activity,intent,joinPoint);
        stopWatch.stop();
        Log.v(className, TraceAspect.ajc$inlineAccessMethod$com_evtetec_id_android_gintonic_aspect_TraceAspect$com_evtetec_id_android_gintonic_aspect_TraceAspect$buildLogMessage(methodName, stopWatch.getTotalTimeMillis()));
        return result;
    }

    private static final void onNewIntentBody(DIDLightBoxActivity didLightBoxActivity, Intent intent, JoinPoint joinPoint){
        Log.i("PRELOAD_INFO", "DIDLightBoxActivity.onNewIntent() called");

        didLightBoxActivity.superOnNewIntent(intent);

        // Requests are only taken while the activity's context is alive.
        if (DIDUtils.isContextAlive(didLightBoxActivity.mContext)) {
            DIDRequest request = intent.getParcelableExtra(REQUEST_EXTRA_NAME);

            // A missing request, or one with the same request code as mRequest, is ignored, so
            // re-sending the current request does not queue a duplicate.
            if (request != null && request.getRequestCode() != didLightBoxActivity.mRequest.getRequestCode()) {
                Log.d(DIDLogger.tag(TAG), request.toString());

                // Queue rule: if the queue is empty, the new request is added. Otherwise the queue
                // is rebuilt, and the new request replaces any queued one with the same code in
                // the same position, or else joins the end. For example, with [A(258), B(262)]
                // queued, a new C(262) gives [A, C] and a new D(263) gives [A, B, D].
                if (didLightBoxActivity.mRequestQueue.isEmpty()) {
                    didLightBoxActivity.mRequestQueue.add(request);
                } else {
                    Queue<DIDRequest> requestQueue = new LinkedList<DIDRequest>();
                    for (DIDRequest bufferedRequest : didLightBoxActivity.mRequestQueue) {
                        if (bufferedRequest.getRequestCode() != request.getRequestCode()) {
                            requestQueue.add(bufferedRequest);
                        } else {
                            requestQueue.add(request);
                        }
                    }
                    if (!requestQueue.contains(request)) {
                        requestQueue.add(request);
                    }
                    didLightBoxActivity.mRequestQueue = requestQueue;
                }
            }
        }
    }
    /**
     * Traced focus callback.
     */
    @Override
    @DIDTrace
    public void onWindowFocusChanged(boolean hasFocus){
        JoinPoint joinPoint = Factory.makeJP(JOIN_POINT_6, this, this, Conversions.booleanObject(hasFocus));
        traceOnWindowFocusChanged(this,hasFocus,joinPoint, TraceAspect.aspectOf(), (ProceedingJoinPoint)joinPoint);
    }

    private static final Object traceOnWindowFocusChanged(DIDLightBoxActivity activity, boolean hasFocus, JoinPoint thisJoinPoint, TraceAspect aspectInstance, ProceedingJoinPoint joinPoint) {
        MethodSignature methodSignature = (MethodSignature)joinPoint.getSignature();
        String className = methodSignature.getDeclaringType().getSimpleName();
        String methodName = methodSignature.getName();
        Object result = null;
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        onWindowFocusChangedBody(activity,hasFocus,joinPoint);
        stopWatch.stop();
        Log.v(className, TraceAspect.ajc$inlineAccessMethod$com_evtetec_id_android_gintonic_aspect_TraceAspect$com_evtetec_id_android_gintonic_aspect_TraceAspect$buildLogMessage(methodName, stopWatch.getTotalTimeMillis()));
        return result;
    }

    private static final void onWindowFocusChangedBody(DIDLightBoxActivity didLightBoxActivity, boolean hasFocus, JoinPoint joinPoint){
        didLightBoxActivity.superOnWindowFocusChanged(hasFocus);

        // On gaining focus the navigation UI message is sent again so the Close and Back buttons
        // match the current mShowCloseButton; losing focus only reaches the superclass.
        if (hasFocus) {
            didLightBoxActivity.webViewStateHandler.sendMessage(didLightBoxActivity.constructSetNavigationUIMessage());
        }
    }

    /**
     * Builds a {@link Message} from {@link #mShowCloseButton} that configures the Close and Back buttons
     * in the UI overlay.
     */
    @DIDTrace
    final Message constructSetNavigationUIMessage(){
        // The trace wrapper returns an Object, which is cast back to Message here.
        JoinPoint joinPoint = Factory.makeJP(JOIN_POINT_7, this, this);
        return (Message) traceConstructSetNavigationUIMessage(this,joinPoint, TraceAspect.aspectOf(), (ProceedingJoinPoint)joinPoint);
    }

    /**
     * Unlike the void wrappers, this one keeps the body's return value and hands it back after
     * logging the time.
     */
    private static final Object traceConstructSetNavigationUIMessage(DIDLightBoxActivity activity, JoinPoint thisJoinPoint, TraceAspect aspectInstance, ProceedingJoinPoint joinPoint) {
        MethodSignature methodSignature = (MethodSignature)joinPoint.getSignature();
        String className = methodSignature.getDeclaringType().getSimpleName();
        String methodName = methodSignature.getName();
        Object result = null;
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        result = constructSetNavigationUIMessageBody(activity,joinPoint);
        stopWatch.stop();
        Log.v(className, TraceAspect.ajc$inlineAccessMethod$com_evtetec_id_android_gintonic_aspect_TraceAspect$com_evtetec_id_android_gintonic_aspect_TraceAspect$buildLogMessage(methodName, stopWatch.getTotalTimeMillis()));
        return result;
    }

    private static final Message constructSetNavigationUIMessageBody(DIDLightBoxActivity didLightBoxActivity, JoinPoint joinPoint){

        // A new Message is built on each call, so every send carries its own instance with the
        // flag value of that moment.
        Message msg = new Message();
        msg.what = 21;
        // The boolean is autoboxed into msg.obj; the handler reads the close-button visibility
        // from there.
        msg.obj = didLightBoxActivity.mShowCloseButton;

        return msg;
    }
    @Override
    @DIDTrace
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // keyCode is boxed for the join point and the wrapper's Boolean result is unboxed on
        // return.
        JoinPoint joinPoint = Factory.makeJP(JOIN_POINT_8, this, this, Conversions.intObject(keyCode), event);
        return Conversions.booleanValue(traceOnKeyDown(this,keyCode,event,joinPoint, TraceAspect.aspectOf(), (ProceedingJoinPoint)joinPoint));
    }

    /**
     * Returns the body's handled flag as a Boolean after timing it.
     */
    private static final Object traceOnKeyDown(DIDLightBoxActivity activity, int keyCode, KeyEvent event, JoinPoint thisJoinPoint, TraceAspect aspectInstance, ProceedingJoinPoint joinPoint) {
        MethodSignature methodSignature = (MethodSignature)joinPoint.getSignature();
        String className = methodSignature.getDeclaringType().getSimpleName();
        String methodName = methodSignature.getName();
        Object result = null;
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        result = Conversions.booleanObject(onKeyDownBody(activity,keyCode,event,joinPoint));
        stopWatch.stop();
        Log.v(className, TraceAspect.ajc$inlineAccessMethod$com_evtetec_id_android_gintonic_aspect_TraceAspect$com_evtetec_id_android_gintonic_aspect_TraceAspect$buildLogMessage(methodName, stopWatch.getTotalTimeMillis()));
        return result;
    }

    private static final boolean onKeyDownBody(DIDLightBoxActivity didLightBoxActivity, int keyCode, KeyEvent event, JoinPoint joinPoint){
        // Starts as handled, so every back-key branch below reports the key as consumed.
        boolean ret = true;
        // Only the first press of BACK (repeat count 0) with an attached interaction is handled
        // here; held-down repeats and all other keys go to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) && (didLightBoxActivity.lightBoxInteraction != null)) {

            // More than one web view means a child window is on top, so message 18 goes to the
            // handler and the main page is left as it is.
            if (didLightBoxActivity.webViewGroup.count() > 1) {

                Message msg = new Message();
                msg.what = 18;
                didLightBoxActivity.webViewStateHandler.sendMessage(msg);

            } else if (didLightBoxActivity.mStopCloseEvent) {
                // The page asked to intercept close through showClose, so closing is handed to the
                // interaction.
                didLightBoxActivity.lightBoxInteraction.requestClose();
            } else if (didLightBoxActivity.lightBoxInteraction.getWebView() != null && didLightBoxActivity.lightBoxInteraction.getWebView().canGoBack()) {
                // Navigates back in the main web view's own history while it has one.
                didLightBoxActivity.lightBoxInteraction.getWebView().goBack();
            } else {
                // With no child window, no close interception and no history, the request is
                // cancelled and the interaction prepared for its next page. For example count 1,
                // mStopCloseEvent false and canGoBack false takes this branch.
                didLightBoxActivity.lightBoxInteraction.cancelRequest();
                didLightBoxActivity.lightBoxInteraction.prepareToDisplayNextPage();
            }
        } else {
            ret = didLightBoxActivity.superOnKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Traced lifecycle entry for pausing.
     */
    @DIDTrace
    @Override
    protected void onPause(){
        JoinPoint joinPoint = Factory.makeJP(JOIN_POINT_9, this, this);
        traceOnPause(this,joinPoint, TraceAspect.aspectOf(), (ProceedingJoinPoint)joinPoint);
    }

    private static final Object traceOnPause(DIDLightBoxActivity activity, JoinPoint thisJoinPoint, TraceAspect aspectInstance, ProceedingJoinPoint joinPoint) {
        MethodSignature methodSignature = (MethodSignature)joinPoint.getSignature();
        String className = methodSignature.getDeclaringType().getSimpleName();
        String methodName = methodSignature.getName();
        Object result = null;
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        onPauseBody(activity,joinPoint);
        stopWatch.stop();
        Log.v(className, TraceAspect.ajc$inlineAccessMethod$com_evtetec_id_android_gintonic_aspect_TraceAspect$com_evtetec_id_android_gintonic_aspect_TraceAspect$buildLogMessage(methodName, stopWatch.getTotalTimeMillis()));
        return result;
    }

    private static final void onPauseBody(DIDLightBoxActivity didLightBoxActivity, JoinPoint joinPoint){
        Log.i("PRELOAD_INFO", "DIDLightBoxActivity.onPause() called");
        didLightBoxActivity.superOnPause();

        // Monitoring stops while paused; onResume registers a new monitor.
        didLightBoxActivity.removeAnyActiveNetworkMonitoring();
    }

    /**
     * Traced lifecycle entry for teardown.
     */
    @DIDTrace
    @Override
    protected void onDestroy(){
        JoinPoint joinPoint = Factory.makeJP(JOIN_POINT_10, this, this);
        traceOnDestroy(this,joinPoint, TraceAspect.aspectOf(), (ProceedingJoinPoint)joinPoint);
    }

    private static final Object traceOnDestroy(DIDLightBoxActivity activity, JoinPoint thisJoinPoint, TraceAspect aspectInstance, ProceedingJoinPoint joinPoint) {
        MethodSignature methodSignature = (MethodSignature)joinPoint.getSignature();
        String className = methodSignature.getDeclaringType().getSimpleName();
        String methodName = methodSignature.getName();
        Object result = null;
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        onDestroyBody(activity,joinPoint);
        stopWatch.stop();
        Log.v(className, TraceAspect.ajc$inlineAccessMethod$com_evtetec_id_android_gintonic_aspect_TraceAspect$com_evtetec_id_android_gintonic_aspect_TraceAspect$buildLogMessage(methodName, stopWatch.getTotalTimeMillis()));
        return result;
    }

    private static final void onDestroyBody(DIDLightBoxActivity didLightBoxActivity, JoinPoint joinPoint){
        didLightBoxActivity.superOnDestroy();
        Log.d(DIDLogger.tag(TAG), "onDestroy()");
        // Does nothing if onPause or onReady already removed the monitor.
        didLightBoxActivity.removeAnyActiveNetworkMonitoring();
        // Pairs with the registration in onCreate, so onActivityLaunched is not delivered after
        // destruction.
        didLightBoxActivity.mDIDActivityLaunch.unregisterContext(didLightBoxActivity.mContext);
        // Clears the web view group that onCreate built and the bridge owner filled.
        didLightBoxActivity.webViewGroup.clearViews();
    }
    /**
     * Overrides finish so that queued requests are served before the activity really closes.
     */
    @DIDTrace
    @Override
    public void finish(){
        JoinPoint joinPoint = Factory.makeJP(JOIN_POINT_11, this, this);
        traceFinish(this,joinPoint, TraceAspect.aspectOf(), (ProceedingJoinPoint)joinPoint);
    }

    private static final Object traceFinish(DIDLightBoxActivity activity, JoinPoint thisJoinPoint, TraceAspect aspectInstance, ProceedingJoinPoint joinPoint) {
        MethodSignature methodSignature = (MethodSignature)joinPoint.getSignature();
        String className = methodSignature.getDeclaringType().getSimpleName();
        String methodName = methodSignature.getName();
        Object result = null;
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        finishBody(activity,joinPoint);
        stopWatch.stop();
        Log.v(className, TraceAspect.ajc$inlineAccessMethod$com_evtetec_id_android_gintonic_aspect_TraceAspect$com_evtetec_id_android_gintonic_aspect_TraceAspect$buildLogMessage(methodName, stopWatch.getTotalTimeMillis()));
        return result;
    }

    private static final void finishBody(DIDLightBoxActivity didLightBoxActivity, JoinPoint joinPoint){
        Log.i("PRELOAD_INFO", "DIDLightBoxActivity.finish() called");

        // Only an empty queue lets the activity really finish.
        if (didLightBoxActivity.mRequestQueue.isEmpty()) {
            didLightBoxActivity.superFinish();
        } else {
            // Otherwise the activity stays open: message 19 goes to the handler, the queue head
            // becomes mRequest and the web view resumes with it. With [A, B] queued, the first
            // finish serves A, the second serves B and the third closes the activity.
            Message closedWebViewMsg = new Message();
            closedWebViewMsg.what = 19;
            didLightBoxActivity.webViewStateHandler.sendMessage(closedWebViewMsg);

            didLightBoxActivity.mRequest = didLightBoxActivity.mRequestQueue.poll();

            didLightBoxActivity.onResumeWebView();
        }
    }

    /**
     * Traced result callback for activities started from here.
     */
    @DIDTrace
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        // Three arguments are passed to the join point as an object array, with the two ints
        // boxed.
        JoinPoint joinPoint = Factory.makeJP(JOIN_POINT_12, this, this, new Object[]{Conversions.intObject(requestCode), Conversions.intObject(resultCode), intent});
        traceOnActivityResult(this,requestCode,resultCode,intent,joinPoint, TraceAspect.aspectOf(), (ProceedingJoinPoint)joinPoint);
    }

    private static final Object traceOnActivityResult(DIDLightBoxActivity activity, int requestCode, int resultCode, Intent intent, JoinPoint thisJoinPoint, TraceAspect aspectInstance, ProceedingJoinPoint joinPoint) {
        MethodSignature methodSignature = (MethodSignature)joinPoint.getSignature();
        String className = methodSignature.getDeclaringType().getSimpleName();
        String methodName = methodSignature.getName();
        Object result = null;
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        onActivityResultBody(activity,requestCode,resultCode,intent,joinPoint);
        stopWatch.stop();
        Log.v(className, TraceAspect.ajc$inlineAccessMethod$com_evtetec_id_android_gintonic_aspect_TraceAspect$com_evtetec_id_android_gintonic_aspect_TraceAspect$buildLogMessage(methodName, stopWatch.getTotalTimeMillis()));
        return result;
    }

    private static final void onActivityResultBody(DIDLightBoxActivity didLightBoxActivity, int requestCode, int resultCode, Intent intent, JoinPoint joinPoint){
        Log.i("PRELOAD_INFO", "Calling DIDLightBoxActivity.onActivityResult()");

        didLightBoxActivity.superOnActivityResult(requestCode, resultCode, intent);

        // For request codes DIDExternalFactory treats as external, the interaction is prepared for
        // its next page before finishing.
        if (DIDExternalFactory.isExternal(requestCode)) {
            didLightBoxActivity.lightBoxInteraction.prepareToDisplayNextPage();
        }

        // Every result ends here with a response built from resultCode and the current mRequest;
        // because finish may serve a queued request, the activity can stay open afterwards.
        didLightBoxActivity.finishWithResult(new DIDResponse(resultCode, didLightBoxActivity.mRequest));
    }

    /**
     * Reports a response and then closes, or moves on to the next queued request.
     */
    @DIDTrace
    private void finishWithResult(DIDResponse response){
        JoinPoint joinPoint = Factory.makeJP(JOIN_POINT_13, this, this, response);
        traceFinishWithResult(this,response,joinPoint, TraceAspect.aspectOf(), (ProceedingJoinPoint)joinPoint);
    }

    private static final Object traceFinishWithResult(DIDLightBoxActivity activity, DIDResponse response, JoinPoint thisJoinPoint, TraceAspect aspectInstance, ProceedingJoinPoint joinPoint) {
        MethodSignature methodSignature = (MethodSignature)joinPoint.getSignature();
        String className = methodSignature.getDeclaringType().getSimpleName();
        String methodName = methodSignature.getName();
        Object result = null;
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        finishWithResultBody(activity,response,joinPoint);
        stopWatch.stop();
        Log.v(className, TraceAspect.ajc$inlineAccessMethod$com_evtetec_id_android_gintonic_aspect_TraceAspect$com_evtetec_id_android_gintonic_aspect_TraceAspect$buildLogMessage(methodName, stopWatch.getTotalTimeMillis()));
        return result;
    }

    private static final void finishWithResultBody(DIDLightBoxActivity didLightBoxActivity, DIDResponse response,JoinPoint joinPoint)
    {
        // The response goes to the session manager first, then the same code becomes the activity
        // result, with the launching intent attached.
        DIDSessionManager.getInstance(didLightBoxActivity.mContext).sendResponse(response);
        didLightBoxActivity.setResult(response.getResponseCode(), didLightBoxActivity.getIntent());
        // Goes through the overridden finish, so with requests still queued the activity takes the
        // next one instead of closing.
        didLightBoxActivity.finish();
    }

    /**
     * Creates the delegate that reacts to state changes of the attached WebView and passes them to this Activity.
     */
    @NonNull
    @DIDTrace
    private DIDWebViewBridgeOwner createBridgeOwner(){
        // The wrapper's Object result is cast back to the bridge owner type.
        JoinPoint joinPoint = Factory.makeJP(JOIN_POINT_14, this, this);
        return (DIDWebViewBridgeOwner) traceCreateBridgeOwner(this,joinPoint, TraceAspect.aspectOf(), (ProceedingJoinPoint)joinPoint);
    }

    private static final Object traceCreateBridgeOwner(DIDLightBoxActivity activity, JoinPoint thisJoinPoint, TraceAspect aspectInstance, ProceedingJoinPoint joinPoint) {
        MethodSignature methodSignature = (MethodSignature)joinPoint.getSignature();
        String className = methodSignature.getDeclaringType().getSimpleName();
        String methodName = methodSignature.getName();
        Object result = null;
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        result = createBridgeOwnerBody(activity,joinPoint);
        stopWatch.stop();
        Log.v(className, TraceAspect.ajc$inlineAccessMethod$com_evtetec_id_android_gintonic_aspect_TraceAspect$com_evtetec_id_android_gintonic_aspect_TraceAspect$buildLogMessage(methodName, stopWatch.getTotalTimeMillis()));
        return result;
    }

    /**
     * A new owner is made on each call, and it captures the interaction's loading state at this
     * moment.
     */
    private static final DIDWebViewBridgeOwner createBridgeOwnerBody(DIDLightBoxActivity didLightBoxActivity, JoinPoint joinPoint){
        return new DIDLightBoxWebViewBridgeOwner(didLightBoxActivity);
    }

}
