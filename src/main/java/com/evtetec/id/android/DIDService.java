package com.evtetec.id.android;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bound by DIDSession to run silent requests (refreshing the guest data) without a page.
 */
public class DIDService extends Service {
    private final IBinder binder = new SessionBinder();

    public class SessionBinder extends Binder {
        public DIDService getService() {
            return DIDService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void handleRequest(DIDRequest request) {
        new DIDTokenManager(this).handleRequest(request);
    }
}
