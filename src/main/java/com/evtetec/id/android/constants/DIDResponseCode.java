package com.evtetec.id.android.constants;

/**
 * Implemented by DIDResponse. DIDWebUtils.getResultCodeStr names the response codes; the negative
 * codes -1 to -15 are the WebViewClient.ERROR_* values passed through from the LightBox web view.
 */
public interface DIDResponseCode {
}
