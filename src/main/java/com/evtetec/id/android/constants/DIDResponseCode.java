package com.evtetec.id.android.constants;

/**
 * Response codes as DIDSessionManager routes them to DIDSessionDelegate. The negative codes -1 to
 * -15 are the WebViewClient.ERROR_* values passed through from the LightBox web view.
 */
public interface DIDResponseCode {
    int RESULT_CLOSE = 0;
    int RESULT_LOGIN = 3;
    int RESULT_NO_NETWORK = 7;
    int RESULT_CREATE = 16;
    int RESULT_UPDATE = 17;
    int RESULT_LOW_TRUST = 20;
    int RESULT_OPT_IN = 21;
    int RESULT_REAUTH = 22;
    int RESULT_REFRESH = 23;
    int RESULT_REFRESH_GUEST_DATA_SUCCESS = 24;
    int RESULT_REFRESH_GUEST_DATA_FAILURE = 25;
    int RESULT_LOGOUT = 34;
}
