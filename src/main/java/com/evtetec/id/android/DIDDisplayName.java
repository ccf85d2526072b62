/*
 * Wraps a guest JSON object and reads fields from its nested displayName object through DIDUtils
 * helpers. The constructor looks up that nested object once and caches it. Replacing guest's
 * displayName entry after construction is therefore not reflected, except in displayNameCreated
 * and hasDisplayName, which read guest directly.
 */
package com.evtetec.id.android;

import com.evtetec.id.android.constants.DIDDisplayNameConst;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DIDDisplayName implements DIDDisplayNameConst {
    private static final String RAW_KEY = "raw";
    private static final String DETAILS_KEY = "details";
    private static final String RESULT_KEY = "result";

    private final JSONObject guest;
    private final JSONObject displayName;

    protected DIDDisplayName (JSONObject guest) {
        this.guest = guest;
        this.displayName = getDisplayNameJSON();
    }

    public boolean hasDisplayName() {
        return guest != null && guest.has("displayName");
    }

    /**
     * Returns null when guest is null, when the key is absent, or when the value under it is not a
     * JSON object.
     */
    public JSONObject getDisplayNameJSON() {
        if (guest != null && guest.has("displayName")) {
            try {
                return guest.getJSONObject("displayName");
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    public boolean displayNameEnabled() {
        return DIDUtils.getBoolean(displayName, "enabled");
    }

    /**
     * A top-level displayNameCreated on guest wins. Only when it is absent or JSON null does the
     * nested field decide. A top-level value that cannot be read as a boolean makes the method
     * return false.
     */
    public boolean displayNameCreated() {
        try {
            if (guest != null) {
                return !guest.isNull("displayNameCreated") ? guest.getBoolean("displayNameCreated") : DIDUtils.getBoolean(displayName, "displayNameCreated");
            }
        } catch (JSONException ex) {
            // Ignore
        }
        return false;
    }

    public String getDisplayName() {
        return DIDUtils.getString(displayName, "displayName");
    }

    public String getProposedDisplayName() {
        return DIDUtils.getString(displayName, "proposedDisplayName");
    }

    public String getGenerationPrefix() {
        return DIDUtils.getString(displayName, "generationPrefix");
    }

    public String getProposedStatus(){
        return DIDUtils.getString(displayName, "proposedStatus");
    }

    public String getNamespace() {
        return DIDUtils.getString(displayName, "namespace");
    }

    public long getModeratedStatusDate(){
        return DIDUtils.toUnixTime(DIDUtils.getString(displayName, "moderatedStatusDate"));
    }

    /**
     * Walks displayName, then raw, then result, then details. A level that is missing or has the
     * wrong type yields null instead of an exception.
     */
    public JSONArray getRawResultDetails() {
        try {
            if(displayName != null) {
                return displayName.getJSONObject(RAW_KEY)
                                  .getJSONObject(RESULT_KEY)
                                  .getJSONArray(DETAILS_KEY);
            }
        } catch (JSONException e) {
            return null;
        }
        return null;
    }
}
