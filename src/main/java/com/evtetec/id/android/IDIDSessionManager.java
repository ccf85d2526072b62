package com.evtetec.id.android;

import org.json.JSONObject;

/**
 * Guest controller calls made on behalf of the logged-in guest: login with a blue cookie, token
 * refresh, activity permission and editable profile fields.
 */
public interface IDIDSessionManager {
    void setDelegate(DIDSessionManagerDelegate delegate);

    /**
     * Schedules the first token refresh for a guest restored as logged in.
     */
    void scheduleInitialRefreshForLoggedInGuest();

    void loginWithBlueCookie(String blueCookie, RequestSuccess<AdditionalAction> successAction,
                             RequestFailure failureAction);

    void getActivityStatus(String activityCode, RequestSuccess<DIDActivityStatusResult> successAction,
                           RequestFailure failureAction);

    void forceTokenRefresh();

    void internalTokenRefresh();

    void getEditableProfileFields(RequestSuccess<JSONObject> successAction, RequestFailure failureAction);

    void setEditableProfileFields(JSONObject data, RequestSuccess<JSONObject> successAction,
                                  RequestFailure failureAction) throws Exception;

    void logout();

    /**
     * Stops the refresh cycle and cancels running requests, keeping the stored session.
     */
    void shutdown();
}
