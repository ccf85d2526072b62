/*
 * Starts identity requests either silently through a bound background service or by launching a UI
 * activity, and holds the request plumbing that subclasses build on. Each request passes through
 * startRequest, which checks connectivity first and then chooses between the service path and an
 * activity launch. Silent requests made before the service binds wait in a queue that the
 * connection callback drains once binding completes. It also reads the stored authenticator to
 * tell social logins apart, and merges default and transactional optional configs into one request
 * JSON.
 */
package com.evtetec.id.android;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.evtetec.id.android.external.DIDExternalFactory;
import com.evtetec.id.android.gintonic.annotation.DIDTrace;
import com.evtetec.id.android.guestcontrollerinteraction.DIDSocialRegistrationActivity;
import com.evtetec.id.android.lightboxinteraction.DIDLightBoxActivity;
import com.evtetec.id.android.localdata.DIDGuestDataStorageStrategy;
import com.evtetec.id.android.localdata.DIDGuestDataStorageStrategyFactory;
import com.evtetec.id.android.localdata.DIDLocalData;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public class DIDSessionBase {
    private static final String TAG = DIDSession.class.getSimpleName();

    static final String RESULT_EXTRA = "com.evtetec.id.android.RESULT";
    static final String REQUEST_EXTRA = "com.evtetec.id.android.REQUEST";
    static final String RESULT_INTENT_ACTION = "com.evtetec.id.android.ACTION";

    protected final DIDSessionDelegate mCallback;
    protected final Context mContext;
    protected final DIDGuestDataStorageStrategy mGuestDataStorageStrategy;

    protected final DIDSession.DIDSilentServiceConnection mServiceConnection;
    /**
     * Bridges service binding into this session: on connect it stores the service, marks the
     * session bound, forwards the event to the optional listener, then replays every queued
     * request; on disconnect it only clears the bound flag, so later silent requests queue again
     * until a new connection arrives.
     */
    protected final ServiceConnection myConnection = new ServiceConnection() { 
        public void onServiceConnected(ComponentName className, IBinder binder) {
            DIDService.SessionBinder localBinder = (DIDService.SessionBinder) binder;
            mDIDService = localBinder.getService();
            // The flag is set before draining so that each replayed request goes to the service
            // instead of being added back to the queue being iterated.
            mIsBound = true;

            if (mServiceConnection != null) {
                mServiceConnection.onServiceConnected();
            }

            if (mRequestQueue != null && !mRequestQueue.isEmpty()) {
                Iterator<DIDRequest> iter = mRequestQueue.iterator();

                while (iter.hasNext()) {
                    startRequest(iter.next(), true);
                    // A request leaves the queue only after startRequest has handled it, so the
                    // queue is empty once the loop finishes.
                    iter.remove();
                }
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            mIsBound = false;

            if (mServiceConnection != null) {
                mServiceConnection.onServiceDisconnected();
            }
        } 
    };
    protected boolean mIsBound = false;
    /**
     * The silent service path is closed while this is false, because isSilent requires it to be
     * true.
     */
    protected boolean mIsBinding = false;
    protected DIDOptionalConfigs mDefaultOptionalConfigs;

    // keeps a list of all pending silent requests. all requests in the queue will only start once the service is bound
    private Queue<DIDRequest> mRequestQueue = new LinkedList<DIDRequest>();
    private DIDService mDIDService;

    public DIDSessionBase(final DIDSessionDelegate callback, final DIDSession.DIDSilentServiceConnection serviceConnection, final Context context) {
        mCallback = callback;
        mContext = context;
        // The storage strategy is picked once, from the SSO configuration in effect at
        // construction; the factory is not consulted again for this session.
        mGuestDataStorageStrategy = DIDGuestDataStorageStrategyFactory.getGuestDataStorageStrategy(mContext,
                DIDSessionConfig.getSSOConfiguration());
        mServiceConnection = serviceConnection;

        if (context instanceof Application) {
            Log.e(TAG, "DIDSession should be passed an Activity Context, NOT Application Context. Performance will suffer.");
        }
    }

    @DIDTrace protected boolean isAuthenticatedViaSocial() {
        // A stored authenticator equal to one of these five names counts as a social login.
        final List ignoredAuthenticators = Arrays.asList("mobile_social", "facebook_token", "google_token", "amazon_token", "gamenetwork");
        DIDLocalData authenticatorData = DIDAuthenticatorUtils.createAuthenticatorRetrievalKey();
        authenticatorData = mGuestDataStorageStrategy.getData(authenticatorData);
        String authenticator = parseAuthenticator(authenticatorData);

        return ignoredAuthenticators.contains(authenticator);
    }

    private String parseAuthenticator(final DIDLocalData data) {
        final String key = DIDAuthenticatorUtils.retrieveAuthenticatorKey();
        final JSONObject jsonObject = data.getData();
        String authenticator = null;

        try {
            // A missing key throws JSONException, which is swallowed so null is returned; null
            // matches none of the listed names, so isAuthenticatedViaSocial then returns false.
            authenticator = jsonObject.getString(key);
        } catch (JSONException e) {
        }

        return authenticator;
    }

    @DIDTrace protected JSONObject getJSON(final DIDOptionalConfigs transactionalConfigs) {
        final JSONObject jsonAdditionalOptionalConfigs = new JSONObject();
        // Defaults are merged first and transactional configs second, so a transactional value
        // overwrites a default with the same key: defaults {"a":1} with transactional
        // {"a":2,"b":3} give {"a":2,"b":3}. A null argument is skipped, so with neither set the
        // result is {"optionalConfigs":{}}.
        mergeOptionalConfigsIntoJSON(jsonAdditionalOptionalConfigs, mDefaultOptionalConfigs);
        mergeOptionalConfigsIntoJSON(jsonAdditionalOptionalConfigs, transactionalConfigs);

        JSONObject json = new JSONObject();

        try {
            json.put("optionalConfigs", jsonAdditionalOptionalConfigs);
        } catch (JSONException e) {
            // do nothing.
        }

        return json;
    }

    private void mergeOptionalConfigsIntoJSON(final JSONObject json, final DIDOptionalConfigs optionalConfigs) {
        if (optionalConfigs == null) {
            return;
        }

        final JSONObject customOptionalConfigs = optionalConfigs.toJSON();
        final Iterator it = customOptionalConfigs.keys();

        while (it.hasNext()) {
            final String key = (String)it.next();
            try {
                // A key that fails is logged and skipped; the remaining keys are still copied.
                json.put(key, customOptionalConfigs.get(key));
            } catch (JSONException ex) {
                Log.e(DIDLogger.tag(TAG), "Exception occurred trying to add profileContext fields to json.", ex);
            }
        }
    }

    @DIDTrace protected void startRequest(final DIDRequest request, boolean silent) {
        Log.d(TAG, String.format("startRequest(%s, %s)", request, silent ? "true" : "false"));
        // With no network the request is reported as a network error and is neither queued nor
        // launched here.
        if (!DIDWebUtils.isConnected(mContext)) {
            Log.w(DIDLogger.tag(TAG), "No network connection available.");
            DIDWebUtils.reportNetworkError(mContext, request);
        } else if (silent && isSilent(request.getRequestCode())) {
            if (!mIsBound) {
                // Until the service connection arrives, silent requests wait here and are replayed
                // in insertion order by myConnection.
                mRequestQueue.add(request);
            } else {
                mDIDService.handleRequest(request);
            }
        } else {
            Class<? extends FragmentActivity> requestActivity = determineActivityToLaunch(request);
            DIDActivityLauncher localDidSDKLauncher = new DIDActivityLauncher(mContext, requestActivity);
            localDidSDKLauncher.attemptLaunch(request);
        }
    }

    private Class<? extends FragmentActivity> determineActivityToLaunch(DIDRequest request) {
        // The lightbox activity is the default; only request codes that DIDExternalFactory reports
        // as external go to the social registration activity.
        Class<? extends FragmentActivity> requestActivity = DIDLightBoxActivity.class;
        
        if (DIDExternalFactory.isExternal(request.getRequestCode())) {
            requestActivity = DIDSocialRegistrationActivity.class;
        }
        return requestActivity;
    }

    protected void startRequest(final int requestCode) {
        startRequest(requestCode, (JSONObject) null);
    }

    protected void startRequest(final int requestCode, final JSONObject parameters) {
        // The silent flag is derived from the request code, so callers of the one- and
        // two-argument forms cannot choose the path themselves.
        startRequest(requestCode, parameters, isSilent(requestCode));
    }

    protected void startRequest(final int requestCode, final JSONObject parameters, final boolean silent) {
        // Null parameters become a null JSON string in the request rather than an empty object.
        String jsonString = (parameters != null) ? parameters.toString() : null;
        startRequest(new DIDRequest(requestCode, jsonString), silent);
    }

    protected boolean isSilent(final int requestCode) {
        // True only while mIsBinding is set and DIDWebUtils classes the code as silent.
        return mIsBinding && DIDWebUtils.isSilentRequest(requestCode);
    }

    // handle additional action
    protected void handleAdditionalAction(AdditionalAction additionalAction) {
        if (additionalAction != null) {
            JSONObject information = additionalAction.getInformation();
            // With do-not-disturb off, request code 516 starts at once with the action's
            // information; otherwise it is stored in DIDSessionConfig as the pending can-use-site
            // request, which makes DIDSessionConfig.getCanUseSite return false while it stays
            // stored.
            if (!DIDSessionConfig.getDoNotDisturb()) {
                startRequest(516, additionalAction.getInformation());
            } else {
                DIDSessionConfig.setCanUseSiteRequest(new DIDRequest(516, information.toString()));
            }
        }
    }
}
