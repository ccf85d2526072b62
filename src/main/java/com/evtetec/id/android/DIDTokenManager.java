/*
 * Routes requests by code; only 513 is handled, by asking GuestController to refresh guest data
 * using the current session ids. On success the listener updates the shared DIDGuest, saves its
 * JSON through the storage strategy chosen at construction, and sends response 24 through
 * DIDSessionManager. Failures send response 25 instead. Both listener callbacks report the call's
 * timing and outcome to DIDStateManager through trackServiceEnd, matching the markServiceCallStart
 * made before the request.
 */
package com.evtetec.id.android;

import android.content.Context;
import android.util.Log;

import com.evtetec.id.android.guestcontroller.GuestController;
import com.evtetec.id.android.guestcontroller.GuestControllerError;
import com.evtetec.id.android.guestcontroller.GuestControllerResponse;
import com.evtetec.id.android.localdata.DIDGuestDataStorageStrategy;
import com.evtetec.id.android.localdata.DIDGuestDataStorageStrategyFactory;
import com.evtetec.id.android.log.DIDEventParams;
import com.android.volley.VolleyError;

import java.util.Map;

/**
 * Backend processor, managing needed (and generated) tokens. Listens (indirectly) for requests to perform certain
 * behaviors and initiates them as requested.
 */
class DIDTokenManager implements DIDEventParams {
    private static final String TAG = DIDTokenManager.class.getSimpleName();
    /**
     * Chosen once, from the SSO configuration read at construction.
     */
    private final DIDGuestDataStorageStrategy guestDataStorageStrategy;
    private final Context mContext;

    DIDTokenManager(Context context) {
        mContext = context;
        guestDataStorageStrategy = DIDGuestDataStorageStrategyFactory.getGuestDataStorageStrategy(mContext, DIDSessionConfig.getSSOConfiguration());
    }

    void handleRequest(DIDRequest request) {
        switch (request.getRequestCode()) {
            case 513:
                refreshGuestData(request);
                break;
            default:
                // Other request codes are only logged, and no response is sent for them.
                Log.d(TAG, String.format("DIDTokenManager unhandled request type: %d", request.getRequestCode()));
        }
    }

    private void refreshGuestData(final DIDRequest request) {
        final DIDStateManager stateManager = DIDStateManager.getInstance(mContext);
        // Marked before the request is sent, so the tracked time includes the network round trip.
        stateManager.markServiceCallStart();
        final long serviceCallStartTime = System.currentTimeMillis();
        Map<String, String> sessionHeaders = stateManager.getCurrentSessionIds();
        GuestController.refreshGuestData(mContext, sessionHeaders, new GuestController.GuestControllerListener() {
            @Override
            public void onResponse(GuestControllerResponse response) {
                // Stays true unless an error-bearing response says otherwise. A response without
                // data sends nothing to delegates, even one that reports an error; it is only
                // tracked.
                boolean success = true;
                String errorCodes = null;
                String category = null;

                try {

                    if (response.hasError()) {
                        // Taken from isSuccess, so a response that carries an error can still be
                        // tracked as successful.
                        success = response.isSuccess();
                        errorCodes = response.getErrorCodes();

                        if (response.getError() != null) {
                            category = response.getError().getKeyCategory();
                        }
                    }

                    if (response.hasData()) {

                        try {
                            DIDGuest.getInstance().update(response.getData());
                        } catch (DIDGuest.GuestException e) {
                            // The return still runs the finally block, so tracking records this
                            // failure.
                            success = false;
                            DIDSessionManager.getInstance(mContext).sendResponse(new DIDResponse(25, request, new DIDException(e.getMessage(), e)));
                            return;
                        }

                        // Guest data is stored only if update did not throw GuestException. What gets
                        // stored is whatever the guest holds afterwards.
                        guestDataStorageStrategy.setGuestData(DIDGuest.getInstance()
                                                                      .getGuestJSON()
                                                                      .toString());

                        DIDSessionManager.getInstance(mContext).sendResponse(new DIDResponse(24, request));
                    }
                } finally {
                    // In finally, so the call is tracked on the early return and on exceptions
                    // alike.
                    stateManager.trackServiceEnd("event:guest:refresh",
                                                 serviceCallStartTime,
                                                 success,
                                                 errorCodes,
                                                 category);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                boolean successfulResponse = false;
                String errorCodes = null;
                String category = null;

                // Only a GuestControllerError whose response reports an error supplies codes and a
                // category. Any other VolleyError is tracked with nulls.
                if (error != null && error instanceof GuestControllerError && ((GuestControllerError) error).getResponse() != null && ((GuestControllerError) error).getResponse().hasError()) {
                    errorCodes = ((GuestControllerError) error).getResponse().getErrorCodes();
                    successfulResponse = ((GuestControllerError) error).getResponse().isSuccess();
                    if (((GuestControllerError) error).getResponse().getError() != null) {
                        category = ((GuestControllerError) error).getResponse().getError().getKeyCategory();
                    }
                }

                stateManager.trackServiceEnd("event:guest:refresh",
                                             serviceCallStartTime,
                                             successfulResponse,
                                             errorCodes,
                                             category);

                // Always sends 25, wrapping the Volley error's message and cause rather than the
                // error itself. A null error yields a plain DIDException.
                DIDSessionManager.getInstance(mContext).sendResponse(new DIDResponse(25, request, error != null ? new DIDException(error.getMessage(), error.getCause()) : new DIDException()));
            }
        });
    }
}
