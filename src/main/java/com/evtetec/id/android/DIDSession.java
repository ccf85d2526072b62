package com.evtetec.id.android;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evtetec.id.android.constants.DIDRequestCode;
import com.evtetec.id.android.external.DIDExternal;
import com.evtetec.id.android.external.DIDExternalFactory;
import com.evtetec.id.android.localdata.DIDGuestInitializationStrategyFactory;
import com.evtetec.id.android.localization.DIDLocalizationManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's handle on the sign-in SDK. start() brings the SDK up (settings from the manifest
 * meta-data, the stored guest, localization, state tracking, the silent-request service and the
 * token refresh cycle); the launch methods open LightBox pages; results reach the delegate through
 * DIDSessionManager.
 */
public class DIDSession extends DIDSessionBase {
    private static final String TAG = DIDSession.class.getSimpleName();

    /**
     * Told when the service that runs silent requests is bound or lost.
     */
    public interface DIDSilentServiceConnection {
        void onServiceConnected();

        void onServiceDisconnected();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mForcedRefreshPending = false;

    /**
     * Results of the token refreshes ImprovedDIDSessionManager runs for this session. A refresh
     * asked for with forceTokenRefresh() reports to the delegate's forced-refresh methods; a
     * scheduled one reports success as response 23 (onRefresh).
     */
    private final DIDSessionManagerDelegate mSessionManagerDelegate = new DIDSessionManagerDelegate() {
        @Override
        public void onTokenRefreshSuccess(final AdditionalAction additionalAction) {
            if (mForcedRefreshPending) {
                mForcedRefreshPending = false;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onForceTokenRefreshSuccess();
                    }
                });
            } else {
                DIDSessionManager.getInstance(mContext).sendResponse(
                        new DIDResponse(23, new DIDRequest(DIDRequestCode.REQUEST_CODE_NO_OP)));
            }
            handleAdditionalAction(additionalAction);
        }

        @Override
        public void onTokenRefreshFailure(final DIDSessionManagerFailure failure) {
            if (mForcedRefreshPending) {
                mForcedRefreshPending = false;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onForceTokenRefreshFailure(new DIDException(failure));
                    }
                });
            } else {
                Log.w(DIDLogger.tag(TAG), "Token refresh failed: " + failure.getDiagnostics());
            }
        }
    };

    public DIDSession(Context context, DIDSessionDelegate delegate) {
        super(delegate, null, context);
    }

    public void start() {
        // The settings come first: everything below builds URLs from env and client id.
        DIDSessionConfig.loadConfig(mContext);
        DIDLocalizationManager.getInstance().initialize(mContext);
        DIDGuestInitializationStrategyFactory.getInitializationStrategy().loadGuest(mGuestDataStorageStrategy);
        DIDSessionManager.getInstance(mContext).addCallback(mCallback);
        DIDStateManager.getInstance(mContext).trackInit();

        if (!mIsBinding) {
            mIsBinding = mContext.bindService(new Intent(mContext, DIDService.class), myConnection,
                    Context.BIND_AUTO_CREATE);
        }

        IDIDSessionManager sessionManager = ImprovedDIDSessionManager.sharedInstance(mContext);
        sessionManager.setDelegate(mSessionManagerDelegate);
        sessionManager.scheduleInitialRefreshForLoggedInGuest();
    }

    /**
     * Undoes start(); the stored guest stays, so a later start() restores it.
     */
    public void stop() {
        IDIDSessionManager sessionManager = ImprovedDIDSessionManager.sharedInstance(mContext);
        sessionManager.shutdown();
        sessionManager.setDelegate(null);

        if (mIsBinding) {
            mContext.unbindService(myConnection);
            mIsBinding = false;
            mIsBound = false;
        }

        DIDSessionManager.getInstance(mContext).removeCallback(mCallback);
    }

    /**
     * Opens the login page. When the page reports a login, the delegate gets onLogin.
     */
    public void launchLogin() {
        final DIDRequest request = new DIDRequest(DIDRequestCode.REQUEST_LOGIN, getJSON(null).toString());
        DIDActivityLaunchBroadcast.broadcast(mContext, request);
        InternalImprovedDIDSessionManager.sharedInstance(mContext).setOneShotLoginSuccessAction(new Runnable() {
            @Override
            public void run() {
                DIDSessionManager.getInstance(mContext).sendResponse(new DIDResponse(3, request));
            }
        });
        startRequest(request, false);
    }

    public void launchSocialRegistration() {
        launch(DIDRequestCode.REQUEST_SOCIAL_REGISTRATION, getJSON(null));
    }

    public void launchProfile() {
        launch(DIDRequestCode.REQUEST_UPDATE_PROFILE, getJSON(null));
    }

    public void launchResetPassword() {
        launch(DIDRequestCode.REQUEST_FORGOT_PASSWORD, getJSON(null));
    }

    public void launchRecoverUsername() {
        launch(DIDRequestCode.REQUEST_FORGOT_USERNAME, getJSON(null));
    }

    public void launchNewsletters(String promotionId) {
        JSONObject json = getJSON(null);
        try {
            json.put("promotionId", promotionId);
        } catch (JSONException e) {
            Log.e(DIDLogger.tag(TAG), "Could not add the promotion id", e);
        }
        launch(DIDRequestCode.REQUEST_NEW_PROSPECT, json);
    }

    public void launchReauth() {
        launch(DIDRequestCode.REQUEST_REAUTH, getJSON(null));
    }

    private void launch(int requestCode, JSONObject parameters) {
        DIDRequest request = new DIDRequest(requestCode, parameters.toString());
        DIDActivityLaunchBroadcast.broadcast(mContext, request);
        startRequest(request, false);
    }

    /**
     * Clears the stored guest and tells the delegate (onLogout).
     */
    public void logout() {
        ImprovedDIDSessionManager.sharedInstance(mContext).logout();
        DIDSessionManager.getInstance(mContext).sendResponse(
                new DIDResponse(34, new DIDRequest(DIDRequestCode.REQUEST_CODE_NO_OP)));
    }

    /**
     * Fetches the guest again; the delegate gets onRefreshGuestDataSuccess or ...Failure.
     */
    public void refreshGuestData() {
        startRequest(DIDRequestCode.REQUEST_REFRESH_GUEST_DATA);
    }

    public void forceTokenRefresh() {
        if (isLoggedIn()) {
            mForcedRefreshPending = true;
        }
        ImprovedDIDSessionManager.sharedInstance(mContext).forceTokenRefresh();
    }

    public boolean isLoggedIn() {
        return DIDGuest.getInstance().isLoggedIn();
    }

    public boolean isGooglePlusCapable() {
        DIDExternal external = DIDExternalFactory.instance().createExternal(DIDRequestCode.REQUEST_GOOGLE_LOGIN);
        if (external == null) {
            return false;
        }
        external.setContext(mContext);
        return external.isAvailable();
    }
}
