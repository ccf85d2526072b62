/*
 * Sends ImprovedGuestControllerRequests through a Volley RequestQueue that has no cache and uses a
 * DIDNetwork over HurlStack. The constructor builds and starts the queue before either method can
 * run. handleRequest only enqueues, and the request's own listeners receive the outcome. cancelAll
 * drops pending requests that share a tag.
 */
package com.evtetec.id.android.improvedguestcontroller;

import android.content.Context;

import com.evtetec.id.android.gintonic.annotation.DIDTrace;
import com.android.volley.Cache;
import com.evtetec.id.android.volley.DIDNetwork;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * Dispatches {@link ImprovedGuestControllerRequest}s to a {@link RequestQueue} backed by a
 * {@link DIDNetwork}.
 */
public class DIDImprovedGuestController implements IGuestController {

    private RequestQueue mRequestQueue;

    @Override
    @DIDTrace
    public void handleRequest(ImprovedGuestControllerRequest request) {
        mRequestQueue.add(request);
    }

    @Override
    public void cancelAll(Object tag) {
        mRequestQueue.cancelAll(tag);
    }

    public DIDImprovedGuestController(Context context) {
        //Caching disabled
        Cache cache = new NoCache();

        // The application context is passed, so the long-lived network never holds on to an
        // Activity context.
        Network network = new DIDNetwork(new HurlStack(), context.getApplicationContext());
        mRequestQueue = new RequestQueue(cache, network);

        // start() launches the queue's dispatcher threads, and without it added requests would
        // never be sent.
        mRequestQueue.start();
    }
}
