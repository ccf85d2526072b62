/*
 * Manages a guest's session against a remote guest service: it exchanges a blue cookie for tokens,
 * refreshes those tokens on a timer, checks activity permission, and reads and writes editable
 * profile fields. One shared instance lives in a lazy holder class, and each sharedInstance call
 * rebinds it to the latest Context and storage strategy. Login and refresh requests share one
 * tracking tag, so starting either one cancels the other. A volatile isRunningRequest flag makes
 * refreshToken skip its work while one of them is running. Each successful login or refresh writes
 * the guest JSON through the storage strategy and schedules the next refresh on a single-thread
 * executor, at 90% of the access token's remaining lifetime but no sooner than 30 seconds. Setting
 * profile fields takes two requests: the site configuration is fetched first, then the merged
 * profile is posted.
 */
package com.evtetec.id.android;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.evtetec.id.android.guestcontroller.DIDGuestProfile;
import com.evtetec.id.android.improvedguestcontroller.DIDImprovedGuestController;
import com.evtetec.id.android.improvedguestcontroller.DIDNetworkResponseUtils;
import com.evtetec.id.android.improvedguestcontroller.IGuestController;
import com.evtetec.id.android.improvedguestcontroller.ImprovedGuestControllerError;
import com.evtetec.id.android.improvedguestcontroller.ImprovedGuestControllerRequest;
import com.evtetec.id.android.improvedguestcontroller.ImprovedGuestControllerResponse;
import com.evtetec.id.android.lightboxinteraction.DIDLightBoxInteractionLifecycle;
import com.evtetec.id.android.localdata.DIDGuestDataStorageStrategy;
import com.evtetec.id.android.localdata.DIDGuestDataStorageStrategyFactory;
import com.evtetec.id.android.localization.DIDLocalizationManager;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for making calls to the guest controller. The calls include retrieving and updating the
 * guest's profile data, logging in with a blue cookie, checking if a guest has permission to perform a specific
 * activity, and refreshing tokens.
 */
public class ImprovedDIDSessionManager implements IDIDSessionManager {
    private static final String TAG = ImprovedDIDSessionManager.class.getSimpleName();
    /**
     * Every login and refresh request gets this tag, so cancelAll with it drops them together.
     * Activity-status and profile requests are never tagged, so those cancellations leave them
     * running.
     */
    private static final String GUEST_CONTROLLER_REQUEST_TRACKING_TAG =
            "com.evtetec.id.android.improvedguestcontroller.GUEST_CONTROLLER_REQUEST_TRACKING_TAG";

    // Helps keep us from forcing the app user to supply a delegate. If they don't, a do-nothing one will be swapped in.
    private static final DIDSessionManagerDelegate NULL_DELEGATE = new DIDSessionManagerDelegate() {
        // Appended to each log line so that the message also tells the developer how to receive
        // the callback, not only that it fired.
        private static final String DELEGATE_REGISTRATION_ADVISORY_MESSAGE =
                " If you want to receive DIDSessionManager updates, register as the delegate.";

        /**
         * {@inheritDoc}
         */
        @Override
        public void onTokenRefreshSuccess(AdditionalAction additionalAction) {
            Log.d(TAG, "onTokenRefreshSuccess would have been called." + DELEGATE_REGISTRATION_ADVISORY_MESSAGE);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onTokenRefreshFailure(DIDSessionManagerFailure failure) {
            Log.d(TAG, "onTokenRefreshFailure would have been called." + DELEGATE_REGISTRATION_ADVISORY_MESSAGE);
        }
    };

    /**
     * Fraction of the access token's remaining lifetime to wait before refreshing. With 3600
     * seconds left, the refresh is scheduled at 3240 seconds, which keeps a tenth of the lifetime
     * as margin.
     */
    private static final double CONTINUOUS_VALID_ACCESS_TOKEN_BUFFER_PERCENTAGE = 0.9;
    /**
     * Every delay passed to scheduleNextTokenRefresh is read in this unit, so all delays in the
     * class are counted in seconds.
     */
    private static final TimeUnit TOKEN_REFRESH_TIME_UNIT = TimeUnit.SECONDS;

    /**
     * Created by the first sharedInstance call and replaced only through setGuestController. A
     * controller set there is therefore kept across later sharedInstance calls.
     */
    private IGuestController guestController;
    /**
     * Rebuilt on every sharedInstance call from the given Context and the current SSO
     * configuration. The last caller's strategy is the one that callbacks later write to.
     */
    private DIDGuestDataStorageStrategy guestDataStorageStrategy;
    /**
     * Handle to the single pending scheduled refresh. scheduleNextTokenRefresh and
     * resetInternalState cancel it before replacing or clearing it, so this field tracks at most
     * one queued refresh.
     */
    private Future<?> nextTokenRefreshTask;

    /**
     * Overwritten by every sharedInstance call. Callbacks read this field when they run, not when
     * the request was built.
     */
    private Context context;
    // We'll stub in a do-nothing delegate in case the app user forgets to define one
    private DIDSessionManagerDelegate delegate = NULL_DELEGATE;

    /**
     * Runs when a scheduled delay ends. It goes through refreshToken, so timed refreshes face the
     * same isRunningRequest guard and credential checks as forced ones, under the timed-refresh
     * event code.
     */
    private Runnable tokenRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshToken("event:token:refresh");
        }
    };
    /**
     * A single thread, so scheduled refreshes start one at a time and off the caller's thread. It
     * can be replaced through setExecutorServiceForTesting.
     */
    private ScheduledExecutorService tokenRefreshExecutor = new ScheduledThreadPoolExecutor(1);
    /**
     * Set just before a login or refresh request is handed to the controller. It is cleared when
     * that request's callback finishes or when resetInternalState runs, and refreshToken refuses
     * to start while it is set. It is volatile because it is written on callback threads and read
     * on the executor thread.
     */
    private volatile boolean isRunningRequest = false;
    /**
     * Keeps scheduleInitialRefreshForLoggedInGuest to a single scheduled refresh until
     * resetInternalState clears this flag again.
     */
    private volatile boolean wasGuestInitialized = false;

    /**
     * Only the holder class calls this, so at most one instance exists per class loader.
     */
    private ImprovedDIDSessionManager() {
        // Private constructor for use in creating a singleton
    }

    /**
     * Returns the shared instance, creating the guest controller only on the first call. Context
     * and storage strategy are replaced on every call, so the most recent caller's Context is the
     * one in use.
     */
    @SuppressWarnings({"JavaDoc"})
    public static ImprovedDIDSessionManager sharedInstance(Context context) {
        // The JVM initializes the holder class once, on first access, even with concurrent
        // callers, and every later call gets the same object.
        ImprovedDIDSessionManager instance = ImprovedDIDSessionManagerLoader.LOADER;

        // A controller injected earlier through setGuestController is not overwritten here.
        if(instance.guestController == null) {
            instance.guestController = new DIDImprovedGuestController(context);
        }

        instance.context = context;
        // The strategy depends on both the Context and the SSO configuration read at this moment,
        // so it is rebuilt rather than reused.
        instance.guestDataStorageStrategy =
                DIDGuestDataStorageStrategyFactory.getGuestDataStorageStrategy(context,
                        DIDSessionConfig.getSSOConfiguration());

        return instance;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDelegate(DIDSessionManagerDelegate delegate) {
        // A null argument restores the logging-only delegate, so the delegate calls in
        // refreshToken and handleSuccessfulTokenRefresh need no null checks.
        if(delegate == null) {
            this.delegate = NULL_DELEGATE;
        } else {
            this.delegate = delegate;
        }
    }

    /**
     * Changes the underlying guest controller (e.g. the real network, the mock network, etc)
     *
     * @param guestController The guest controller performing HTTP requests.
     */
    void setGuestController(@NonNull IGuestController guestController) {
        // Only affects requests made after this call; requests already handed to the previous
        // controller are not cancelled here.
        this.guestController = guestController;
    }

    /**
     * Sets the executor service so that we can properly test the nuances of the SCHEDULED_THREAD_POOL_EXECUTOR (i.e.
     * the scheduling behavior).
     *
     * @param executorService The executor controlling the scheduling of the token refresh
     */
    void setExecutorServiceForTesting(@NonNull ScheduledExecutorService executorService) {
        // Replacing the executor does not move a task already scheduled; nextTokenRefreshTask
        // still refers to the one on the old executor until it is cancelled.
        this.tokenRefreshExecutor = executorService;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void scheduleInitialRefreshForLoggedInGuest() {
        // Only a logged-in guest whose first refresh has not been scheduled yet gets one. A guest
        // who is not logged in, with the flag clear, matches neither branch, and nothing happens.
        if(DIDGuest.getInstance().isLoggedIn() && !wasGuestInitialized) {
            wasGuestInitialized = true;

            // Scales the remaining access-token lifetime by 0.9 and truncates toward zero. For
            // example, 1000 seconds left gives 900, and 20 seconds left gives 18.
            long timeUntilAccessTokenExpiration =
                    (long) (DIDGuest.getInstance().getToken().getSecondsUntilAccessTokenExpiration() *
                            CONTINUOUS_VALID_ACCESS_TOKEN_BUFFER_PERCENTAGE);

            // Refresh right away when the access token is about to expire
            if(timeUntilAccessTokenExpiration < 30L) {
                // Under 30 seconds the refresh runs at once, so 18 becomes 0.
                // scheduleNextTokenRefreshWithProtectiveDelay instead raises short delays to 30.
                timeUntilAccessTokenExpiration = 0L;
            }

            // Any pending refresh task is cancelled inside scheduleNextTokenRefresh before the new
            // one is queued.
            scheduleNextTokenRefresh(timeUntilAccessTokenExpiration);
        } else if(wasGuestInitialized) {
            Log.i(TAG, "The guest was already initialized so no refresh was scheduled");
        }
    }

    /**
     * Exchanges a blue cookie for session tokens. A normal response, or an error response that
     * still carries data, goes through handleSuccessfulBlueCookieLogin. A connectivity error
     * produces the default recoverable failure. Any other error produces a recoverable failure
     * with status, headers, body and the parsed error. successAction is required; failureAction
     * may be null.
     */
    @Override
    public void loginWithBlueCookie(String blueCookie, @NonNull RequestSuccess<AdditionalAction> successAction,
                                    RequestFailure failureAction) {
        // Cancels any tagged request still in flight, including a scheduled refresh, before a new
        // login starts. A null cookie cancels nothing.
        if(blueCookie == null) {
            // A null cookie sends no request and leaves isRunningRequest alone. The failure is
            // reported synchronously on the caller's thread.
            if(failureAction != null) {
                failureAction.failure(new DIDSessionManagerUnrecoverableFailure("FAILURE_BY_DESIGN",
                        "AUTHORIZATION_BLUE_COOKIE_INVALID"));
            }
        } else {
            // Asks the controller to cancel every tagged login or refresh request before this
            // login is sent, so two session-writing responses are not outstanding together.
            guestController.cancelAll(GUEST_CONTROLLER_REQUEST_TRACKING_TAG);

            final DIDStateManager stateManager = DIDStateManager.getInstance(context);
            // The state manager is told a service call has begun. The listeners capture
            // serviceCallStartTime to report its duration when tracking ends.
            stateManager.markServiceCallStart();
            final long serviceCallStartTime = System.currentTimeMillis();

            Map<String, String> params = new HashMap<>();
            // The cookie is the only field of the JSON request body; it does not go into the URL.
            params.put("blueCookie", blueCookie);

            // Produces the URL base/guest/login/blue, where base is the configured base URL.
            Uri.Builder url = getGuestControllerBaseGuestURL().appendPath("login").appendPath("blue");

            // The state manager's current session ids are sent as request headers.
            ImprovedGuestControllerRequest request =
                    new ImprovedGuestControllerRequest.Builder(ImprovedGuestControllerRequest.RequestMethod.POST,
                            url.toString()).requestBody(new JSONObject(params))
                            .headers(stateManager.getCurrentSessionIds())
                            .listener(new Response.Listener<ImprovedGuestControllerResponse>() {
                                @Override
                                public void onResponse(ImprovedGuestControllerResponse response) {
                                    stateManager.trackServiceEnd("event:login:bluecookie", serviceCallStartTime, true);

                                    // Stores the new guest data, finalizes the login, clears
                                    // isRunningRequest and calls successAction.
                                    handleSuccessfulBlueCookieLogin(response, successAction);
                                }
                            }).errorListener(new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError error) {
                            NetworkResponse networkResponse = error.networkResponse;
                            // The wrapper's classification picks one of three branches below:
                            // connectivity problem, error response that still holds data, or plain
                            // error.
                            ImprovedGuestControllerResponse response = new ImprovedGuestControllerResponse(networkResponse);

                            if(response.isConnectivityError()) {
                                // Connectivity failures are tracked by event name only, without
                                // start time or outcome.
                                stateManager.trackServiceEnd("event:login:bluecookie");
                                // Cleared here because handleSuccessfulBlueCookieLogin, which
                                // clears it on the other paths, is not reached.
                                isRunningRequest = false;

                                if(failureAction != null) {
                                    failureAction.failure(DIDSessionManagerRecoverableFailure.getDefaultError());
                                }
                            } else if(response.hasData()) {
                                // Tracked as a success because the response still carries guest
                                // data.
                                stateManager.trackServiceEnd("event:login:bluecookie", serviceCallStartTime, true);

                                // The error response may still carry data, so we have to check for that also.
                                // If it does, we treat this blue cookie session as if it's an authorized blue cookie,
                                // passing along extra meta data about the error.
                                handleSuccessfulBlueCookieLogin(response, successAction);
                            } else {
                                // The parsed error supplies the success flag, formatted errors and
                                // key category for tracking, and is attached to the failure below.
                                ImprovedGuestControllerError guestControllerError = response.getError();

                                stateManager.trackServiceEnd("event:login:bluecookie", serviceCallStartTime,
                                        guestControllerError.isSuccess(),
                                        guestControllerError.getFormattedErrors(),
                                        guestControllerError.getKeyErrorCategory());
                                isRunningRequest = false;

                                if(failureAction != null) {
                                    // Unlike the connectivity branch, this failure carries the
                                    // HTTP status code, headers and body JSON together with the
                                    // parsed error.
                                    failureAction.failure(
                                            new DIDSessionManagerRecoverableFailure(networkResponse.statusCode,
                                                    networkResponse.headers,
                                                    DIDNetworkResponseUtils.getJSONObjectFromResponseSilently(
                                                            networkResponse), guestControllerError));
                                }
                            }
                        }
                    }).build();

            // Raised before handleRequest, so the flag is already set when any callback for this
            // request clears it.
            isRunningRequest = true;

            // The tag lets a later login, a refresh or resetInternalState cancel this request.
            request.setTag(GUEST_CONTROLLER_REQUEST_TRACKING_TAG);
            guestController.handleRequest(request);
        }
    }

    /**
     * Handles a successful BlueCookie login
     *
     * @param response      The GC response
     * @param successAction Success action
     */
    private void handleSuccessfulBlueCookieLogin(ImprovedGuestControllerResponse response,
                                                 @NonNull RequestSuccess<AdditionalAction> successAction) {
        // Stays null if copying fails. An AdditionalAction built below then carries a null body.
        JSONObject copyOfRawResponse = null;

        try {
            // The copy is made by serializing and reparsing the raw response, before
            // DIDGuest.update runs.
            copyOfRawResponse = new JSONObject(response.getRawResponse().toString());
        } catch(JSONException e) {
            Log.wtf(TAG, "Something went wrong copying the raw response data when handling a successful token refresh");
        }

        try {
            // A failed update is only logged. The guest JSON stored next is whatever DIDGuest
            // holds afterwards, and login still finalizes.
            DIDGuest.getInstance().update(response.getData());
        } catch(DIDGuest.GuestException e) {
            Log.e(TAG, "Something went wrong forcing an update of the guest's token data.");
        }

        // Persists the whole guest JSON through the storage strategy chosen in sharedInstance.
        guestDataStorageStrategy.setGuestData(DIDGuest.getInstance().getGuestJSON().toString());

        // Stores authenticator data, schedules the next refresh from the new token's lifetime and
        // loads localization.
        finalizeLogin();

        // The light box is synchronized after the session is stored; logout does the same after
        // clearing data.
        DIDLightBoxInteractionLifecycle.getInstance().getLightBoxSynchronization().handleNativeSynchronization();

        AdditionalAction additionalAction = null;
        // Only an error-carrying response produces an AdditionalAction, with its status, headers
        // and copied body. A clean success passes null to successAction.
        if(response.hasError()) {
            additionalAction = new AdditionalAction(response.getStatusCode(), response.getHeaders(),
                    copyOfRawResponse);
        }

        // Cleared before the callback, so a refresh started from inside successAction is not
        // refused by refreshToken.
        this.isRunningRequest = false;
        successAction.success(additionalAction);
    }

    @SuppressWarnings("WeakerAccess")
    void finalizeLogin() {
        // Stores freshly created authenticator data alongside the guest JSON written by the
        // caller.
        guestDataStorageStrategy.setData(DIDAuthenticatorUtils.createAuthenticatorData());

        // Waits 90% of the remaining access-token lifetime, and never less than 30 seconds.
        scheduleNextTokenRefreshWithProtectiveDelay();

        DIDLocalizationManager.getInstance().load();
    }

    /**
     * Asks whether the logged-in guest may perform activityCode. With no guest logged in it only
     * logs a warning, and neither callback runs. The request carries a bearer access token and is
     * not tagged, so logins and refreshes do not cancel it.
     */
    @Override
    public void getActivityStatus(final String activityCode, RequestSuccess<DIDActivityStatusResult> successAction,
                                  RequestFailure failureAction) {
        if(!DIDGuest.getInstance().isLoggedIn()) {
            Log.w(TAG, "Attempting to get activity status when there's no guest logged in.");
        } else {
            final long serviceCallStartTime = System.currentTimeMillis();
            final DIDStateManager stateManager = DIDStateManager.getInstance(context);

            Map<String, String> headers = new HashMap<>();
            // The access token is read now, so a refresh that finishes afterwards does not change
            // this request's header.
            headers.put("Authorization", "BEARER " + DIDGuest.getInstance().getToken().getAccessToken());

            // Produces base/guest/activity-permission/SWID?activityCode=code; the builder encodes
            // the path segment and the query value.
            Uri.Builder url = getGuestControllerBaseGuestURL().appendPath("activity-permission")
                    .appendPath(DIDGuest.getInstance().getToken().getSWID()).appendQueryParameter("activityCode",
                            activityCode);

            ImprovedGuestControllerRequest request =
                    new ImprovedGuestControllerRequest.Builder(ImprovedGuestControllerRequest.RequestMethod.GET,
                            url.toString()).headers(headers)
                            .listener(new Response.Listener<ImprovedGuestControllerResponse>() {
                                @Override
                                public void onResponse(ImprovedGuestControllerResponse response) {
                                    stateManager.trackServiceEnd("event:activity-permission", serviceCallStartTime,
                                            true);

                                    // Read once. The anonymous result below captures both it and
                                    // the response.
                                    final JSONObject responseContents = response.getData();
                                    if(successAction != null) {
                                        // The result computes its approval status each time
                                        // getApprovalStatus is called, not when it is created.
                                        successAction.success(new DIDActivityStatusResult() {
                                            @Override
                                            public String getActivityCode() {
                                                return activityCode;
                                            }

                                            @Override
                                            public String getApprovalStatus() {
                                                String approvalStatus;

                                                // An error-carrying response yields "ERROR".
                                                // Otherwise an approvalStatus field that is missing
                                                // or empty yields "UNKNOWN", because optString
                                                // returns an empty string for a missing key.
                                                if(response.hasError()) {
                                                    approvalStatus = "ERROR";
                                                } else {
                                                    approvalStatus =
                                                            responseContents.optString("approvalStatus");
                                                    if(DIDUtils.isNullOrEmpty(approvalStatus)) {
                                                        approvalStatus = "UNKNOWN";
                                                    }
                                                }

                                                return approvalStatus;
                                            }
                                        });
                                    }
                                }
                            }).errorListener(new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError error) {
                            // Built directly from the Volley error, with no connectivity check as
                            // in login. Every failure here is unrecoverable and carries the
                            // error's key category and code.
                            ImprovedGuestControllerError guestControllerError =
                                    new ImprovedGuestControllerError(error);

                            stateManager.trackServiceEnd("event:activity-permission", serviceCallStartTime,
                                    guestControllerError.isSuccess(),
                                    guestControllerError.getFormattedErrors(),
                                    guestControllerError.getKeyErrorCategory());

                            if(failureAction != null) {
                                failureAction.failure(
                                        new DIDSessionManagerUnrecoverableFailure(guestControllerError.getKeyErrorCategory(),
                                                guestControllerError.getKeyErrorCode()));
                            }
                        }
                    }).build();

            guestController.handleRequest(request);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void forceTokenRefresh() {
        // Without a logged-in guest only a warning is logged. Otherwise the refresh starts at once
        // under its own event code, but refreshToken still skips it if a login or refresh is
        // running.
        if(!DIDGuest.getInstance().isLoggedIn()) {
            Log.w(TAG, "Attempting to force token refresh when there's no guest logged in.");
        } else {
            refreshToken("event:token:refresh:force");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void internalTokenRefresh() {
        // Sends no request. It only replaces the pending refresh with one at the protected delay
        // computed from the current token.
        scheduleNextTokenRefreshWithProtectiveDelay();
    }

    @Override
    public void getEditableProfileFields(RequestSuccess<JSONObject> successAction, RequestFailure failureAction) {
        // Unlike getActivityStatus, a missing login throws on the caller's thread instead of only
        // logging.
        if (!DIDGuest.getInstance().isLoggedIn()) {
            Log.e(TAG, "Method requires Guest Login.");

            throw new UnsupportedOperationException("Method requires Guest Login.");
        }

        // track event
        final long serviceCallStartTime = System.currentTimeMillis();
        // The request below goes to base/configuration/site with no Authorization header and no
        // tracking tag.
        final DIDStateManager stateManager = DIDStateManager.getInstance(context);

        // generate request
        ImprovedGuestControllerRequest request =
                new ImprovedGuestControllerRequest.Builder(ImprovedGuestControllerRequest.RequestMethod.GET,
                        getGuestControllerSiteConfigurationURL().toString())
                        .listener(new Response.Listener<ImprovedGuestControllerResponse>() {
                            @Override
                            public void onResponse(ImprovedGuestControllerResponse response) {
                                stateManager.trackServiceEnd("event:get-editableprofilefields", serviceCallStartTime,
                                        true);

                                // With a null successAction the response is only tracked, and the
                                // configuration is not parsed.
                                if (successAction != null) {
                                    try {
                                        // gather data from the GuestController response above and from the guest's
                                        // cached info
                                        JSONObject c = response.getData();
                                        // getString throws if the cached profile has no swid
                                        // field. The catch below then reports ILLEGAL_DATA.
                                        String swid = DIDGuest.getInstance().getProfileJSON().getString("swid");
                                        String etag = DIDGuest.getInstance().getEtag();
                                        JSONObject guest = DIDGuest.getInstance().getProfileJSON();
                                        JSONObject displayName = DIDGuest.getInstance().getDisplayNameJSON();

                                        // Combines the fetched site configuration with the cached
                                        // profile, etag and display name. toClientJSON shapes what
                                        // successAction receives.
                                        DIDGuestProfile profile = new DIDGuestProfile(swid, etag, displayName, guest, c);

                                        successAction.success(profile.toClientJSON());
                                    } catch (Exception ex) {
                                        // An exception while assembling the profile or its client
                                        // JSON is logged, then reported as GC_CODE_OR_CONFIG_ERROR
                                        // with ILLEGAL_DATA.
                                        DIDLogger.logException(TAG, ex);

                                        if (failureAction != null) {
                                            failureAction.failure(
                                                    new DIDSessionManagerUnrecoverableFailure(
                                                            "GC_CODE_OR_CONFIG_ERROR",
                                                            "ILLEGAL_DATA"));
                                        }
                                    }
                                }
                            }
                        }).errorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        // Failures fetching the configuration are always unrecoverable and carry
                        // the parsed key category and code.
                        ImprovedGuestControllerError guestControllerError = new ImprovedGuestControllerError(error);

                        stateManager.trackServiceEnd("event:get-editableprofilefields", serviceCallStartTime,
                                guestControllerError.isSuccess(),
                                guestControllerError.getFormattedErrors(),
                                guestControllerError.getKeyErrorCategory());

                        // pass along error message to the lambda in caller function
                        if (failureAction != null) {
                            failureAction.failure(
                                    new DIDSessionManagerUnrecoverableFailure(guestControllerError.getKeyErrorCategory(),
                                            guestControllerError.getKeyErrorCode()));
                        }
                    }
                }).build();

        // do it
        guestController.handleRequest(request);
    }

    /**
     * Sends the field changes in two requests. First it fetches the site configuration, as
     * getEditableProfileFields does. Then it merges data with that configuration and the cached
     * guest into a DIDGuestProfile and hands it to setProfile for the POST. A missing login or
     * null data throws before any request.
     */
    @Override
    public void setEditableProfileFields(JSONObject data, RequestSuccess<JSONObject> successAction,
                                        RequestFailure failureAction) throws Exception
    {
        if (!DIDGuest.getInstance().isLoggedIn()) {
            Log.e(TAG, "Method requires Guest Login.");

            throw new UnsupportedOperationException("Method requires Guest Login.");
        }

        if (data == null) {
            Log.e(TAG, "Parameter 'data' is required.");

            throw new InvalidParameterException("Parameter 'data' is required.");
        }
        // toString(2) pretty-prints with a two-space indent and can throw JSONException, which the
        // method's throws clause passes on.
        Log.i(TAG, String.format("ENTER setProfileFields  profile: %s", data.toString(2)));

        // track event
        final long serviceCallStartTime = System.currentTimeMillis();
        final DIDStateManager stateManager = DIDStateManager.getInstance(context);

        // generate request
        ImprovedGuestControllerRequest request =
                new ImprovedGuestControllerRequest.Builder(ImprovedGuestControllerRequest.RequestMethod.GET,
                        getGuestControllerSiteConfigurationURL().toString())
                        .listener(new Response.Listener<ImprovedGuestControllerResponse>() {
                            @Override
                            public void onResponse(ImprovedGuestControllerResponse response) {
                                // Tracks the configuration fetch under the same event name that
                                // setProfile's error path uses for the POST.
                                stateManager.trackServiceEnd("event:set-editableprofilefields", serviceCallStartTime,
                                        true);

                                if (successAction != null) {
                                    try {
                                        // gather data from the GuestController response above and from the guest's
                                        // cached info
                                        JSONObject c = response.getData();
                                        String swid = DIDGuest.getInstance().getProfileJSON().getString("swid");
                                        String etag = DIDGuest.getInstance().getEtag();
                                        JSONObject guest = DIDGuest.getInstance().getProfileJSON();
                                        JSONObject displayName = DIDGuest.getInstance().getDisplayNameJSON();

                                        // data, the first argument here, holds the fields to
                                        // change; the remaining arguments match the read path.
                                        DIDGuestProfile profile = new DIDGuestProfile(data, swid, etag, displayName,
                                                guest, c);

                                        // call setProfile
                                        setProfile(profile, successAction, failureAction);
                                    } catch (Exception ex) {
                                        // Exceptions from building the profile, and from
                                        // setProfile's synchronous part such as a JSONException it
                                        // rethrows, end up here as an ILLEGAL_DATA failure.
                                        DIDLogger.logException(TAG, ex);

                                        if (failureAction != null) {
                                            failureAction.failure(
                                                    new DIDSessionManagerUnrecoverableFailure(
                                                            "GC_CODE_OR_CONFIG_ERROR",
                                                            "ILLEGAL_DATA"));
                                        }
                                    }
                                }
                            }
                        }).errorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        // A failed configuration fetch stops the flow before any profile data is
                        // posted.
                        ImprovedGuestControllerError guestControllerError = new ImprovedGuestControllerError(error);

                        stateManager.trackServiceEnd("event:set-editableprofilefields", serviceCallStartTime,
                                guestControllerError.isSuccess(),
                                guestControllerError.getFormattedErrors(),
                                guestControllerError.getKeyErrorCategory());

                        // pass along error message to the lambda in caller function
                        if (failureAction != null) {
                            failureAction.failure(
                                    new DIDSessionManagerUnrecoverableFailure(guestControllerError.getKeyErrorCategory(),
                                            guestControllerError.getKeyErrorCode()));
                        }
                    }
                }).build();

        // do it
        guestController.handleRequest(request);
    }

    // This is not a public API, but we wish to reuse code so making this usable in multiple places. This also saves on
    // having to do another network call when we already have the site configuration's options.
    @SuppressWarnings("WeakerAccess")
    void setProfile(DIDGuestProfile profile, RequestSuccess<JSONObject> successAction, RequestFailure failureAction)
        throws Exception
    {
        // Posts the merged profile to base/guest/SWID with a bearer token. On success it adopts
        // the returned etag, updates DIDGuest, calls successAction with the client JSON and then
        // persists the guest. Without a logged-in guest it only logs.
        Log.d(TAG, String.format("setProfile input profile: %s", profile.toString()));
        if (!DIDGuest.getInstance().isLoggedIn()) {
            Log.e(TAG, "Attempting to update profile fields when there's no guest logged in.");
        } else if (profile == null) {
            Log.e(TAG, "Profile parameter is required.");
        } else {
            // Replaced by toGuestControllerJSON. If that throws, the JSONException is logged and
            // rethrown to the caller, and no request is sent.
            JSONObject requestBody = new JSONObject();
            try {
                // generate request
                requestBody = profile.toGuestControllerJSON();

                Map<String, String> headers = new HashMap<>();
                // Each call reads the current access token, the same way getActivityStatus does.
                headers.put("Authorization", "BEARER " + DIDGuest.getInstance().getToken().getAccessToken());

                Uri.Builder url = getGuestControllerBaseGuestURL().appendPath(DIDGuest.getInstance().getToken().getSWID());
                // Only the header names are logged so the access token stays out of the log
                Log.d(TAG, String.format("setProfileFields:\nurl:%s\nheaders:%s\nrequest:%s",
                        url.toString(), headers.keySet().toString(), requestBody.toString(2)));

                // track event
                final long serviceCallStartTime = System.currentTimeMillis();
                final DIDStateManager stateManager = DIDStateManager.getInstance(context);

                // Unlike login and refresh, this POST is not tagged, so their cancellations leave
                // it running.
                ImprovedGuestControllerRequest request =
                        new ImprovedGuestControllerRequest.Builder(ImprovedGuestControllerRequest.RequestMethod.POST,
                                url.toString()).headers(headers).requestBody(requestBody)
                                .listener(new Response.Listener<ImprovedGuestControllerResponse>() {
                                    @Override
                                    public void onResponse(ImprovedGuestControllerResponse response) {
                                        // Records whether successAction has already run, so that
                                        // an exception thrown later while persisting the guest
                                        // JSON does not also call failureAction.
                                        boolean successPath = false;
                                        try {
                                            // note response changes etag and responder updates profile if successful
                                            JSONObject responseData = response.getData();
                                            // getString throws if the response data has no etag
                                            // field, which sends control to the catch and a
                                            // failure.
                                            String etag = responseData.getString("etag");
                                            String etag_old = profile.getEtag();
                                            // The profile adopts the server's etag, so the client
                                            // JSON handed to successAction carries the new value.
                                            if (!etag.equals(etag_old)) {
                                                profile.setEtag(etag);
                                            }

                                            Log.i(TAG, String.format("GuestController Response:\n%s", responseData.toString(2)));

                                            // DIDGuest is updated before successAction runs, so
                                            // the callback sees the new guest state. Storage is
                                            // written only afterwards.
                                            DIDGuest.getInstance().update(responseData);

                                            // case of successful API call
                                            if (successAction != null) {
                                                successAction.success(profile.toClientJSON());
                                                successPath = true;
                                            }

                                            guestDataStorageStrategy.setGuestData(
                                                    DIDGuest.getInstance().getGuestJSON().toString());
                                        } catch (Exception ex) {
                                            DIDLogger.logException(TAG, ex);

                                            // param checks and json update processing failed. handle error.
                                            if (!successPath && failureAction != null) {
                                                failureAction.failure(
                                                    new DIDSessionManagerUnrecoverableFailure(ex.toString(),
                                                            ex.getMessage()));
                                            }
                                        }
                                    }
                                }).errorListener(new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(com.android.volley.VolleyError error) {
                                // Any problem reading the error body lands in the catch below and
                                // is reported with the exception text instead of the parsed error.
                                // Examples are an absent networkResponse or a body that is not
                                // JSON.
                                try {
                                    ImprovedGuestControllerError guestControllerError =
                                            new ImprovedGuestControllerError(error);
                                    stateManager.trackServiceEnd("event:set-editableprofilefields", serviceCallStartTime,
                                            guestControllerError.isSuccess(),
                                            guestControllerError.getFormattedErrors(),
                                            guestControllerError.getKeyErrorCategory());

                                    // case of error. update local profile elements.
                                    String json = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                                    // The bytes were decoded above with the charset from the
                                    // response headers; Volley's HttpHeaderParser falls back to
                                    // ISO-8859-1 when none is named.
                                    JSONObject response = new JSONObject(json);

                                    Log.e(TAG, String.format("ERROR*** setEditableProfileFields FAILED:\n%s", response.toString(2)));
                                    JSONObject response_data = response.optJSONObject("data");
                                    JSONObject response_errors = response.optJSONObject("error");
                                    // A rejected update can still return data with an etag, and
                                    // the profile adopts it just as on the success path.
                                    if (response_data != null) {
                                        String etag = response_data.optString("etag");
                                        String etag_old = profile.getEtag();
                                        if (!etag.equals(etag_old)) {
                                            profile.setEtag(etag);
                                        }
                                    }
                                    // Server-side error details are only logged. The failure
                                    // passed on below comes from the Volley error, not from this
                                    // body.
                                    if (response_errors != null) {
                                        Log.wtf(TAG, String.format("*** setEditableProfileFields failed:\n%s",
                                                    response_errors.toString(2)));
                                    }

                                    // pass along error message to the lambda in caller function
                                    if (failureAction != null) {
                                        failureAction.failure(
                                                new DIDSessionManagerUnrecoverableFailure(guestControllerError));
                                    }
                                } catch (Exception ex) {
                                    DIDLogger.logException(TAG, ex);

                                    if (failureAction != null) {
                                        failureAction.failure(
                                                new DIDSessionManagerUnrecoverableFailure(ex.toString(),
                                                        ex.getMessage()));
                                    }
                                }
                            }
                        }).build();

                // do it
                guestController.handleRequest(request);
            } catch (JSONException ex) {
                DIDLogger.logException(TAG, ex);
                // Rethrown so that setEditableProfileFields' listener reports it as ILLEGAL_DATA,
                // or the direct caller sees it.
                throw ex;
            }
        }
    }

    /**
     * Synchronized so that the check and the setting of isRunningRequest cannot interleave between
     * the executor thread and a forced refresh. It uses refresh-auth when a refresh token exists,
     * and otherwise logs in again with the stored blue cookie. With neither credential, the guest
     * is logged out and the delegate gets an unrecoverable failure. The callbacks run outside this
     * lock.
     */
    private synchronized void refreshToken(final String actionCode) {
        // A refresh requested while a login or refresh is running is dropped, not queued.
        if(isRunningRequest) {
            Log.e(TAG, "Couldn't refresh the token because a request is currently running.");
        } else {
            DIDToken token = DIDGuest.getInstance().getToken();

            if(!token.hasRefreshToken() && !token.hasBlueCookie()) {
                // logout runs first, so the delegate hears of the failure only after the session
                // data has been cleared.
                logout();
                delegate.onTokenRefreshFailure(
                        new DIDSessionManagerUnrecoverableFailure("FAILURE_BY_DESIGN",
                                "AUTHORIZATION_INVALID_REFRESH_TOKEN"));
            } else {
                // Cancels tagged requests before raising the flag, in the same order as
                // loginWithBlueCookie.
                guestController.cancelAll(GUEST_CONTROLLER_REQUEST_TRACKING_TAG);
                isRunningRequest = true;

                final DIDStateManager stateManager = DIDStateManager.getInstance(context);
                stateManager.markServiceCallStart();

                final long serviceCallStartTime = System.currentTimeMillis();

                Response.Listener<ImprovedGuestControllerResponse> success =
                        new Response.Listener<ImprovedGuestControllerResponse>() {
                            @Override
                            public void onResponse(ImprovedGuestControllerResponse response) {
                                // The context is read from the field when the response arrives, so
                                // it reflects the latest sharedInstance call.
                                DIDStateManager.getInstance(context)
                                        .trackServiceEnd(actionCode, serviceCallStartTime, true);

                                ImprovedDIDSessionManager.this.handleSuccessfulTokenRefresh(response);
                            }
                        };

                Response.ErrorListener failure = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        ImprovedGuestControllerResponse response;
                        response = new ImprovedGuestControllerResponse(error.networkResponse);

                        // On a connectivity error, the session survives unless both the access
                        // token and the refresh token have expired.
                        if(response.isConnectivityError()) {
                            DIDStateManager.getInstance(context)
                                    .trackServiceEnd(actionCode);

                            DIDSessionManagerFailure failure;

                            // Both expired means no credential can succeed later, so the guest is
                            // logged out instead of retrying.
                            if(DIDGuest.getInstance().isAccessTokenExpired() &&
                                    DIDGuest.getInstance().isRefreshTokenExpired()) {
                                failure = new DIDSessionManagerUnrecoverableFailure("FAILURE_BY_DESIGN",
                                        "AUTHORIZATION_INVALID_REFRESH_TOKEN");
                                logout();
                            } else {
                                // Online, the retry waits the usual protected delay. Offline, it
                                // waits until the refresh token expires.
                                scheduleNextTokenRefreshBasedOnNetworkState();
                                failure = DIDSessionManagerRecoverableFailure.getDefaultError();
                            }
                            // Cleared before the delegate call, so a refresh forced from inside
                            // the delegate is not refused.
                            isRunningRequest = false;
                            delegate.onTokenRefreshFailure(failure);
                        } else if(response.hasData()) {
                            DIDStateManager.getInstance(context)
                                    .trackServiceEnd(actionCode, serviceCallStartTime, true);

                            handleSuccessfulTokenRefresh(response);
                        } else {
                            DIDSessionManagerFailure failure;

                            final ImprovedGuestControllerError guestControllerError = response.getError();

                            DIDStateManager.getInstance(context)
                                    .trackServiceEnd(actionCode, serviceCallStartTime,
                                            guestControllerError.isSuccess(),
                                            guestControllerError.getFormattedErrors(),
                                            guestControllerError.getKeyErrorCategory());

                            // A critical error, or expiry of both tokens, ends the session. Any
                            // other error keeps the guest and retries later.
                            if(guestControllerError.isCriticalError() || (DIDGuest.getInstance().isAccessTokenExpired() &&
                                    DIDGuest.getInstance().isRefreshTokenExpired())) {
                                failure = new DIDSessionManagerUnrecoverableFailure("FAILURE_BY_DESIGN",
                                        "AUTHORIZATION_INVALID_REFRESH_TOKEN");
                                logout();
                            } else {
                                scheduleNextTokenRefreshBasedOnNetworkState();

                                NetworkResponse networkResponse = error.networkResponse;
                                // The recoverable failure carries the raw status, headers and body
                                // JSON, but not the parsed error.
                                failure = new DIDSessionManagerRecoverableFailure(networkResponse.statusCode,
                                        networkResponse.headers,
                                        DIDNetworkResponseUtils.getJSONObjectFromResponseSilently(networkResponse));
                            }
                            isRunningRequest = false;
                            delegate.onTokenRefreshFailure(failure);
                        }
                    }
                };

                Uri.Builder url = getGuestControllerBaseGuestURL();
                Map<String, String> params = new HashMap<>();

                // With a refresh token, the token goes into the URL path as
                // base/guest/refresh-auth/token and no body is sent. Otherwise the stored blue
                // cookie is posted to base/guest/login/blue.
                if(token.hasRefreshToken()) {
                    url.appendPath("refresh-auth").appendPath(token.getRefreshToken());
                } else {
                    url.appendPath("login").appendPath("blue");
                    params.put("blueCookie", DIDGuest.getInstance().getToken().getBlueCookie());
                }

                ImprovedGuestControllerRequest.Builder builder =
                        new ImprovedGuestControllerRequest.Builder(ImprovedGuestControllerRequest.RequestMethod.POST,
                                url.toString()).headers(stateManager.getCurrentSessionIds()).listener(success)
                                .errorListener(failure);

                // Only the blue cookie path has parameters, so the refresh-auth request is sent
                // without a body.
                if(!params.isEmpty()) {
                    builder.requestBody(new JSONObject(params));
                }

                ImprovedGuestControllerRequest request = builder.build();

                // Tagged like a login, so a new login or resetInternalState cancels it.
                request.setTag(GUEST_CONTROLLER_REQUEST_TRACKING_TAG);

                guestController.handleRequest(request);
            }
        }
    }

    /**
     * Takes the response from a successful token refresh and schedules the next one
     *
     * @param response The GC response
     */
    private void handleSuccessfulTokenRefresh(ImprovedGuestControllerResponse response) {
        // Follows the same steps as handleSuccessfulBlueCookieLogin, except that it does not
        // finalize a login or synchronize the light box, and it notifies the delegate instead of a
        // caller callback.
        JSONObject copyOfRawResponse = null;

        try {
            copyOfRawResponse = new JSONObject(response.getRawResponse().toString());
        } catch(JSONException e) {
            Log.wtf(TAG, "Something went wrong copying the raw response data when handling a successful token refresh");
        }

        try {
            // A failed update is only logged, and the next refresh is still scheduled from
            // whatever token DIDGuest holds.
            DIDGuest.getInstance().update(response.getData());
        } catch(DIDGuest.GuestException e) {
            Log.e(TAG, "Something went wrong forcing an update of the guest's token data.");
        }

        guestDataStorageStrategy.setGuestData(DIDGuest.getInstance().getGuestJSON().toString());

        // Uses the new token's lifetime. For example, a token valid for 600 seconds gives a next
        // refresh in 540 seconds.
        scheduleNextTokenRefreshWithProtectiveDelay();

        AdditionalAction additionalAction = null;
        if(response.hasError()) {
            additionalAction = new AdditionalAction(response.getStatusCode(), response.getHeaders(),
                    copyOfRawResponse);
        }

        // Cleared before the delegate runs, so the delegate can force another refresh right away.
        this.isRunningRequest = false;
        delegate.onTokenRefreshSuccess(additionalAction);
    }

    /**
     * When there's no network connection, the next token refresh is postponed until the refresh token expires instead
     * of retrying with the usual delay.
     */
    private void scheduleNextTokenRefreshBasedOnNetworkState() {
        // Only the connectivity check decides the delay; the kind of error that led here does not.
        if(DIDWebUtils.isConnected(context)) {
            scheduleNextTokenRefreshWithProtectiveDelay();
        } else {
            // Waits the full remaining lifetime of the refresh token. A delay of zero or less
            // makes the executor run the refresh immediately.
            scheduleNextTokenRefresh(DIDGuest.getInstance().secondsUntilRefreshTokenExpiration());
        }
    }

    /**
     * Token refresh calls shouldn't occur more often than a certain amount for the health of the network
     */
    private void scheduleNextTokenRefreshWithProtectiveDelay() {
        // Read from DIDGuest at call time, so callers must update DIDGuest before scheduling.
        long secondsUntilAccessTokenExpiration = DIDGuest.getInstance().getToken().getSecondsUntilAccessTokenExpiration();
        // Truncated to int and floored at 30 seconds. For example, 20 seconds left gives 18, which
        // is raised to 30, while 3600 gives 3240.
        int tokenRefreshTriggerTime = Math.max((int) (secondsUntilAccessTokenExpiration *
                        CONTINUOUS_VALID_ACCESS_TOKEN_BUFFER_PERCENTAGE),
                30);

        scheduleNextTokenRefresh(tokenRefreshTriggerTime);
    }

    private void scheduleNextTokenRefresh(long delay) {
        // cancel(true) interrupts the executor thread if the old task is running. The handle is
        // replaced whether or not that task has already finished.
        if(nextTokenRefreshTask != null) {
            nextTokenRefreshTask.cancel(true);
            nextTokenRefreshTask = null;
        }

        // A one-shot task. The chain continues only because success and failure paths each
        // schedule the next refresh.
        nextTokenRefreshTask = tokenRefreshExecutor.schedule(tokenRefreshRunnable, delay, TOKEN_REFRESH_TIME_UNIT);
    }

    /**
     * Logs out the guest. This translates into the DIDGuestDataStorageStrategy instance clearing the guest's session
     * data.
     */
    @Override
    public void logout() {
        // With no guest logged in nothing happens: the pending refresh and tagged requests are
        // left as they are.
        if(DIDGuest.getInstance().isLoggedIn()) {
            // Stops the refresh timer and tagged requests before the stored session is cleared, so
            // a response arriving afterwards is not handled by a listener of this class.
            resetInternalState();
            guestDataStorageStrategy.clearSessionData();

            DIDLightBoxInteractionLifecycle.getInstance().getLightBoxSynchronization().handleNativeSynchronization();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void shutdown() {
        // Unlike logout, stored session data is kept. Because wasGuestInitialized is cleared, a
        // later scheduleInitialRefreshForLoggedInGuest can schedule a refresh again.
        resetInternalState();
    }

    /**
     * Canceling running requests and stopping the refresh task
     */
    @SuppressWarnings("WeakerAccess")
    void resetInternalState() {
        // Same cancellation as in scheduleNextTokenRefresh, but nothing new is scheduled.
        if(nextTokenRefreshTask != null) {
            nextTokenRefreshTask.cancel(true);
            nextTokenRefreshTask = null;
        }

        // Only tagged requests, meaning logins and refreshes, are cancelled; activity and profile
        // requests continue.
        guestController.cancelAll(GUEST_CONTROLLER_REQUEST_TRACKING_TAG);
        wasGuestInitialized = false;
        // Cleared here because cancelled requests never reach the callbacks that would clear it.
        isRunningRequest = false;
    }

    /**
     * Returns a partial GC URL for guest requests. These include logging in, refreshing tokens, updating profile
     * data, and checking activity permissions.
     *
     * @return The partial guest controller URL builder.
     */
    private static Uri.Builder getGuestControllerBaseGuestURL() {
        // Returns a fresh builder on each call, so callers can append paths and queries without
        // affecting one another. appendPath encodes each segment.
        return Uri.parse(DIDSessionConfig.getGCBaseUrl()).buildUpon().appendPath("guest");
    }

    /**
     * Returns the GC URL for site configuration requests.
     *
     * @return The site configuration URL
     */
    private static Uri.Builder getGuestControllerSiteConfigurationURL() {
        // Produces base/configuration/site; both profile-field methods fetch their options from
        // it.
        return Uri.parse(DIDSessionConfig.getGCBaseUrl()).buildUpon()
                .appendPath("configuration")
                .appendPath("site");
    }

    // Doing it this way allows us to declare the final variable and leverage the JVM to avoid bugs with threading
    // happening.
    private static class ImprovedDIDSessionManagerLoader {
        /**
         * Created when the holder class is first used, which happens in the first sharedInstance
         * call.
         */
        private static final ImprovedDIDSessionManager LOADER = new ImprovedDIDSessionManager();
    }
}
