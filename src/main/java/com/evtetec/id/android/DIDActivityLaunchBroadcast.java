/*
 * Signals inside the app process that an activity launch was requested, using a local broadcast on
 * the REQUEST action. A caller registers a listener through registerContext, and the static
 * broadcast method posts an intent carrying the request's code. The shared receiver forwards each
 * matching intent to the listener until unregisterContext clears it.
 */
package com.evtetec.id.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class DIDActivityLaunchBroadcast {
    private DIDActivityLaunchListener mListener;

    public interface DIDActivityLaunchListener {
        void onActivityLaunched();
    }

    /**
     * The receiver ignores the request-code extra and only notifies the listener.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent that arrives while no listener is set is dropped.
            if (mListener != null) {
                mListener.onActivityLaunched();
            }
        }
    };

    public void registerContext(Context context, DIDActivityLaunchListener listener) {
        mListener = listener;
        IntentFilter intentFilter = new IntentFilter("com.evtetec.id.android.REQUEST");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    public void unregisterContext(Context context) {
        mListener = null;
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    public static void broadcast(Context context, DIDRequest request) {
        final Intent intent = new Intent("com.evtetec.id.android.REQUEST");
        intent.putExtra("com.evtetec.id.android.REQUEST", request.getRequestCode());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
