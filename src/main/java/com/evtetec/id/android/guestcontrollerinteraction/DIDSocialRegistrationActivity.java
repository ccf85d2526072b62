/*
 * Runs a social login through an external provider and reports the outcome to the session manager.
 * An external object, chosen by the request code, supplies login data; its callback hands that
 * data to GuestController.loginSocial. On success the guest and authenticator data are stored, a
 * response is sent, and a marketing update may follow before the activity finishes. On failure the
 * external data and parts of the original request data are packed into the request's JSON, and
 * DIDLightBoxActivity is launched with it. Lifecycle events are forwarded to the external object,
 * and a reachability listener ends the flow if the network drops while progress is showing.
 */
package com.evtetec.id.android.guestcontrollerinteraction;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.evtetec.id.android.DIDActivityLauncher;
import com.evtetec.id.android.DIDAuthenticatorUtils;
import com.evtetec.id.android.DIDException;
import com.evtetec.id.android.DIDGuest;
import com.evtetec.id.android.DIDLogger;
import com.evtetec.id.android.DIDReachability;
import com.evtetec.id.android.DIDRequest;
import com.evtetec.id.android.DIDResponse;
import com.evtetec.id.android.DIDSessionConfig;
import com.evtetec.id.android.DIDSessionManager;
import com.evtetec.id.android.DIDStateManager;
import com.evtetec.id.android.DIDUtils;
import com.evtetec.id.android.DIDWebUtils;
import com.evtetec.id.android.InternalImprovedDIDSessionManager;
import com.evtetec.id.android.R;
import com.evtetec.id.android.external.DIDExternal;
import com.evtetec.id.android.external.DIDExternalCallback;
import com.evtetec.id.android.external.DIDExternalData;
import com.evtetec.id.android.external.DIDExternalFactory;
import com.evtetec.id.android.gintonic.annotation.DIDTrace;
import com.evtetec.id.android.guestcontroller.GuestController;
import com.evtetec.id.android.guestcontroller.GuestControllerError;
import com.evtetec.id.android.guestcontroller.GuestControllerResponse;
import com.evtetec.id.android.lightboxinteraction.DIDLightBoxActivity;
import com.evtetec.id.android.lightboxinteraction.DIDLightBoxInteractionLifecycle;
import com.evtetec.id.android.lightboxinteraction.DIDProgressDisplay;
import com.evtetec.id.android.localdata.DIDGuestDataStorageStrategy;
import com.evtetec.id.android.localdata.DIDGuestDataStorageStrategyFactory;
import com.android.volley.VolleyError;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own reachability listener: it is registered in onCreate and onResume and
 * unregistered in onPause and onDestroy.
 */
public class DIDSocialRegistrationActivity extends FragmentActivity implements DIDReachability.DIDReachabilityListener {

    /**
     * Used as the log tag, wrapped by DIDLogger.tag in most places and raw in
     * handleSocialLoginError.
     */
    private static final String TAG = DIDSocialRegistrationActivity.class.getSimpleName();
    /**
     * Intent extra key under which the launching intent must carry the DIDRequest parcelable;
     * onCreate reads it, and later steps dereference mRequest without a null check.
     */
    static final String REQUEST_EXTRA_NAME = "com.evtetec.id.android.REQUEST";

    /**
     * Provider object created lazily in initExternalLogin from the request code; it stays null
     * until then, so every lifecycle forward checks for null first.
     */
    private DIDExternal mDIDExternal;
    /**
     * Set only by the external callback's onExternalData; loginSocial and handleSocialLoginError
     * read it afterwards.
     */
    private DIDExternalData mDIDExternalData;

    /**
     * Holds this activity and serves as the Context passed to every SDK singleton and helper.
     */
    private Context context;
    private DIDRequest mRequest;
    /**
     * Replaced with a new instance in onCreate; it is shown while external data and the login and
     * update calls are pending, and reachability handling reads whether it is showing.
     */
    private DIDProgressDisplay progressTracking = new DIDProgressDisplay(this);
    /**
     * onPause and onDestroy set this to null after unregistering, so onResume must rebuild it
     * before registering again.
     */
    private DIDReachability mDIDReachability = new DIDReachability();
    /**
     * Set to true only in handleSocialLoginError; onActivityResult reads it so a hand-off to
     * LightBox keeps the one-shot login success action instead of clearing it.
     */
    private boolean willHandOffToLightBox = false;
    /**
     * Assigned in initExternalLogin, before the external data is requested, because the success
     * branches of both GuestController calls write guest data into it.
     */
    private DIDGuestDataStorageStrategy guestDataStorageStrategy;

    @Override
    @DIDTrace
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press, not auto-repeats, prepares LightBox
        // synchronization for the next page; the default back handling still runs afterwards.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            DIDLightBoxInteractionLifecycle.getInstance().getLightBoxSynchronization().prepareToDisplayNextPage();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNetworkReachabilityChange(boolean isConnected) {
        // A lost connection while this activity is alive and showing progress means a call is in
        // flight, so the flow ends with response code 7 and a DIDException built with the same
        // code.
        if (!isConnected && DIDUtils.isContextAlive(context) && progressTracking.isProgressShowing()) {
            Log.w(DIDLogger.tag(TAG), "No network connection available.");
            DIDResponse response = new DIDResponse(7, mRequest, new DIDException(7));
            finishWithResult(response);
        }
        else if (!isConnected && DIDWebUtils.isConnected(context)) {
            DIDResponse response = new DIDResponse(7, mRequest, new DIDException(7));
        }
        else {
            Log.i("PRELOAD_INFO", "DIDSocialRegistrationActivity reports that everything's fine on the connection front");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("PRELOAD_INFO", "DIDSocialRegistrationActivity.onCreate() called");
        super.onCreate(savedInstanceState);
        // Set before anything else, because reachability registration, layout and the external
        // login all use this context.
        context = this;
        // The request carries both the request code used to pick the external provider and the
        // JSON request data that is read and later rewritten.
        mRequest = getIntent().getParcelableExtra(REQUEST_EXTRA_NAME);
        progressTracking = new DIDProgressDisplay(this);
        // Registered here and again on every resume.
        mDIDReachability.registerContext(context, this);
        configureLayout();
        // Started last, once the context, request, progress display and layout are in place.
        initExternalLogin();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs the request on each resume.
        Log.d(DIDLogger.tag(TAG), "onResume() " + mRequest.toString());
        // onPause discards the reachability object, so a resume after a pause builds a new one
        // here before registering.
        if (mDIDReachability == null) {
            mDIDReachability = new DIDReachability();
        }
        mDIDReachability.registerContext(context, this);
    }

    private void configureLayout() {
        // See if the DisneyIdSdk has been set to hide the status bar. If so,
        // set a theme that hides the status bar.
        if (DIDSessionConfig.isStatusBarHidden()) {
            // The theme is set before setContentView so it applies to the inflated layout.
            setTheme(R.style.DisneyIDTheme_NoStatusBar);
        }

        setContentView(R.layout.did_activity_layout);
        ImageView backgroundView = (ImageView) this.findViewById(R.id.did_background);
        // The background bitmap is wrapped so that its tile mode can be set; only the horizontal
        // axis is set to repeat.
        BitmapDrawable bg = new BitmapDrawable(this.getResources(),
                BitmapFactory.decodeResource(this.getResources(), R.drawable.did_background));
        bg.setTileModeX(Shader.TileMode.REPEAT);
        // View.setBackground exists only from API 16; older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            backgroundView.setBackground(bg);
        }
        else {
            backgroundView.setBackgroundDrawable(bg);
        }

    }

    /**
     * Show progress indicator and call the External Login api to get the
     * external login credentials, or kick off the social access flow. If an
     * error occurs at this step, no registration occurs and we return an error
     * response to the caller of the Disney id android sdk.
     */
    private void initExternalLogin() {
        // Each step below is a precondition for the next: storage strategy, external object,
        // callback, then the data request.
        Log.d(DIDLogger.tag(TAG), "initExternalLogin()");
        Log.i("PRELOAD_INFO", "DIDSocialRegistrationActivity.initExternalLogin() called");

        // The storage strategy is picked from the SSO configuration and must exist before any
        // success callback writes guest data.
        guestDataStorageStrategy = DIDGuestDataStorageStrategyFactory.getGuestDataStorageStrategy(context,
                DIDSessionConfig.getSSOConfiguration());

        // An existing external object is reused; a new one is created only on the first call.
        if (mDIDExternal == null) {
            // The factory picks a provider by request code; a null result means no provider for
            // this code, so the flow ends with response code -1.
            mDIDExternal = DIDExternalFactory.instance().createExternal(mRequest.getRequestCode());
            if (mDIDExternal == null) {
                finishWithResult(new DIDResponse(-1, mRequest));
                return;
            }
            mDIDExternal.setContext(context);
            // If the provider's check fails, the method returns before progress starts or the
            // callback is set, so nothing further happens from here.
            if (!mDIDExternal.check()) {
                return;
            }
        }
        // The provider's onResume is called before the callback is attached and data is requested.
        mDIDExternal.onResume();
        progressTracking.startProgress();
        // The callback decides the three outcomes: data leads to loginSocial; a cancel clears the
        // one-shot login success action and ends with code 0; an error ends with code -1 carrying
        // the exception.
        mDIDExternal.setCallback(new DIDExternalCallback() {
            @Override
            public void onExternalData(DIDExternalData externalData) {
                Log.i("PRELOAD_INFO", "Successfully retrieved external data, calling loginSocial()");
                mDIDExternalData = externalData;
                loginSocial();
            }

            @Override
            public void onCancel() {
                Log.i("PRELOAD_INFO", "Cancelled attempt to retrieve external data");
                InternalImprovedDIDSessionManager.sharedInstance(context).setOneShotLoginSuccessAction(null);
                finishWithResult(new DIDResponse(0, mRequest));
            }

            @Override
            public void onError(DIDException exception) {
                Log.i("PRELOAD_INFO", "Error trying to retrieve external data");
                finishWithResult(new DIDResponse(-1, mRequest, exception));
            }
        });
        // Requested only after the callback is attached, so a result delivered straight away still
        // has a listener.
        mDIDExternal.getExternalData();
    }

    /**
     * prepare the DIDResponse and finish this activity with setResult
     * 
     * @param response
     */
    private void finishWithResult(DIDResponse response) {
        // The order matters: LightBox is prepared, the response goes to the session manager, the
        // response code becomes the activity result with the original intent, then the activity
        // finishes. For example, a cancel sends code 0 both ways.
        DIDLightBoxInteractionLifecycle.getInstance().getLightBoxSynchronization().prepareToDisplayNextPage();
        DIDSessionManager.getInstance(context).sendResponse(response);
        setResult(response.getResponseCode(), getIntent());
        finish();
    }

    /**
     * Show progress indicator and submit a request to the Guest Controller to
     * attempt the social login. If an error occurs at this step, the type of
     * error determines whether the attempt to launch "light box" will happen.
     */
    private void loginSocial() {

        // Without external data there is no login input, so the flow ends with response code -1.
        if (mDIDExternalData == null) {
            finishWithResult(new DIDResponse(-1, mRequest));
            return;
        }
        progressTracking.startProgress();

        // The service call is marked as started and its start time is kept, so that both listener
        // callbacks can report its duration to trackServiceEnd.
        final DIDStateManager stateManager = DIDStateManager.getInstance(context);
        Map<String, String> headers = stateManager.getCurrentSessionIds();
        stateManager.markServiceCallStart();
        final long serviceCallStartTime = System.currentTimeMillis();

        // onResponse gets a parsed GuestController response, which may still carry errors;
        // onErrorResponse gets a Volley failure.
        GuestController.loginSocial(context, headers, mDIDExternalData.getLoginInput(),
                new GuestController.GuestControllerListener() {
                    @Override
                    public void onResponse(GuestControllerResponse response) {
                        Log.i("PRELOAD_INFO", "about to handle onResponse() callback for call to GuestController's loginSocial()");
                        boolean requestSucceeded = true; // Initialize this to true
                                                         // here because we can't
                                                         // tell for sure if the
                                                         // request succeeded
                                                         // until the first
                                                         // if-block in the try
                                                         // block below.
                        String categoryTracker = null;
                        String errorTracker = null;
                        // try/finally makes the tracking call run on every path, including the
                        // early returns inside the success branches.
                        try {
                            // When the response carries an error, success is taken from the
                            // response itself instead of the initial true, and the error codes and
                            // key category feed the tracking call.
                            if (response.hasError()) {
                                errorTracker = response.getErrorCodes();
                                requestSucceeded = response.isSuccess();
                                categoryTracker = response.getError().getKeyCategory(); // For informational
                                                                                        // purposes
                            }

                            if (response.hasData() && !response.hasError()) { // Success
                                                                              // case.
                                try { // Extract and save the guest.
                                    // A GuestException is ignored, so the storage calls below
                                    // write whatever the guest singleton holds after the attempt.
                                    DIDGuest.getInstance().update(response.getData());
                                }
                                catch (DIDGuest.GuestException ignore) {
                                }
                                // Authenticator data is stored first, then the guest JSON; the
                                // PPU_MARKETING branch below stores only the guest JSON.
                                guestDataStorageStrategy.setData(DIDAuthenticatorUtils.createAuthenticatorData());
                                guestDataStorageStrategy.setGuestData(DIDGuest.getInstance().getGuestJSON().toString());

                                // Tell the hosting application that the login
                                // succeeded.
                                finishWithResult(new DIDResponse(3, mRequest));

                                // Handle the case when client code has
                                // requested a one-shot callback of some sort,
                                // as long as login goes smoothly.
                                InternalImprovedDIDSessionManager.sharedInstance(context).fireOneShotLoginSuccessAction();

                                // Give the LightBox service a chance to perform
                                // synchronization, as appropriate.
                                DIDLightBoxInteractionLifecycle.getInstance().getLightBoxSynchronization().handleSocialSynchronization();

                                // If we're receiving marketing data that the
                                // user chose to opt in or out of when using the
                                // SDK, this lets us store that for later use.
                                if (!DIDUtils.isNullOrEmpty(mRequest.getRequestData())) {
                                    // Example: request data {"marketing":M,"optionalConfigs":C}
                                    // yields options {"marketing":M} for the update call; any
                                    // other keys are left out.
                                    try {
                                        // Malformed request data throws JSONException, which is
                                        // swallowed, so the branch ends at the plain return below
                                        // without a marketing update.
                                        JSONObject requestObj = new JSONObject(mRequest.getRequestData());
                                        if (DIDUtils.hasKey(requestObj, "marketing")) {
                                            JSONObject marketingObject = new JSONObject();
                                            marketingObject.put("marketing", requestObj.get("marketing"));
                                            // The following may no-op if the
                                            // calling application has already
                                            // finished the current activity.
                                            // If the calling application is
                                            // still running, though, this call
                                            // makes sure it will receive the
                                            // proper response from the DisneyIdSdk.
                                            setResult(3, getIntent());
                                            updateGuestMarketing(marketingObject);
                                            return;
                                        }
                                    }
                                    catch (JSONException e) {
                                        // Deliberately ignored.
                                    }
                                }
                                // Returning here keeps a successful login from falling through to
                                // handleSocialLoginError.
                                return;
                            }
                            else if (response.hasError() && response.getError().hasErrors()) {
                                // Multiple error responses from GC
                                boolean guestExistsPPUMarketing = true;
                                // Reached only when the response has an error object that itself
                                // lists errors.
                                requestSucceeded = response.isSuccess();
                                List<GuestControllerResponse.GCError> errors = response.getError().getErrors();
                                // The flag stays true only if every listed error has the code
                                // PPU_MARKETING. For example, [PPU_MARKETING, PPU_MARKETING] keeps
                                // it true, while [PPU_MARKETING, X], or an error with no code,
                                // sets it false and falls through to handleSocialLoginError. An
                                // empty list leaves it true.
                                for (GuestControllerResponse.GCError error : errors) {
                                    if (!error.hasCode() || !error.getCode().equals("PPU_MARKETING")) {
                                        guestExistsPPUMarketing = false;
                                        break;
                                    }
                                }

                                if (guestExistsPPUMarketing) { // Success case - if
                                                               // the guest exists
                                                               // but couldn't
                                                               // opt-in as a
                                                               // result of an
                                                               // error.
                                    // The guest is treated as existing since its data is returned
                                    try {
                                        // Unlike the plain success branch, this path sends the
                                        // response directly instead of through finishWithResult.
                                        // It skips the LightBox preparation and social
                                        // synchronization and does not store authenticator data.
                                        DIDGuest.getInstance().update(response.getData()); // Extract and save
                                                                                           // the guest data.
                                    }
                                    catch (DIDGuest.GuestException ignore) {
                                    }

                                    // update the SSO cache
                                    guestDataStorageStrategy.setGuestData(DIDGuest.getInstance().getGuestJSON().toString());

                                    // Tell the hosting application that the login
                                    // succeeded.
                                    DIDSessionManager.getInstance(context).sendResponse(
                                            new DIDResponse(3, mRequest));

                                    // The one-shot action fires here too, because the guest is
                                    // treated as logged in.
                                    InternalImprovedDIDSessionManager.sharedInstance(context).fireOneShotLoginSuccessAction();

                                    // If we're receiving marketing data that
                                    // the user chose to opt in or out of when
                                    // using the SDK, this lets us store that for
                                    // later use.
                                    if (!DIDUtils.isNullOrEmpty(mRequest.getRequestData())) {
                                        // Same marketing extraction as the plain success branch:
                                        // only the "marketing" value is copied into the update
                                        // options.
                                        try {
                                            JSONObject requestObj = new JSONObject(mRequest.getRequestData());
                                            if (DIDUtils.hasKey(requestObj, "marketing")) {
                                                JSONObject marketingObject = new JSONObject();
                                                marketingObject.put("marketing", requestObj.get("marketing"));
                                                // The following may no-op if the
                                                // calling application has
                                                // already finished the current activity. If the calling
                                                // application is still
                                                // running, though, this call makes sure it will receive the proper
                                                // response from the DisneyIdSdk.
                                                setResult(3, getIntent());
                                                updateGuestMarketing(marketingObject);
                                                return;
                                            }
                                        }
                                        catch (JSONException e) {
                                            // Deliberately ignored.
                                        }
                                    }
                                    // Without marketing data, the result code is set and the
                                    // activity finishes directly, since no finishWithResult call
                                    // has happened on this path.
                                    setResult(3, getIntent());
                                    finish();
                                    return;
                                }
                            }

                            // Error case on the social login call - note that
                            // this does not mean the guest failed to complete
                            // registration via the full /social/login call.
                            // The user could have created the guest previously,
                            // but only partially registered. That is to say,
                            // only completed the "basic" registration step,
                            // and not the "full" step.
                            handleSocialLoginError(response.getRaw(), response.getStatusCode(), response.getHeaders());
                        }
                        finally {
                            // Social login call tracking
                            stateManager.trackServiceEnd("event:login:social:namespace", serviceCallStartTime,
                                    requestSucceeded, errorTracker, categoryTracker);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("PRELOAD_INFO", "about to handle onErrorResponse() callback for call to GuestController's loginSocial()");
                        boolean requestSucceeded = false; // Only a GuestControllerError
                                                          // response can report
                                                          // otherwise.
                        String errorCodes = null;
                        String categoryTracker = null;
                        try {
                            // A failure that is not a GuestControllerError has no parsed body: its
                            // HTTP status and headers are used when a network response exists, and
                            // otherwise status 400 with no headers.
                            if (error == null || !(error instanceof GuestControllerError)) {
                                if (error != null && error.networkResponse != null) {
                                    handleSocialLoginError(null, error.networkResponse.statusCode, error.networkResponse.headers);
                                }
                                else {
                                    handleSocialLoginError(null, 400, null);
                                }
                            }
                            else {
                                // Tracking fields are filled only when the parsed response carries
                                // an error; otherwise success stays false.
                                if (((GuestControllerError) error).getResponse() != null
                                        && ((GuestControllerError) error).getResponse().hasError()) {
                                    errorCodes = ((GuestControllerError) error).getResponse().getErrorCodes();
                                    requestSucceeded = ((GuestControllerError) error).getResponse().isSuccess();
                                    categoryTracker = ((GuestControllerError) error).getResponse().getError() == null ? null
                                            : ((GuestControllerError) error).getResponse().getError().getKeyCategory();
                                }
                                Log.i("PRELOAD_INFO", "The social login error's key category: " + categoryTracker);
                                // The parsed response supplies raw body, status and headers;
                                // without it the same status 400 fallback is used.
                                if (((GuestControllerError) error).getResponse() != null) {
                                    handleSocialLoginError(((GuestControllerError) error).getResponse().getRaw(),
                                            ((GuestControllerError) error).getResponse().getStatusCode(),
                                            ((GuestControllerError) error).getResponse().getHeaders());
                                }
                                else {
                                    handleSocialLoginError(null, 400, null);
                                }
                            }
                        }
                        finally {
                            // Runs after every error path, reporting a failure unless the parsed
                            // response said otherwise.
                            stateManager.trackServiceEnd("event:login:social:namespace", serviceCallStartTime,
                                    requestSucceeded, errorCodes, categoryTracker);
                        }
                    }
                });
    }

    /**
     * Handle social login error.
     * 
     * @param response
     * @param status
     * @param headers
     */
    private void handleSocialLoginError(JSONObject response, int status, Map<String, String> headers) {
        willHandOffToLightBox = true; // We're going to hand off to Light-Box,
                                      // so when exiting this activity, don't
                                      // clear the one-shot login success action
        progressTracking.stopProgress();
        // Progress is stopped and the flag is set even when the context check below ends the
        // method early.
        Log.i("PRELOAD_INFO", "handleSocialLoginError called()");
        // A dead context ends the method here, leaving mRequest unchanged and launching nothing.
        if (!DIDUtils.isContextAlive(context)) {
            return;
        }
        else {
            // Builds the JSON that replaces the request data handed to LightBox.
            final JSONObject requestData = new JSONObject();

            try {
                // org.json removes a key when put with a null value, so the null response from
                // onErrorResponse leaves "response" out instead of storing a null.
                requestData.put("response", response);
                requestData.put("status", status);
                if (headers != null) {
                    // Headers are added only when present, as a nested object of header names to
                    // values.
                    requestData.put("headers", new JSONObject(headers));
                }
    
                /* save off the profile from the external data response */
                JSONObject userProfile = new JSONObject();
                // userProfile gets legalAssertions and marketing copied from the original request
                // data, when present, plus the external provider's profile.
                if (!DIDUtils.isNullOrEmpty(mRequest.getRequestData())) {
                    JSONObject oldReqObj = new JSONObject(mRequest.getRequestData());
                    if (DIDUtils.hasKey(oldReqObj, "legalAssertions")) {
                        userProfile.put("legalAssertions", oldReqObj.get("legalAssertions"));
                    }
                    if (DIDUtils.hasKey(oldReqObj, "marketing")) {
                        userProfile.put("marketing", oldReqObj.get("marketing"));
                    }
                }
                userProfile.put("profile", mDIDExternalData.getProfileJSON());
                requestData.put("userProfile", userProfile);
    
                requestData.put("namespace", mDIDExternalData.getNamespace());
                requestData.put("externalToken", mDIDExternalData.getExternalToken());
                requestData.put("externalId", mDIDExternalData.getExternalId());
                // The top-level externalDisplayName comes from the email, while the
                // namespace-keyed object below uses the display name.
                requestData.put("externalDisplayName", mDIDExternalData.getEmail());
    
                JSONObject errorResponse = new JSONObject();
                errorResponse.put("externalId", mDIDExternalData.getExternalId());
                errorResponse.put("externalDisplayName", mDIDExternalData.getDisplayName());
                errorResponse.put("externalToken", mDIDExternalData.getExternalToken());
                // The external details are also nested under a key equal to the namespace value;
                // for a namespace N, requestData[N] holds externalId, externalDisplayName and
                // externalToken.
                requestData.put(mDIDExternalData.getNamespace(), errorResponse);
    
                // The original request data is parsed again here so that optionalConfigs is
                // carried over when present; only its absence is logged.
                JSONObject reqDataJO = DIDUtils.isNullOrEmpty(this.mRequest.getRequestData()) ? new JSONObject()
                        : new JSONObject(this.mRequest.getRequestData());
                if (reqDataJO.has("optionalConfigs")) {
                    requestData.put("optionalConfigs", reqDataJO.get("optionalConfigs"));
                }
                else {
                    Log.e(TAG, "PANIC: optionalConfigs missing: " + reqDataJO);
                }
    
                // Only the keys are logged; the values hold the external token.
                Log.v(TAG, "requestData keys: " + requestData.names());
            }
            catch (JSONException ignore) {
                // On a JSON failure, the keys added before it remain, and the partial object is
                // still forwarded below.
                Log.wtf(TAG, "Unexpected exception " + ignore);
            }

            // Overwrites the request data, so original keys survive only where they were copied
            // above; LightBox receives this rewritten request.
            this.mRequest.setRequestData(requestData.toString());

            // Launch LightBox on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Hand the request over to LightBox to finish registration.
                    Log.i("PRELOAD_INFO", "Handling a social registration error. Need to open up an instance of LightBox!");
                    // This activity is hidden rather than finished before LightBox is launched
                    // with the same request object.
                    setVisible(false);
                    DIDActivityLauncher requestAttempt = new DIDActivityLauncher(context, DIDLightBoxActivity.class);
                    requestAttempt.attemptLaunch(mRequest);
                }
            });
        }
    }

    /**
     * Both onResponse and onErrorResponse call finish(), and both report the same tracking
     * event.
     */
    private void updateGuestMarketing(JSONObject options) {
        // Follows the same tracking pattern as loginSocial: mark start, record time, use session
        // ids as headers, and report on completion.
        progressTracking.startProgress();
        final DIDStateManager stateManager = DIDStateManager.getInstance(context);
        stateManager.markServiceCallStart();
        final long serviceCallStartTime = System.currentTimeMillis();
        Map<String, String> headers = stateManager.getCurrentSessionIds();
        // Only the options object, holding just the marketing value, is sent as the guest update.
        GuestController.updateGuest(context, headers, options, new GuestController.GuestControllerListener() {
            @Override
            public void onResponse(GuestControllerResponse response) {
                String categoryTracker = null;
                String errorTracker = null;
                // Unlike loginSocial, success is always taken from the response itself, even when
                // it has no error.
                boolean requestSucceeded = response.isSuccess();
                try {
                    // Guest data is saved whenever the response has data, even if it also carries
                    // errors, which are then recorded for tracking.
                    if (response.hasData()) {
                        if (response.hasError()) {
                            errorTracker = response.getErrorCodes();
                            categoryTracker = response.getError() == null ? null : response.getError().getKeyCategory(); // For informational
                                                                                                                         // purposes
                        }
                        try { // Extract and save the guest.
                            DIDGuest.getInstance().update(response.getData());
                        }
                        catch (DIDGuest.GuestException ignore) {
                        }
                        // Only the guest JSON is refreshed here; the authenticator data was
                        // already stored during login.
                        guestDataStorageStrategy.setGuestData(DIDGuest.getInstance().getGuestJSON().toString());
                    }
                }
                finally {
                    // Tracking runs in finally so a failure while saving guest data is still
                    // reported.
                    stateManager.trackServiceEnd("event:update:guest:marketing", serviceCallStartTime, requestSucceeded,
                            errorTracker, categoryTracker);
                }
                // No DIDResponse is sent here; the caller receives the result code set before this
                // update started.
                progressTracking.stopProgress();
                finish();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // If there's a null response, we are unable to confirm
                // this happened, so we'll assume it's a failed call.
                boolean requestSucceeded = false;
                String categoryTracker = null;
                String errorTracker = null;
                // Tracking detail is available only from a GuestControllerError whose parsed
                // response has an error; any other failure is reported as unsuccessful with no
                // codes.
                if (error != null && error instanceof GuestControllerError) {
                    if (((GuestControllerError) error).getResponse() != null
                            && ((GuestControllerError) error).getResponse().hasError()) {
                        requestSucceeded = ((GuestControllerError) error).getResponse().isSuccess();
                        errorTracker = ((GuestControllerError) error).getResponse().getErrorCodes();
                        categoryTracker = ((GuestControllerError) error).getResponse().getError() == null ? null
                                : ((GuestControllerError) error).getResponse().getError().getKeyCategory();
                    }
                }
                // Reported outside any try block, then the activity finishes whatever the error
                // was.
                stateManager.trackServiceEnd("event:update:guest:marketing", serviceCallStartTime, requestSucceeded,
                        errorTracker, categoryTracker);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("PRELOAD_INFO", "Calling DIDSocialRegistrationActivity.onActivityResult()");
        super.onActivityResult(requestCode, resultCode, data);

        // Branches on the original request's code, not the requestCode argument of this callback.
        switch (mRequest.getRequestCode()) {
            // For request code 768 the result is always forwarded to the provider; only a cancel
            // ends the flow here, and other results continue through the provider's callback.
            case 768:
                if (mDIDExternal != null) {
                    mDIDExternal.onActivityResult(requestCode, resultCode, data);
                }
                // User Cancel resultCode is zero.
                if (resultCode == RESULT_CANCELED) {
                    // Handle the case when client code has requested a one-shot callback of some sort,
                    // but failed the login attempt in some way, shape, or form.
                    if (!willHandOffToLightBox) {
                        // The one-shot action is cleared only when no LightBox hand-off is
                        // pending, since LightBox may still complete the login.
                        InternalImprovedDIDSessionManager.sharedInstance(context).setOneShotLoginSuccessAction(null);
                    }
                    finishWithResult(new DIDResponse(0, mRequest));
                }
                break;
            case 769:
                // For request code 769 only an OK result for request code 9000 is forwarded to the
                // provider; any other combination ends the flow, with the result code used as the
                // response code.
                if (requestCode == 9000 && resultCode == RESULT_OK) {
                    if (mDIDExternal != null) {
                        mDIDExternal.onActivityResult(requestCode, resultCode, data);
                    }
                }
                else {
                    // Handle the case when client code has requested a one-shot callback of some sort,
                    // but failed the login attempt in some way, shape, or form.
                    if (!willHandOffToLightBox) {
                        InternalImprovedDIDSessionManager.sharedInstance(context).setOneShotLoginSuccessAction(null);
                    }
                    finishWithResult(new DIDResponse(resultCode, mRequest));
                }
                break;
            default:
                // Any other request code ends the flow at once, with the activity result code as
                // the response code.
                finishWithResult(new DIDResponse(resultCode, mRequest));
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The provider gets a chance to save its own state alongside the activity's.
        if (mDIDExternal != null) {
            mDIDExternal.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(DIDLogger.tag(TAG), "onStart()");
        // Lifecycle calls are forwarded only after the provider exists, which is after
        // initExternalLogin.
        if (mDIDExternal != null) {
            mDIDExternal.onStart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(DIDLogger.tag(TAG), "onPause()");
        if (mDIDExternal != null) {
            mDIDExternal.onPause();
        }

        // Unregistered and dropped on pause, so no reachability events arrive while paused;
        // onResume builds a new listener.
        if (mDIDReachability != null) {
            mDIDReachability.unregisterContext(context);
            mDIDReachability = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(DIDLogger.tag(TAG), "onStop()");
        if (mDIDExternal != null) {
            mDIDExternal.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(DIDLogger.tag(TAG), "onDestroy()");
        if (mDIDExternal != null) {
            mDIDExternal.onDestroy();
        }
        // Normally already null after onPause; this covers the case where it is still registered.
        if (mDIDReachability != null) {
            mDIDReachability.unregisterContext(context);
            mDIDReachability = null;
        }
    }

}
