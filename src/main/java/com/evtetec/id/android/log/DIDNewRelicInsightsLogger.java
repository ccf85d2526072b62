package com.evtetec.id.android.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.evtetec.id.android.DIDLogger;
import com.evtetec.id.android.DIDSessionConfig;
import com.evtetec.id.android.DIDWebUtils;
import com.evtetec.id.android.volley.DIDNetwork;

import java.net.ConnectException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class DIDNewRelicInsightsLogger implements DIDEventParams {

    /**
     * Single monitor that guards creation of sInstance, mThread, mInternetIsReachable and queue
     * access; the logger thread waits on it and producers notify it.
     */
    private static final Object mLock = new Object();

    // ***** Singleton instance of this class (class sharedInstance)

    private static volatile DIDNewRelicInsightsLogger sInstance;

    // ***** Default logging server

    private static final String DEFAULT_LOGGING_URL = "https://log.go.com/log";

    // ***** Reachability System service instance

    private final Reachability mReachability = new Reachability();

    // ***** Internet availability flag triggered by Reachability system broadcasts

    private boolean mInternetIsReachable;

    // ***** Application context

    private Context mContext;

    // ***** Request queue

    private CircularLoggingRequestQueue requestQueue;

    // ***** Logging thread

    private Thread mThread;

    // ***** Tag

    private static final String TAG = DIDNewRelicInsightsLogger.class.getSimpleName();

    // ***** Storage keys

    private static final String DISNEY_ID_STORAGE = "DisneyID";

    /**
     * Key under which the mobile install id is kept, so the same id is reused across launches of
     * the app.
     */
    private static final String NEWRELIC_UUID_PARAM = "newrelic.uuid";

    // ***** Mobile install id (UUID)

    private String mUuid;

    // ***** App ID

    private static final String APP_ID = "DTSS-DISNEYID-UI";

    // ***** Base event parameters

    private final Map<String, Object> baseParameters = new HashMap<String, Object>();

    // ***** Base logging URI

    private static final Uri BASE_LOGGING_URI = Uri.parse(DEFAULT_LOGGING_URL);

    // ***** Times to wait in various re-try situations

    private static final long DELAY_AFTER_SUCCESSFUL_LOG_ATTEMPT = TimeUnit.MINUTES
            .toMillis(1);
    private static final long TIME_TO_WAIT_AFTER_FAILURE = TimeUnit.MINUTES
            .toMillis(5);

    /**
     * Returns an instance of the DIDNewRelicInsightsLogger, using lazy initialization.
     *  @param context the context	
     *  @return (DIDNewRelicInsightsLogger) the DIDNewRelicInsightsLogger instance
     */
    public static DIDNewRelicInsightsLogger getInstance(Context context) {
        // Only the first call's context is kept; contexts passed on later calls are ignored.
        if (sInstance == null) {
            synchronized (mLock) {
                // Another thread may have already acquired the lock and
                // created the instance. Lets make sure it wasn't created.
                if (sInstance == null) {
                    sInstance = new DIDNewRelicInsightsLogger(context);
                }
            }
        }
        return sInstance;
    }
	
    /**
     * Class initializer.
     *  @param context the context	
     */
    public DIDNewRelicInsightsLogger(Context context) {
        // Retain context object
        mContext = context;

        // Class initialize
        init();
    }

    /**
     Initialize the class.
     */
    private void init() {


        // Initialize base params
        initBaseParams();

        // Initialize the retry queue
        requestQueue = new CircularLoggingRequestQueue(mContext.getApplicationContext(), "log_go_logging_event");

        // Create reachability instance and listen for network state changes
        mContext.registerReceiver(mReachability, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));

        // Read-in or create a mobile install ID
        SharedPreferences prefs = mContext.getSharedPreferences(
                DISNEY_ID_STORAGE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        mUuid = prefs.getString(NEWRELIC_UUID_PARAM, null);
        if (mUuid == null) {
            // This branch runs only when no id is stored, so once per install; the id is assigned
            // before logInstallation so the install event already carries mobile_install_id.
            mUuid = UUID.randomUUID().toString();
            editor.putString(NEWRELIC_UUID_PARAM, mUuid);

            logInstallation();

            // The new id is written to storage only after the install event has been queued.
            editor.apply();
        }

        // Internet is reachable if we are connected to the network at this time
        mInternetIsReachable = mReachability.isConnected();
    }

    /**
     Initialize base parameters.
     */
    private void initBaseParams() {


        // Try to determine make and model
        baseParameters.put("make_model", parseMakeAndModel());

        // Try to determine OS name and version
        baseParameters.put("os", "Android " + Build.VERSION.RELEASE);

        // SDK version
        baseParameters.put("sdk_version", "Android " + DIDWebUtils.getVersion());

        // App Id
        baseParameters.put("appid", APP_ID);
    }

    /**
     * Builds the device description from make and model.
     *
     * @return "Android Emulator" on the emulator, otherwise make and model
     */
    private String parseMakeAndModel() {


        // Check the hardware, if it's emulator then just return that
        boolean isEmulator = Build.HARDWARE.equals("goldfish");
        // "goldfish" is the emulator's hardware name; such devices report a fixed label instead of
        // make and model.
        if (true == isEmulator)
            return ("Android Emulator");

        String make = parseMake();
        String model = parseModel();
        // For example, make "Samsung" and model "SM-G930F" give "Samsung SM-G930F".
        String result = make + " " + model;
        return result;
    }

    /**
     * @return the device model
     */
    private String parseModel() {


        return (Build.MODEL);
    }

    /**
     * @return the device manufacturer, as in "Samsung"
     */
    private String parseMake() {


        return (Build.MANUFACTURER);
    }

    /**
     Upon first run (once per install) log mobile install event
     */
    private void logInstallation() {


        Map<String, Object> loggingParams = new HashMap<String, Object>();
        loggingParams.put("action_name", "event:sdk:install");
        loggingParams.put("anon", Boolean.toString(true));
        loggingParams.put("success", Boolean.toString(true));
        // -1 means no processing time was measured for this event.
        loggingParams.put("process_time", -1);

        try {
            logDisneyEvent(loggingParams);
        } catch (JSONException e) {
            // Ignored
        }
    }

    /**
     * Start logging.
     *
     * @param currentStateParam the current state
     */
    public void start(final Map<String, Object> currentStateParam) {


        synchronized (mLock) {
            logStartup(currentStateParam);
        }
    }

    /**
     * Log startup.
     *
     * @param currentStateParam the current state
     */
    private void logStartup(final Map<String, Object> currentStateParam) {


        // Copies currentStateParam so the caller's map is left unchanged.
        HashMap<String, Object> loggingParams = new HashMap<String, Object>(
                currentStateParam);
        loggingParams.put("action_name", "event:sdk:startup");
        loggingParams.put("success", Boolean.toString(true));
        loggingParams.put("process_time", -1);
    }

    /**
     Method that logs standard events based on Disney-ID Event Code Naming Standard

     @param eventCode       (String)                                the event code
     @param resultStateFull (java.util.Map<String, Object>) the result data
     */
    public void logStandardEvent(String eventCode, Map<String, Object> resultStateFull) {


        Log.i(DIDLogger.tag(TAG), "LogStandardEvent :" + eventCode);
        // A fresh map leaves resultStateFull unchanged; action_name is put after the state so
        // eventCode replaces any action_name it contains.
        Map<String, Object> loggingParams = new HashMap<String, Object>();

        // Add state parameters
        loggingParams.putAll(resultStateFull);

        // Add event code
        loggingParams.put("action_name", eventCode);

        try {
            logDisneyEvent(loggingParams);
        } catch (JSONException e) {
            Log.e(DIDLogger.tag(TAG), e.getMessage());
        }
    }

    /**
     * Logs a dispatch event with the given state parameters.
     */
    public void logDispatchEvent(Map<String, Object> params,
                                 Map<String, Object> stateParams) {


        // Add state parameters
        params.putAll(stateParams);
        // params is the caller's map and is changed in place, here and by the base parameters
        // added in logDisneyEvent.
        try {
            logDisneyEvent(params);
        } catch (JSONException e) {
            Log.e(DIDLogger.tag(TAG), e.getMessage());
        }
    }

    /**
     * Logs a dispatch event with the given state parameters and overrides.
     */
    public void logDispatchEvent(Map<String, Object> params,
                                 Map<String, Object> stateParams,
                                 Map<String, Object> overrides) {


        // add state parameters, then overrides
        params.putAll(stateParams);
        // Overrides go last so they replace state values under the same key.
        params.putAll(overrides);

        try {
            logDisneyEvent(params);
        } catch (JSONException e) {
            Log.e(DIDLogger.tag(TAG), e.getMessage());
        }
    }

    /**
     Default implementation for Disney analytics messages

     @param loggingParams (Map<String, Object>) Event specific parameters map

     @throws JSONException on JSON serialization error
     */
    private void logDisneyEvent(Map<String, Object> loggingParams) throws
            JSONException {
        // Add base parameters
        loggingParams.putAll(baseParameters);

        // The base parameters above replace caller values under make_model, os, sdk_version and
        // appid; direct_flow_version is defaulted only when the caller gave none.
        if (!loggingParams.containsKey("direct_flow_version")) {
            loggingParams.put("direct_flow_version", "native_call");
        }

        // client_id, mobile_install_id and connection_type are set on the JSON after this, so they
        // replace any map values under those keys.
        final JSONObject jsonEvent = new JSONObject(loggingParams);

        // Add client ID
        jsonEvent.put("client_id", DIDSessionConfig.getClientId() + "-" + DIDSessionConfig.getCoreServicesEnv());

        // Add mobile install ID (UUID), if it exists
        if (null != mUuid) {
            jsonEvent.put("mobile_install_id", mUuid);
        }

        // Add connection type
        jsonEvent.put("connection_type", DIDWebUtils.determineConnectionType(mContext));

        // Remove any conversationIdTimeStamp
        if (jsonEvent.has("conversationIdTimeStamp")) {
            // Removed after all merging, so it never becomes a query parameter of the logging URL.
            jsonEvent.remove("conversationIdTimeStamp");
        }

        // Log Disney event
        logEvent(jsonEvent);
    }

    /**
     Event logging

     @param eventData (JSONObject) JSON event data

     @throws IllegalArgumentException if an invalid code is sent into this method
     */
    private void logEvent(JSONObject eventData) throws IllegalArgumentException {
        // Add timestamp
        if (!eventData.has("timestamp")) {
            try {
                // Milliseconds since the epoch; a timestamp supplied by the caller is kept.
                eventData.put("timestamp", new Date().getTime());
            } catch (JSONException e) {
                Log.e(DIDLogger.tag(TAG), "Error putting a timestamp in the event");
            }
        }
        // The event is queued even when offline; the thread is started only when connected,
        // otherwise a later connectivity broadcast starts it.
        synchronized (mLock) {
            // Add request to queue
            requestQueue.add(eventData);

            if (DIDWebUtils.isConnected(mContext)) {
                // If there is no logging thread, start one
                if (null == mThread) {
                    mThread = new LoggerThread();
                    mThread.start();
                }

                // wake it up in case its sleeping
                mLock.notify();
            }
        }
    }

    /**
     * Thread that logs events.
     */
    private class LoggerThread extends Thread {

        public LoggerThread() {


            super("DisneyIDNewRelicInsightsLogger");
        }

        @Override
        public void run() {


            HttpClient client = null;
            try {
                client = new DefaultHttpClient();

                // Loop forever until the thread is told to stop
                while (!Thread.currentThread().isInterrupted()) {
                    // The request is only peeked here; the queue learns of a success through
                    // loggingAttemptSuccessful.
                    final JSONObject request;

                    // Peek at the next request in the queue
                    boolean success = false;
                    // The lock is released while waiting; if after one wait the network is still
                    // unreachable or the queue is empty, the thread ends and a later event or
                    // broadcast starts a new one.
                    synchronized (mLock) {
                        if (!mInternetIsReachable
                                || requestQueue.size() == 0) {
                            // Wait for network to become reachable (up to 5
                            // minutes) if it is not already
                            mLock.wait(TIME_TO_WAIT_AFTER_FAILURE);

                            // Check again be sure we are not waking for another
                            // reason
                            if (!mInternetIsReachable
                                    || requestQueue.size() == 0) {
                                // The network still isn't reachable or there is
                                // nothing left to log, so end the thread
                                return;
                            }
                        }

                        // Get front of queue
                        request = requestQueue.peek();
                    }

                    if (null == request || request.length() == 0) {
                        // Problem, tell the queue log attempt failed
                        requestQueue.loggingAttemptUnexpectedFailure();
                        // Skips the sleep, so the next front of the queue is tried at once.
                        continue;
                    }

                    // Log request is ready
                    try {
                        // Every field of the event is carried in the URL's query string.
                        final HttpGet get = new HttpGet(DIDNetwork.toServer(buildLoggingUrl(request)));

                        StringEntity body = new StringEntity(
                                request.toString(), "UTF-8");
                        body.setContentEncoding("UTF-8");

                        // I/O errors other than ConnectException reach the outer catch and end the
                        // thread; a ConnectException marks the network unreachable so the next
                        // pass waits.
                        final HttpResponse response = client.execute(get);
                        final StatusLine status = response.getStatusLine();

                        // On a non-200 status success stays false, so the thread sleeps five
                        // minutes before trying again.
                        if (status.getStatusCode() != 200) {
                            // Analytics server reported error, take a break
                        } else {
                            // Success
                            requestQueue.loggingAttemptSuccessful();
                            success = true;
                        }
                        if (null != response.getEntity()) {
                            response.getEntity().consumeContent();
                        }
                    } catch (ConnectException e) {
                        synchronized (mLock) {
                            // Tell internet it is not reachable
                            mInternetIsReachable = false;
                        }
                    }

                    // Sleep for a bit to give the system a break, longer
                    // after a failure

                    Thread.sleep(success ? DELAY_AFTER_SUCCESSFUL_LOG_ATTEMPT
                            : TIME_TO_WAIT_AFTER_FAILURE);
                }
            } catch (Exception e) {
                // NoOp
            } finally {
                if (null != client) {
                    client.getConnectionManager().shutdown();
                }
                // Cleared on every exit, including interruption by term, so logEvent or
                // Reachability can start a fresh thread.
                synchronized (mLock) {
                    // Signal the thread is done
                    mThread = null;
                }
            }
        }
    }

    /**
     * Terminate class.
     */
    public void term() {


        synchronized (mLock) {
            /**
             * If the thread OM NOM NOMS away right now then logs will get lost.
             */
            if (null != mThread) {
                // The interrupt makes the thread's sleep or wait throw InterruptedException, which
                // ends its loop; requests still queued are not sent by it.
                mThread.interrupt();
            }
        }
    }

    /**
     Internet connection reachability broadcast receiver
     */
    private class Reachability extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {


            // Broadcasts arrive outside the logger thread, so the flag and thread handle change
            // under the same lock the thread waits on.
            synchronized (mLock) {
                // Make note state of connection
                mInternetIsReachable = isConnected();

                // A thread is needed only when the network is reachable and requests are pending;
                // otherwise nothing is started.
                if (mInternetIsReachable && requestQueue.size() > 0) {
                    // Requests waiting on reachability

                    // Start a logging thread to consume all queued
                    // requests
                    if (null == mThread) {
                        mThread = new LoggerThread();
                        mThread.start();
                    }

                    // Wake the logging thread
                    mLock.notify();
                }
            }
        }

        /**
         * @return true if we are connected/reachable
         */
        public boolean isConnected() {


            final ConnectivityManager cm = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            final NetworkInfo ni = cm.getActiveNetworkInfo();

            // No active network (null) counts as not connected.
            return null != ni && ni.isConnected();
        }
    }

    /**
     Builds logging url out of the request JSON data

     @param request JSON request

     @return URL to request
     */
    private String buildLoggingUrl(final JSONObject request) {


        final Uri.Builder url = BASE_LOGGING_URI.buildUpon();

        final Iterator<String> keys = request.keys();
        while (keys.hasNext()) {
            final String key = keys.next();
            try {
                url.appendQueryParameter(key, String.valueOf(request.get(key)));
            } catch (JSONException e) {
                // A key that fails is left out and the remaining keys are still appended.
                Log.e(DIDLogger.tag(TAG), "error building query parameter, key :" + key);
            }
        }
        return url.toString();
    }

}
