package com.evtetec.id.android.lightboxinteraction;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.evtetec.id.android.DIDLogger;
import com.evtetec.id.android.DIDSessionConfig;
import com.evtetec.id.android.localdata.DIDGuestDataStorageStrategy;
import com.evtetec.id.android.localdata.DIDGuestDataStorageStrategyFactory;
import com.evtetec.id.android.localdata.DIDLocalData;

import org.json.JSONObject;

/**
 * The JavaScript bridge between the LightBox page and the SDK.
 *
 * The page calls the methods marked @JavascriptInterface on the object "didWebToNative": it reports
 * that it is ready, what the guest did (logged in, logged out, closed...) and reads and writes the
 * SDK's local data, the guest included, as DIDLocalData JSON:
 * {"callback": "fn", "keys": ["CLIENTID.guest"]} or {"callback": "fn", "data": {"CLIENTID.guest":
 * "&lt;guest JSON&gt;"}}; the callback, when named, is called with the data as its argument.
 *
 * The SDK calls the page's object "didNativeToWeb": sync() (re-read the local data, returns a
 * Promise), showPage(name, data) (data is a JSON string or null) and requestClose().
 *
 * The page's calls arrive on the web view's JavaBridge thread and are handed to the main thread.
 */
public class DIDLightBoxBridge {
    private static final String TAG = DIDLightBoxBridge.class.getSimpleName();
    private static final String NATIVE_TO_WEB = DIDLightBoxInteraction.DID_NATIVE_TO_WEB;

    /**
     * What the page's events turn into on the SDK side.
     */
    interface Coordination {
        void bridgeReady();

        void handleLogout();

        void showLoader(boolean shouldShow);

        void setCloseBehavior(boolean showCloseButton, boolean preventCloseEvent);

        void close();

        void loginSuccess();

        void reauthSuccess();

        void createSuccess();

        void updateSuccess(String delta);

        void externalLogin(String data);

        void sendMetrics(String data);

        void optInSuccess(String newsletters);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Coordination coordination;
    private final DIDGuestDataStorageStrategy storage;
    private DIDWebCommunication webCommunication;
    private volatile boolean ready = false;
    private volatile boolean handlingSocialInteraction = false;

    DIDLightBoxBridge(Context context, Coordination coordination) {
        this.coordination = coordination;
        this.storage = DIDGuestDataStorageStrategyFactory.getGuestDataStorageStrategy(context,
                DIDSessionConfig.getSSOConfiguration());
    }

    void setWebCommunication(DIDWebCommunication webCommunication) {
        this.webCommunication = webCommunication;
    }

    /**
     * Called after each page load: a page that has not reported ready yet is synced and then asked
     * to report ready.
     */
    void bridgeInject() {
        if (!ready) {
            loadJS("if (window." + NATIVE_TO_WEB + ") { " + NATIVE_TO_WEB + ".sync().then(function () { "
                    + DIDLightBoxInteraction.DID_WEB_TO_NATIVE + ".bridgeReady(); }); }");
        }
    }

    boolean isReady() {
        return ready;
    }

    void resetBridge() {
        ready = false;
        handlingSocialInteraction = false;
    }

    void showPage(DIDLightBoxPageName pageName) {
        showPage(pageName, null);
    }

    void showPage(DIDLightBoxPageName pageName, String data) {
        loadJS(NATIVE_TO_WEB + ".showPage(" + JSONObject.quote(pageName.getName()) + ", "
                + (data == null ? "null" : JSONObject.quote(data)) + ");");
    }

    boolean isHandlingSocialInteraction() {
        return handlingSocialInteraction;
    }

    /**
     * Makes the page re-read the local data, for example after the native side logged the guest
     * in or out.
     */
    void sync() {
        loadJS(NATIVE_TO_WEB + ".sync();");
    }

    /**
     * A social login is finishing outside the page; until the next page is prepared the page's
     * ready report does not bring up the ready page.
     */
    void handleSocialSynchronization() {
        handlingSocialInteraction = true;
    }

    void prepareToDisplayNextPage() {
        handlingSocialInteraction = false;
    }

    /**
     * Asks a page that handles its own close (see setCloseBehavior) to close.
     */
    void requestClose() {
        loadJS(NATIVE_TO_WEB + ".requestClose();");
    }

    private void loadJS(String js) {
        DIDWebCommunication communication = webCommunication;
        if (communication != null) {
            communication.loadJS(js);
        } else {
            Log.w(DIDLogger.tag(TAG), "No page to run: " + js);
        }
    }

    private void onMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    // ----- called by the page -----

    @JavascriptInterface
    public void bridgeReady() {
        onMain(new Runnable() {
            @Override
            public void run() {
                ready = true;
                coordination.bridgeReady();
            }
        });
    }

    @JavascriptInterface
    public void getLocalData(final String request) {
        onMain(new Runnable() {
            @Override
            public void run() {
                DIDLocalData data = parse(request);
                if (data != null) {
                    answer(data, storage.getData(data));
                }
            }
        });
    }

    @JavascriptInterface
    public void setLocalData(final String request) {
        onMain(new Runnable() {
            @Override
            public void run() {
                DIDLocalData data = parse(request);
                if (data != null) {
                    storage.setData(data);
                    answer(data, data);
                }
            }
        });
    }

    @JavascriptInterface
    public void clearLocalData(final String request) {
        onMain(new Runnable() {
            @Override
            public void run() {
                DIDLocalData data = parse(request);
                if (data != null) {
                    storage.clearData(data);
                    answer(data, data);
                }
            }
        });
    }

    private DIDLocalData parse(String request) {
        try {
            return new DIDLocalData(request);
        } catch (DIDLocalData.LocalDataException e) {
            Log.e(DIDLogger.tag(TAG), "Bad local data request from the page: " + request, e);
            return null;
        }
    }

    private void answer(DIDLocalData request, DIDLocalData result) {
        if (request.hasCallback()) {
            String data = result.formatResponse();
            loadJS(request.getCallback() + "(" + (data == null ? "null" : data) + ");");
        }
    }

    @JavascriptInterface
    public void logout() {
        onMain(new Runnable() {
            @Override
            public void run() {
                coordination.handleLogout();
            }
        });
    }

    @JavascriptInterface
    public void showLoader(final boolean shouldShow) {
        onMain(new Runnable() {
            @Override
            public void run() {
                coordination.showLoader(shouldShow);
            }
        });
    }

    @JavascriptInterface
    public void setCloseBehavior(final boolean showCloseButton, final boolean preventCloseEvent) {
        onMain(new Runnable() {
            @Override
            public void run() {
                coordination.setCloseBehavior(showCloseButton, preventCloseEvent);
            }
        });
    }

    @JavascriptInterface
    public void close() {
        onMain(new Runnable() {
            @Override
            public void run() {
                coordination.close();
            }
        });
    }

    /**
     * The page has logged the guest in; it has already handed the guest over with setLocalData.
     */
    @JavascriptInterface
    public void loginSuccess() {
        onMain(new Runnable() {
            @Override
            public void run() {
                coordination.loginSuccess();
            }
        });
    }

    @JavascriptInterface
    public void reauthSuccess() {
        onMain(new Runnable() {
            @Override
            public void run() {
                coordination.reauthSuccess();
            }
        });
    }

    @JavascriptInterface
    public void createSuccess() {
        onMain(new Runnable() {
            @Override
            public void run() {
                coordination.createSuccess();
            }
        });
    }

    @JavascriptInterface
    public void updateSuccess(final String delta) {
        onMain(new Runnable() {
            @Override
            public void run() {
                coordination.updateSuccess(delta);
            }
        });
    }

    @JavascriptInterface
    public void externalLogin(final String data) {
        onMain(new Runnable() {
            @Override
            public void run() {
                coordination.externalLogin(data);
            }
        });
    }

    @JavascriptInterface
    public void sendMetrics(final String data) {
        onMain(new Runnable() {
            @Override
            public void run() {
                coordination.sendMetrics(data);
            }
        });
    }

    @JavascriptInterface
    public void optInSuccess(final String newsletters) {
        onMain(new Runnable() {
            @Override
            public void run() {
                coordination.optInSuccess(newsletters);
            }
        });
    }
}
