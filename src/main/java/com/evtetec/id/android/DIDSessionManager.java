/*
 * Delivers each DIDResponse to listeners in two ways: as a local broadcast carrying the request
 * and result codes, and as calls on every registered DIDSessionDelegate on the main thread.
 * getInstance lazily creates one process-wide instance and stores the application context that the
 * broadcast uses. sendResponse builds a join point and hands it to sendResponseAdvice, which times
 * sendResponseBody with a StopWatch and logs the elapsed milliseconds. The body posts one task to
 * the main-looper handler, and that task posts a further task for each delegate. Delegates are
 * added and removed under the callbacks list's monitor, the same lock held while that fan-out
 * walks the list.
 */
package com.evtetec.id.android;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.evtetec.id.android.gintonic.annotation.DIDTrace;
import com.evtetec.id.android.gintonic.aspect.TraceAspect;
import com.evtetec.id.android.gintonic.internal.StopWatch;
import com.evtetec.id.android.log.DIDEventParams;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;

/**
 * Core component for the Disney iD SDK. Notifies registered callbacks when state changes occur.
 */
public class DIDSessionManager implements DIDEventParams {
    /**
     * Static description of the sendResponse execution, built once in the static initializer so
     * every call reuses it rather than rebuilding the signature.
     */
    private static JoinPoint.StaticPart sendResponseJoinPoint = null;

    /**
     * Static and set only by the constructor, so it holds a value once getInstance has run. The
     * application context is kept so the singleton does not hold on to an Activity.
     */
    private static Context mContext = null;

    static final String TAG = DIDSessionManager.class.getSimpleName();
    /**
     * Bound to the main looper, so delegate methods run on the UI thread whatever thread calls
     * sendResponse.
     */
    final Handler handler;
    /**
     * Guarded by its own monitor. addCallback filters entries, so the list never holds null or the
     * same delegate twice.
     */
    final List<DIDSessionDelegate> callbacks;

    /**
     * The singleton {@code DIDSessionManager} instance.
     */
    private static DIDSessionManager activeSession = null;
    /**
     * Monitor for the second null check in getInstance.
     */
    private static Object lockObject = new Object();

    private static void initJoinPoints() {
        Factory factory = new Factory("DIDSessionManager.java",
                                                         DIDSessionManager.class);
        // The signature records modifiers "1" (public), the declaring type, one DIDResponse
        // parameter named response, no declared exceptions and a void return.
        sendResponseJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "sendResponse", "com.evtetec.id.android.DIDSessionManager", "com.evtetec.id.android.DIDResponse", "response", "", "void"), 82);
    }

    @DIDTrace
    public void sendResponse(DIDResponse response) {
        // Per-call join point: this is both the executing object and the target, and response is
        // the only argument.
        JoinPoint thisJoinPoint = Factory.makeJP(sendResponseJoinPoint, this, this, response);
        sendResponseAdvice(this,
                           response,
                           thisJoinPoint,
                           TraceAspect.aspectOf(),
                           (ProceedingJoinPoint)thisJoinPoint);
    }

    /**
     * Private, so instances come only from getInstance. A null context throws NullPointerException
     * at getApplicationContext.
     */
    private DIDSessionManager(Context context) {
        super();
        mContext = context.getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
        callbacks = new ArrayList<DIDSessionDelegate>();
    }

    static {
        // Runs before any instance exists, so sendResponseJoinPoint is already set when
        // sendResponse first runs.
        initJoinPoints();
    }

    /**
     * Null and already-registered delegates (compared with equals) are ignored, so each delegate
     * gets at most one call per response.
     */
    final void addCallback(DIDSessionDelegate callback) {
        synchronized (callbacks) {
            if (callback != null && !callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    /**
     * Removing an absent or null delegate changes nothing. Closures already posted for this
     * delegate still run after removal.
     */
    final void removeCallback(DIDSessionDelegate callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    /**
     * The class and method names from the join point's signature become the verbose log tag and
     * message. Always returns null.
     */
    private static final Object sendResponseAdvice(DIDSessionManager session, DIDResponse response, JoinPoint thisJoinPoint, TraceAspect currentInstance, ProceedingJoinPoint joinPoint) {
        MethodSignature signature = (MethodSignature)joinPoint.getSignature();
        String className = signature.getDeclaringType().getSimpleName();
        String methodName = signature.getName();
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        // The timing covers only the synchronous work (logging, broadcast and posting). Delegate
        // calls run later and are not counted.
        sendResponseBody(session, response, joinPoint);
        stopWatch.stop();
        Log.v(className, TraceAspect.ajc$inlineAccessMethod$com_evtetec_id_android_gintonic_aspect_TraceAspect$com_evtetec_id_android_gintonic_aspect_TraceAspect$buildLogMessage(methodName, stopWatch.getTotalTimeMillis()));
        return null;
    }

    /**
     * Returns the {@code DIDSessionManager} instance. If necessary, creates the instance.
     *
     * @param context the {@code Context}.
     * @return the {@code DIDSessionManager} instance.
     */
    public static DIDSessionManager getInstance(Context context) {
        // Double-checked: the first test skips the lock once the instance exists, and the second
        // stops two racing threads from both constructing it. Later calls ignore their context
        // argument.
        if (activeSession == null) {
            synchronized (lockObject) {
                if (activeSession == null) {
                    activeSession = new DIDSessionManager(context);
                }
            }
        }

        return activeSession;
    }

    private static final void sendResponseBody(final DIDSessionManager session, final DIDResponse response, JoinPoint thisJoinPoint) {
        // A null response throws NullPointerException here, before anything is broadcast.
        Log.d(DIDLogger.tag(TAG), response.toString());
        Intent intent = new Intent("com.evtetec.id.android.ACTION");
        // Requires response.getRequest() to be non-null.
        intent.putExtra("com.evtetec.id.android.REQUEST", response.getRequest().getRequestCode());
        intent.putExtra("com.evtetec.id.android.RESULT", response.getResponseCode());
        // Only receivers registered in this app's process for this action get the intent.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

        // The lock is held only while closures are posted, not while delegates run. A delegate may
        // therefore add or remove callbacks from inside its method without disturbing this loop.
        Runnable runCallbacks = new Runnable() {
            @Override
            public void run() {
                synchronized (session.callbacks) {
                    for (final DIDSessionDelegate callback : session.callbacks) {
                        Runnable closure = new Runnable() {
                            @Override
                            public void run() {
                                // For example, code 3 calls onLogin, 24 calls
                                // onRefreshGuestDataSuccess and 25 calls
                                // onRefreshGuestDataFailure.
                                switch (response.getResponseCode()) {
                                    case 0:
                                        callback.onClose();
                                        break;
                                    case 3:
                                        callback.onLogin();
                                        break;
                                    case 34:
                                        callback.onLogout();
                                        break;
                                    case 23:
                                        callback.onRefresh();
                                        break;
                                    case 24:
                                        callback.onRefreshGuestDataSuccess();
                                        break;
                                    case 25:
                                        // Falls back to a new DIDException so the delegate never
                                        // receives null.
                                        DIDException exception = response.getError();
                                        if (exception == null) {
                                            exception = new DIDException();
                                        }
                                        callback.onRefreshGuestDataFailure(exception);
                                        break;
                                    case 22:
                                        callback.onReauth();
                                        break;
                                    case 20:
                                        callback.onLowTrust();
                                        break;
                                    case 17:
                                        callback.onUpdate(response.getResponseData());
                                        break;
                                    case 21:
                                        callback.onOptIn(response.getResponseData());
                                        break;
                                    case 16:
                                        callback.onCreate();
                                        break;
                                    case -15:
                                    case -14:
                                    case -13:
                                    case -12:
                                    case -11:
                                    case -10:
                                    case -9:
                                    case -8:
                                    case -7:
                                    case -6:
                                    case -5:
                                    case -4:
                                    case -3:
                                    case -2:
                                    case -1:
                                    case 7:
                                        // Codes -15 to -1 and 7 all go to onError, with the same
                                        // fallback when the response carries no error.
                                        DIDException error = response.getError();
                                        if (error == null) {
                                            error = new DIDException();
                                        }
                                        callback.onError(error);
                                        break;

                                    default:
                                        // Unknown codes are only logged, and no delegate method is
                                        // called.
                                        Log.d(DIDLogger.tag(TAG), "Error unsupported response");
                                }
                            }
                        };
                        session.handler.post(closure);
                    }
                }
            }
        };
        // Posting even from the main thread defers all delegate calls until the current message
        // finishes.
        session.handler.post(runCallbacks);
    }
}
