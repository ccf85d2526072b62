package com.evtetec.id.android.localization;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * GET of the SDK's localized texts, delivered as {"mobile": {"message": {"KEY": "text"}}}.
 */
public class L10nRequest extends JsonObjectRequest {
    public L10nRequest(int method, String url, Response.Listener<JSONObject> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        setShouldCache(false);
    }
}
