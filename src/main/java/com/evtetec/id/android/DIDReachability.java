/*
 * Relays network connectivity changes to one listener. registerContext stores the listener,
 * subscribes a receiver to connectivity broadcasts and reports the current state at once, and each
 * later broadcast reports again.
 */
package com.evtetec.id.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

public class DIDReachability {

    public interface DIDReachabilityListener {

        void onNetworkReachabilityChange(boolean isConnected);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            updateStatus(context);
        }
    };
    private DIDReachabilityListener mListener;

    private void updateStatus(final Context context) {
        // Reports nothing when the context is no longer alive or no listener is set, such as after
        // unregisterContext.
        if (DIDUtils.isContextAlive(context) && mListener != null) {
            mListener.onNetworkReachabilityChange(DIDWebUtils.isConnected(context));
        }
    }
    
    
    /**
     * Calling this again replaces the stored listener.
     */
    public void registerContext(Context context, DIDReachabilityListener listener) {
        this.mListener = listener;
        final IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, intentFilter);
        updateStatus(context);
    }

    public void unregisterContext(Context context) {
        this.mListener = null;
        context.unregisterReceiver(receiver);
    }

}
