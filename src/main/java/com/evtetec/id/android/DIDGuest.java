package com.evtetec.id.android;

import android.support.annotation.NonNull;
import android.util.Log;

import com.evtetec.id.android.constants.DIDGuestConst;
import com.evtetec.id.android.gintonic.annotation.DIDTrace;
import com.evtetec.id.android.gintonic.aspect.TraceAspect;
import com.evtetec.id.android.gintonic.internal.StopWatch;
import com.evtetec.id.android.improvedguestcontroller.DIDCleanGuestInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

 @SuppressWarnings({"PMD.CyclomaticComplexity", "PMD.LongVariable"})
public final class DIDGuest implements DIDGuestConst, DIDCleanGuestInterface {
     private static final String S2_COOKIE_ENCODING_CHAR_SET = "UTF-8";

     // Static description of update(JSONObject), set once by initJoinPoints in the static block
     // below and used to build a join point on each update call.
     private static JoinPoint.StaticPart updateJoinPoint = null;

     static {
         initJoinPoints();
     }

     private static final String TAG = DIDGuest.class.getSimpleName();

    private static DIDGuest instance;

    private JSONObject guest; // The actual guest object.

    // Replaces the stored guest through updateGuest, timing the call and logging its duration at
    // verbose level. Throws GuestException when the merged JSON has no "token".
    @DIDTrace
    public void update(JSONObject newGuest) throws GuestException {
            JoinPoint point = Factory.makeJP(updateJoinPoint, this, this, newGuest);

            updateWithTrace(this, newGuest, point, TraceAspect.aspectOf(), (ProceedingJoinPoint)point);

    }

     /**
      * Constructor is private to support singleton design pattern
      */
     private DIDGuest() {
    }

    // Creates the single instance lazily on the first call.
    public static DIDGuest getInstance() {
        if (null == instance) {
            instance = new DIDGuest();
        }
        return instance;
    }

    // Null or empty input clears the stored guest. Otherwise every key that is null or absent in
    // newGuest is filled from the current guest, so a partial update keeps existing values.
    // newGuest is changed in place and becomes the stored object.
    private static final void updateGuest(DIDGuest target, JSONObject newGuest, JoinPoint point) throws GuestException {
        if (DIDUtils.isNullOrEmpty(newGuest)) {
            target.guest = null;
        } else {
            try {
                if (target.hasGuest()) {
                    // This pass covers keys that newGuest holds as JSON null. The second pass
                    // below adds keys newGuest lacks entirely, since isNull is also true for a
                    // missing key.
                    Iterator<?> keys = newGuest.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        if (newGuest.isNull(key) && !target.getGuestJSON().isNull(key)) {
                            newGuest.put(key, target.getGuestJSON().get(key));
                        }
                    }
                    keys = target.getGuestJSON().keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        if (newGuest.isNull(key) && !target.getGuestJSON().isNull(key)) {
                            newGuest.put(key, target.getGuestJSON().get(key));
                        }
                    }
                }

                // Copies the current token's high-trust time onto the incoming token as ISO 8601
                // text, so the new token does not lose it.
                if (target.hasToken() && target.getToken().hasHighTrust() && DIDUtils.hasKey(newGuest, "token")) {
                    newGuest.getJSONObject("token").put("high_trust", DIDUtils.toISO8601Time(target.getToken().getHighTrust()));
                }

                // Runs after the high_trust copy, so that value counts toward the four-key check
                // in setTokenTimestamps.
                if (DIDUtils.hasKey(newGuest, "token")) {
                    newGuest.put("token", target.setTokenTimestamps(newGuest.getJSONObject("token")));
                }
            } catch (JSONException e) {
                // Do nothing
            }
            // A JSONException above leaves newGuest partly merged, and it is still validated.
            // Without a "token" key the stored guest stays as it was and GuestException is thrown.
            if (!validGuestJSON(newGuest)) {
                throw target.new GuestException();
            } else {
                // The s2 cookie is URL-encoded if it isn't already.
                target.guest = target.guaranteeS2EncodingSafety(newGuest);
            }
        }
    }

     // Changes and returns the same object. If encoding fails, the original s2 value is kept.
     @NonNull
     JSONObject guaranteeS2EncodingSafety(final JSONObject guestJSON) {
         String originalS2Cookie = guestJSON.optString("s2");
         if (!isURLEncoded(originalS2Cookie)) {
             try {
                 guestJSON.put("s2", URLEncoder.encode(originalS2Cookie, S2_COOKIE_ENCODING_CHAR_SET));
             } catch (JSONException e) {
                 Log.d(TAG, "Could not add encoded s2 cookie back into guest object!", e);
             } catch (UnsupportedEncodingException e) {
                 Log.d(TAG, "Something went wrong encoding the s2 cookie. Is the charset correct?", e);
             }
         }
         return guestJSON;
     }

     // Counts a value as encoded when decoding changes it. Spaces produced from '+' are turned
     // back into '+'. Example: "a%3Db" decodes to "a=b", so it counts as encoded, while "a+b"
     // comes back as "a+b" and gets encoded. If decoding fails, the result is true and the value
     // is left alone.
     private boolean isURLEncoded(String originalS2Cookie) {
         String decodedS2Cookie = null;
         try {
             decodedS2Cookie = URLDecoder.decode(originalS2Cookie, S2_COOKIE_ENCODING_CHAR_SET)
                     .replace(' ', '+');
         } catch (UnsupportedEncodingException e) {
             Log.d(TAG, "Something went wrong decoding the s2 cookie. Is the charset correct?", e);
         } catch (IllegalArgumentException e) {
             Log.d(TAG, "Something went wrong decoding the s2 cookie. Is it malformed?", e);
         }
         return !originalS2Cookie.equals(decodedS2Cookie);
     }

     // If any of created, expires, high_trust or refresh_expires is missing, all four are
     // recomputed through DIDToken. A token that has all four is returned unchanged.
     private JSONObject setTokenTimestamps(JSONObject token) {
        // Ensure that we are always using calculated token timestamps when saving into the guest instance here
        if (!DIDUtils.hasKey(token, "created") ||
                !DIDUtils.hasKey(token, "expires") ||
                !DIDUtils.hasKey(token, "high_trust") ||
                !DIDUtils.hasKey(token, "refresh_expires") ) {
            DIDToken newToken = new DIDToken(token);
            newToken.setCreated();
            newToken.setExpired();
            newToken.setRefreshExpires();
            newToken.setHighTrust();
            token = newToken.getTokenJSON();
        }

        return token;
    }

    /**
     * Returns a reference to the JSON for this DIDGuest object.
     */
    public JSONObject getGuestJSON() {
        return guest;
    }

    // Returns 0 when there is no guest or no token, so isAccessTokenExpired then reports false.
    public long secondsUntilTokenExpiration() {
        return hasGuest() && hasToken() ? getToken().secondsUntilTokenExpiration() : 0L;
    }

    // There is no guest or token check here. With no token, this asks a DIDToken built from null
    // JSON.
    public long secondsUntilRefreshTokenExpiration() {
        return getToken().getSecondsUntilRefreshTokenExpiration();
    }

     @Override
     public boolean isAccessTokenExpired() {
         // Only a negative count means expired. Zero, including the no-token case, counts as not
         // expired.
         return secondsUntilTokenExpiration() < 0;
     }

     @Override
     public boolean isRefreshTokenExpired() {
         return secondsUntilRefreshTokenExpiration() < 0;
     }

    // Returns 0 when there is no guest or no token.
    public long secondsUntilLowTrust() {
        return hasGuest() && hasToken() ? getToken().secondsUntilLowTrust() : 0L;
    }

    /**
     * @return - a reference to the JSON for this guest object's "token" field.
     */
    public JSONObject getTokenJSON() {
        if (hasToken()) {
            try {
                return guest.getJSONObject("token");
            } catch (JSONException e) {
                // Do nothing
            }
        }
        return null;
    }

     // Builds a new DIDToken on every call. Its JSON is null when there is no token.
     @Override
    public DIDToken getToken() {
        return new DIDToken(getTokenJSON());
    }

    /**
     * @return - a reference to the JSON for this guest object's "profile" field.
     */
    public JSONObject getProfileJSON() {
        if (hasProfile()) {
            try {
                return guest.getJSONObject("profile");
            } catch (JSONException e) {
                // Do nothing
            }
        }
        return null;
    }

    public DIDProfile getProfile() {
        return new DIDProfile(getProfileJSON());
    }

    public String getS2() {
        if (hasS2()) {
            try {
                return guest.getString("s2");
            } catch (JSONException e) {
                // Do nothing
            }
        }
        return null;
    }

    /**
     * @return - a reference to the JSON for this guest object's "entitlements" field.
     */
    public JSONArray getEntitlementsJSONArray() {
        if (hasEntitlements()) {
            try {
                return guest.getJSONArray("entitlements");
            } catch (JSONException e) {
                // Do nothing
            }
        }
        return null;
    }

    public DIDEntitlements getEntitlements() {
        return new DIDEntitlements(getEntitlementsJSONArray());
    }

     // Wraps the whole guest object, not just its "displayName" field.
     public DIDDisplayName getDisplayName() {
         return new DIDDisplayName(guest);
     }

     /**
      * @return - a reference to the JSON for this guest object's "displayName" field.
      */
    public JSONObject getDisplayNameJSON() {
        if (hasDisplayName()) {
            try {
                return guest.getJSONObject("displayName");
            } catch (JSONException e) {
                // Do nothing
            }
        }
        return null;
    }

    /**
     * @return - a reference to the JSON for this guest object's "etag" field.
     */
    public String getEtag() {
        if (hasEtag()) {
            try {
                return guest.getString("etag");
            } catch (JSONException e) {
                // Do nothing
            }
        }
        return null;
    }

    /**
     * @return - true if this guest object's JSON is non-null and non-empty.
     */
    public boolean hasGuest() {
        return !DIDUtils.isNullOrEmpty(guest);
    }

    /**
     * @return - true if this guest object has a non-null/non-empty JSON field named "token".
     */
    public boolean hasToken() {
        return DIDUtils.hasKey(guest, "token");
    }

    /**
     * @return - true if this guest object has a non-null/non-empty JSON field named "profile".
     */
    public boolean hasProfile() {
        return DIDUtils.hasKey(guest, "profile");
    }

     /**
      * @return - true if this guest object has a non-null/non-empty JSON field named "displayName".
      */
     public boolean hasDisplayName() {
         return DIDUtils.hasKey(guest, "displayName");
     }

    /**
     * @return - true if this guest object has a non-null/non-empty JSON field named "s2".
     */
    public boolean hasS2() {
        return DIDUtils.hasKey(guest, "s2");
    }

    /**
     * @return - true and only if this guest object has a non-null/non-empty JSON field
     *         named "entitlements" whose length is above zero.
     */
    public boolean hasEntitlements() {
        try {
            // If "entitlements" is not an array, getJSONArray throws, and this reports false.
            if (DIDUtils.hasKey(guest, "entitlements") && guest.getJSONArray("entitlements").length() > 0) {
                return true;
            }
        } catch (JSONException e) {
            // Do nothing
        }
        return false;
    }

    /**
     * @return - true and only if the given JSON is non-null, non-empty and has a "token" field.
     */
    static boolean validGuestJSON(JSONObject json) {
        return !DIDUtils.isNullOrEmpty(json) && DIDUtils.hasKey(json, "token");
    }

    /**
     * @return - true if this guest object has a field named "etag".
     */
    public boolean hasEtag() {
        return DIDUtils.hasKey(guest, "etag");
    }

     @Override
     public boolean isLoggedIn() {
         // Logged in means only that a "token" field exists. Expiry is not checked.
         return hasToken();
     }

    // This is an inner, non-static class, so each instance needs an enclosing DIDGuest, hence
    // target.new GuestException().
    public class GuestException extends Exception {
        private static final long serialVersionUID = 1L;
        private static final String DEFAULT_MESSAGE = "Invalid DIDGuest object";
        public GuestException() {
            super(DEFAULT_MESSAGE);
        }
    }

     // Times updateGuest and logs the duration under the declaring class's simple name. Always
     // returns null because update is void. If updateGuest throws, the stop and the log are
     // skipped.
     private static final Object updateWithTrace(DIDGuest target, JSONObject newGuest, JoinPoint thisJoinPoint, TraceAspect traceAspect, ProceedingJoinPoint joinPoint) throws GuestException {
         Signature signature = joinPoint.getSignature();
         MethodSignature methodSignature = (MethodSignature) signature;
         Class cls = methodSignature.getDeclaringType();
         String tag = cls.getSimpleName();
         String methodName = methodSignature.getName();
         StopWatch stopWatch = new StopWatch();
         stopWatch.start();
         updateGuest(target, newGuest, joinPoint);
         Object result = null;

         stopWatch.stop();
         Log.v(tag, TraceAspect.ajc$inlineAccessMethod$com_evtetec_id_android_gintonic_aspect_TraceAspect$com_evtetec_id_android_gintonic_aspect_TraceAspect$buildLogMessage(methodName, stopWatch.getTotalTimeMillis()));

         return result;
     }

     private static void initJoinPoints() {
         Factory factory = new Factory("DIDGuest.java", DIDGuest.class);
         // The name, parameter type, exception and return type must match the update declaration
         // above.
         updateJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "update", "com.evtetec.id.android.DIDGuest", "org.json.JSONObject", "newGuest", "com.evtetec.id.android.DIDGuest$GuestException", "void"), 56);
     }
}
