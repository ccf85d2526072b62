/*
 * Persists local-data keys and the guest record in a private SharedPreferences file. Every key is
 * stored under the "did.session." prefix, so clearSessionData can find them all by prefix. The
 * guest record lives under the prefix plus the client id plus ".guest". setData and clearData also
 * update the DIDGuest singleton when they touch that key, and clearSessionData resets it. Each
 * writing method collects its edits in one Editor and commits them with apply(), which writes
 * asynchronously.
 */
package com.evtetec.id.android.localdata;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.evtetec.id.android.DIDGuest;
import com.evtetec.id.android.DIDLogger;
import com.evtetec.id.android.DIDSessionConfig;
import com.evtetec.id.android.DIDUtils;
import com.evtetec.id.android.gintonic.annotation.DIDTrace;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultGuestDataStorageStrategy implements DIDGuestDataStorageStrategy {

    static final String DID_LOCAL_DATA_PREF = "did_local_data";
    static final String PREF_PREFIX = "did.session.";
    private static final String TAG = DefaultGuestDataStorageStrategy.class.getSimpleName();
    private final SharedPreferences mSharedPreferences;

    DefaultGuestDataStorageStrategy(Context context) {
        mSharedPreferences = context.getSharedPreferences(DID_LOCAL_DATA_PREF, Context.MODE_PRIVATE);
    }

    @Override
    @DIDTrace
    public void setData(DIDLocalData data) {
        Log.d(DIDLogger.tag(TAG), "setData() called.");
        JSONObject json = data.getData();
        if (!DIDUtils.isNullOrEmpty(json)) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            for (Iterator<String> iterator = json.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                try {
                    // The guest value must be a JSON object string; what gets stored is the
                    // singleton's JSON after the update, not the raw input.
                    if (key.equals(GUEST_DATA_KEY())) {
                        DIDGuest.getInstance().update(new JSONObject(json.getString(key)));
                        setGuestData(DIDGuest.getInstance().getGuestJSON().toString(), editor);
                    } else if (!json.isNull(key)) {
                        // E.g. key "k" with value "v" is saved as "did.session.k" = "v".
                        editor.putString(PREF_PREFIX + key, json.getString(key));
                    } else {
                        editor.remove(PREF_PREFIX + key);
                    }
                } catch (JSONException e) {
                    // A failing key is logged and skipped; the other keys' edits still go through
                    // in the single apply() below.
                    Log.e(DIDLogger.tag(TAG), "setData() could not store key " + key, e);
                } catch (DIDGuest.GuestException e) {
                    Log.e(DIDLogger.tag(TAG), "setData() could not update guest for key " + key, e);
                }
            }
            editor.apply();
        }
    }

    /*
     * Fills in the value stored in the local session storage for each key
     * of the request, where a non-empty value is stored.
     * @param data The request whose keys are looked up
     */
    @Override
    public DIDLocalData getData(DIDLocalData data) {
        Log.d(DIDLogger.tag(TAG), "getData() called.");
        JSONObject json = data.getData();
        if (!DIDUtils.isNullOrEmpty(json)) {
            for (Iterator<String> iterator = json.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                // Missing keys read as "", which DIDLocalData.setData ignores, so they keep their
                // empty placeholder; the request object is filled in place and returned.
                data.setData(key, mSharedPreferences.getString(PREF_PREFIX + key, ""));
            }
        }
        return data;
    }

    @Override
    public void clearData(DIDLocalData data) {
        Log.d(DIDLogger.tag(TAG), "clearData() called.");
        JSONObject json = data.getData();
        if (!DIDUtils.isNullOrEmpty(json)) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            for (Iterator<String> iterator = json.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                editor.remove(PREF_PREFIX + key);
                // Clearing the guest key also resets the in-memory guest, and any GuestException
                // from that reset is ignored.
                if (key.equals(GUEST_DATA_KEY())) {
                    try {
                        DIDGuest.getInstance().update(null);
                    } catch (DIDGuest.GuestException ignored) {
                    }
                }
            }
            editor.apply();
        }
    }

    private String GUEST_DATA_KEY() {
        // Computed on each call from the current client id, so the guest key follows the active
        // client.
        return DIDSessionConfig.getClientId() + ".guest";
    }

    @Override
    public void clearSessionData() {
        Map<String, ?> keys = mSharedPreferences.getAll();
        // With no preferences at all, nothing is removed and the guest singleton is left as it is.
        if (!keys.isEmpty()) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            for (String prefKey : keys.keySet()) {
                // Only prefixed keys are removed, and this includes the guest entry, which is
                // stored under the same prefix.
                if (prefKey.startsWith(PREF_PREFIX)) {
                    editor.remove(prefKey);
                }
            }
            editor.apply();
            try {
                DIDGuest.getInstance().update(null);
            } catch (DIDGuest.GuestException ignored) {
            }
        }
    }

    @Override
    @DIDTrace
    public void setGuestData(String guest) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        setGuestData(guest, editor);
        editor.apply();
    }

    @Override
    public JSONObject getGuestData() {
        // Returns null when nothing is stored, when the string is empty, or when it does not parse
        // as a JSON object.
        String serializedGuest = mSharedPreferences.getString(PREF_PREFIX + GUEST_DATA_KEY(), null);
        if (!DIDUtils.isNullOrEmpty(serializedGuest)) {
            try {
                return new JSONObject(serializedGuest);
            } catch (JSONException ignored) {
            }
        }
        return null;
    }

    private void setGuestData(String guest, SharedPreferences.Editor editor) {
        // Null or empty guest data deletes the entry instead of storing an empty string; the
        // caller owns the editor and must apply it.
        if (!DIDUtils.isNullOrEmpty(guest)) {
            editor.putString(PREF_PREFIX + GUEST_DATA_KEY(), guest);
        } else {
            editor.remove(PREF_PREFIX + GUEST_DATA_KEY());
        }
    }
}
