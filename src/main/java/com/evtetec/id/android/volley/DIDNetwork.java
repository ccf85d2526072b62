package com.evtetec.id.android.volley;

import android.content.Context;
import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;

/**
 * The SDK's Volley network: a BasicNetwork over the given stack that, when the app's server
 * setting (system property "fun.server") is set, sends each request to that base address keeping
 * the request's path and query. The setting is read for every request.
 */
public class DIDNetwork extends BasicNetwork {
    static final String SERVER_PROPERTY = "fun.server";

    public DIDNetwork(HurlStack stack, Context context) {
        super(stack);
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        String target = toServer(request.getOriginUrl());
        if (!target.equals(request.getOriginUrl())) {
            request.setRedirectUrl(target);
        }
        return super.performRequest(request);
    }

    /**
     * With fun.server = "http://127.0.0.1:4000", "https://host/a/b?c=1" becomes
     * "http://127.0.0.1:4000/a/b?c=1". Unset, the URL is returned as it is.
     */
    public static String toServer(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.length() == 0 || url == null) {
            return url;
        }
        Uri original = Uri.parse(url);
        Uri base = Uri.parse(server);
        return original.buildUpon()
                .scheme(base.getScheme())
                .encodedAuthority(base.getEncodedAuthority())
                .build()
                .toString();
    }
}
