/*
 * Hands out one MutableContextWrapper as the current context and swaps its base context on request
 * unless switching is blocked. A request made while blocked is stored as pending and applied when
 * allowContextSwitch lifts the block, so callers bracket work with preventContextSwitch and then
 * allowContextSwitch.
 */
package com.evtetec.id.android.lightboxinteraction;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.util.Log;

@SuppressWarnings("WeakerAccess")
class DIDContextMonitor {

    private final Context defaultContext;
    private final MutableContextWrapper contextWrapper;
    private volatile boolean canSwitchContext;
    /**
     * Holds only the latest request made while blocked, because each later updateContext
     * overwrites it.
     */
    private volatile Context pendingContext;

    DIDContextMonitor(Context context) {
        this.defaultContext = context;
        contextWrapper = new MutableContextWrapper(defaultContext);
        canSwitchContext = true;
    }

    synchronized void updateContext(Context newContext) {
        if (canSwitchContext) {
            Log.i("PRELOAD_INFO", "context was successfully switched on the main thread.");
            contextWrapper.setBaseContext(newContext);
        } else {
            Log.i("PRELOAD_INFO", "we can't switch the context right now, so set it as a pending one for when we can");
            pendingContext = newContext;
        }
    }

    void preventContextSwitch() {
        canSwitchContext = false;
    }

    synchronized void allowContextSwitch() {
        if (canSwitchContext) {
            Log.w("PRELOAD_INFO", "Improperly calling allowContextSwitch on monitor already in that state");
        } else {
            canSwitchContext = true;
            if (pendingContext != null) {
                contextWrapper.setBaseContext(pendingContext);
                pendingContext = null;
            } else if (contextWrapper.getBaseContext() == null) {
                contextWrapper.setBaseContext(defaultContext);
            }
        }
    }

    Context getCurrentContext() {
        // Returns the wrapper itself, so holders see later base switches without calling again.
        return contextWrapper;
    }
}
