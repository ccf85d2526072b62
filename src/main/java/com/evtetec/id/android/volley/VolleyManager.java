package com.evtetec.id.android.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * Holds the one request queue the SDK's guest controller and localization calls share. The queue
 * runs on a DIDNetwork and is started when first asked for.
 */
public class VolleyManager {
    private static VolleyManager instance;

    private final RequestQueue mRequestQueue;

    private VolleyManager(Context context) {
        mRequestQueue = new RequestQueue(new NoCache(), new DIDNetwork(new HurlStack(), context));
        mRequestQueue.start();
    }

    public static synchronized VolleyManager getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Tags the request so it can be cancelled with the queue's cancelAll(tag), then queues it.
     */
    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        mRequestQueue.add(request);
    }
}
