package com.evtetec.id.android;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-safe JSON readers, ISO 8601 time conversion and small checks shared by the SDK.
 */
public final class DIDUtils {
    /**
     * The guest controller writes times as, for example, "2016-05-04T10:11:12.345+0000".
     */
    private static final String ISO_8601_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    private static final String ISO_8601_FORMAT_NO_MILLIS = "yyyy-MM-dd'T'HH:mm:ssZ";

    private DIDUtils() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNullOrEmpty(JSONObject json) {
        return json == null || json.length() == 0;
    }

    public static boolean isNullOrEmpty(JSONArray json) {
        return json == null || json.length() == 0;
    }

    /**
     * True when the key is present and its value is not JSON null.
     */
    public static boolean hasKey(JSONObject json, String key) {
        return json != null && key != null && !json.isNull(key);
    }

    /**
     * The value as a string, or null when the key is missing or JSON null.
     */
    public static String getString(JSONObject json, String key) {
        return hasKey(json, key) ? json.optString(key) : null;
    }

    /**
     * The value as an int, or 0 when the key is missing or not a number.
     */
    public static int getInt(JSONObject json, String key) {
        return hasKey(json, key) ? json.optInt(key) : 0;
    }

    /**
     * The value as a boolean, or false when the key is missing or not a boolean.
     */
    public static boolean getBoolean(JSONObject json, String key) {
        return hasKey(json, key) && json.optBoolean(key);
    }

    /**
     * Milliseconds since the epoch for an ISO 8601 time; 0 for null or unreadable text. A trailing
     * "Z" is read as UTC.
     */
    public static long toUnixTime(String iso8601) {
        if (isNullOrEmpty(iso8601)) {
            return 0L;
        }
        String text = iso8601.endsWith("Z") ? iso8601.substring(0, iso8601.length() - 1) + "+0000" : iso8601;
        // "+01:00" becomes "+0100", which the Z pattern reads.
        if (text.length() > 6 && text.charAt(text.length() - 3) == ':'
                && (text.charAt(text.length() - 6) == '+' || text.charAt(text.length() - 6) == '-')) {
            text = text.substring(0, text.length() - 3) + text.substring(text.length() - 2);
        }
        for (String pattern : new String[]{ISO_8601_FORMAT, ISO_8601_FORMAT_NO_MILLIS}) {
            try {
                return newFormat(pattern).parse(text).getTime();
            } catch (ParseException ignored) {
            }
        }
        return 0L;
    }

    /**
     * ISO 8601 text in UTC with milliseconds; toUnixTime reads it back to the same value.
     */
    public static String toISO8601Time(long unixTimeMillis) {
        return newFormat(ISO_8601_FORMAT).format(new Date(unixTimeMillis));
    }

    private static SimpleDateFormat newFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format;
    }

    /**
     * False for null, and for an Activity that is finishing or destroyed.
     */
    public static boolean isContextAlive(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                return false;
            }
        }
        return true;
    }

    public static String stackTrace(Exception ex) {
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
