package com.evtetec.id.android.external;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Base of a social login provider. DIDExternalFactory loads a subclass by name (it needs a public
 * no-argument constructor); the provider reports what it gets to the callback. The lifecycle
 * methods follow the hosting activity's and do nothing unless a provider needs them.
 */
public abstract class DIDExternal {
    protected Context context;
    protected DIDExternalCallback callback;

    public DIDExternal() {
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setCallback(DIDExternalCallback callback) {
        this.callback = callback;
    }

    /**
     * True when the provider can be used from the current context (for example, its app or
     * service is present).
     */
    public abstract boolean isAvailable();

    /**
     * Checks the provider can start; false stops the login before it begins.
     */
    public abstract boolean check();

    /**
     * Starts getting the guest's data from the provider; the result goes to the callback.
     */
    public abstract void getExternalData();

    /**
     * The guest controller namespace of this provider, for example "AM-GOOGLE".
     */
    public abstract String getNamespace();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
