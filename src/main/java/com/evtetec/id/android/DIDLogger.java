/*
 * Builds log tags and reports exceptions. Tags depend on whether the host app is a debug build.
 * Release tags are "oneID:" plus the id, while debug tags name the calling class, method and line
 * taken from the current thread's stack. Exceptions are either written to the log at the wtf level
 * or shown as a stack trace in a dialog.
 */
package com.evtetec.id.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DIDLogger {
    /**
     * Stack index used when tag(id) delegates to tag(id, stackLevel). It counts the extra frame of
     * tag(id) itself, so code that calls the two-argument overload directly needs a depth one
     * smaller.
     */
    private static int STACK_FRAMES_TO_CALLER = 4;
    private static Boolean sDebug;
    /**
     * Reads the static DEBUG field of the host package's BuildConfig class, whose name comes from
     * the current package name found by reflection. The result is cached in sDebug so the lookup
     * runs only once, and any failure counts as a release build.
     */
    private static boolean isDebugBuild() {
        if (null==sDebug) {
            try {
                Class<?> activityThread = Class.forName("android.app.ActivityThread");
                Method currentPackage = activityThread.getMethod("currentPackageName");
                String packageName = (String) currentPackage.invoke(null, (Object[]) null);
                Class<?> buildConfig = Class.forName(packageName + ".BuildConfig");
                Field DEBUG = buildConfig.getField("DEBUG");
                DEBUG.setAccessible(true);
                sDebug = (Boolean) DEBUG.getBoolean(null);
            } catch (Throwable t) {
                String msg = t.getMessage();
                if (msg != null && msg.contains("BuildConfig")) {
                    // BuildConfig class not available: treated as a release build.
                    sDebug = false;
                } else {
                    sDebug = false;
                }
            }
        }
        return sDebug;
    }

    static final String tag(String id, int stackLevel) {
        String tag;
        if (!isDebugBuild()) {
            tag = "oneID:" + id;
        } else {
            String method;
            String clazz;
            String linenum;

            Thread current = Thread.currentThread();
            StackTraceElement[] steArray = current.getStackTrace();
            StackTraceElement ste = steArray[stackLevel]; // Caller's frame at the given stack depth
            String classPath = ste.getClassName();
            clazz = classPath.substring(classPath.lastIndexOf(".") + 1);
            method = ste.getMethodName();
            int ln = ste.getLineNumber();
            linenum = "" + ln;
            tag = "oneID:" + clazz + "." + method + "()@" + linenum +
                ((id.toLowerCase().startsWith("did")) ? "" : (" :" + id));
        }
        return tag;
    }
    
    public static final String tag(String id) {
        String tag;
        if (!isDebugBuild()) {
            tag = "oneID:" + id;
        } else {
            tag = tag(id, STACK_FRAMES_TO_CALLER);
        }
        return tag;
    }

    public static final void logException(String tag, Exception ex) {
        Log.wtf(tag, String.format("Unexpected exception:\n%s", DIDUtils.stackTrace(ex)));
    }
    
    /**
     * The message is built before the null check, so a null Context shows nothing and logs
     * nothing.
     */
    public static final void logException(String tag, Exception ex, Context c) {

        String message = String.format("Stack trace:\n%s", DIDUtils.stackTrace(ex));

        if (c == null) {
            return;
        }
        EditText dialogDisplayText = new EditText(c);
        dialogDisplayText.setTextSize(6.0f);
        dialogDisplayText.setText(message);
        
        AlertDialog.Builder b = new AlertDialog.Builder(c);
        b.setView(dialogDisplayText);
        b.setTitle("Unexpected Exception");
        b.setNeutralButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        b.show();
    }

    public static final void logException(String tag, Exception ex, Context c, String diagnostics) {

        String message = String.format("Stack trace:\n%s", DIDUtils.stackTrace(ex));

        EditText dialogDisplayText = new EditText(c);
        dialogDisplayText.setTextSize(6.0f);
        dialogDisplayText.setText(String.format("%s\n%s", diagnostics, message));
        
        AlertDialog.Builder b = new AlertDialog.Builder(c);
        b.setView(dialogDisplayText);
        b.setTitle("Unexpected Exception");
        b.setNeutralButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        b.show();
    }
}
