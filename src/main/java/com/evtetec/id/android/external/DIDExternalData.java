/*
 * Holds one identity returned by an external login provider: namespace, external id and token live
 * in plain fields, while every other profile value is a string entry in a JSON object. Profile
 * setters write through setProfileData and getters read through getProfileData, so a missing or
 * JSON-null key reads back as null. getLoginInput packs the namespace, id, token and any email
 * into the body of a login request. The base parseSocialData ignores its argument, leaving the
 * fields to be filled through the setters.
 */
package com.evtetec.id.android.external;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DIDExternalData {
    public static final String NAMESPACE_KEY = "namespace";
    public static final String EXTERNAL_ID_KEY = "externalId";
    public static final String EXTERNAL_TOKEN_KEY = "externalToken";
    public static final String ACCOUNT_NAME_KEY = "accountName";
    public static final String EMAIL_KEY = "email";
    public static final String USER_PROFILE_KEY = "userProfile";
    public static final String EXTERNAL_DISPLAY_NAME = "externalDisplayName";

    private String namespace = null;
    private String externalId = null;
    private String externalToken = null;
    /**
     * Starts empty, but setProfileJSON may replace it with null, which is why both profile helpers
     * test for null first.
     */
    private JSONObject profile = new JSONObject();

    public void parseSocialData(Object didExternalData) {
    }

    public void setNamespace(String nspace) {
        namespace = nspace;
    }

    public void setExternalId(String extId) {
        externalId = extId;
    }

    public void setExternalToken(String extToken) {
        externalToken = extToken;
    }

    /**
     * Recreates the object when it was set to null; with this JSONObject put, a null value removes
     * the key instead of storing it, and a JSONException is swallowed so the setters never throw.
     */
    protected void setProfileData(String key, String value) {
        if (profile == null) {
            profile = new JSONObject();
        }
        try {
            profile.put(key, value);
        } catch (JSONException e) {
            // ignore
        }
    }

    public void setAccountName(String name) {
        setProfileData(ACCOUNT_NAME_KEY, name);
    }

    public void setEmail(String email) {
        setProfileData(EMAIL_KEY, email);
    }

    public void setDateOfBirth(String dob) {
        setProfileData("dateOfBirth", dob);
    }

    public void setPrefix(String prefix) {
        setProfileData("prefix", prefix);
    }

    public void setFirstName(String firstName) {
        setProfileData("firstName", firstName);
    }

    public void setMiddleName(String middleName) {
        setProfileData("middleName", middleName);
    }

    public void setLastName(String lastName) {
        setProfileData("lastName", lastName);
    }

    public void setSuffix(String suffix) {
        setProfileData("suffix", suffix);
    }

    public void setDisplayName(String displayName) {
        setProfileData("displayName", displayName);
    }

    public void setGender(String gender) {
        setProfileData("gender", gender);
    }

    public void setLanguagePreference(String languagePreference) {
        setProfileData("languagePreference", languagePreference);
    }

    /**
     * Keeps the caller's object by reference, so later setters change that same object; passing
     * null makes getProfileString return null.
     */
    public void setProfileJSON(JSONObject userProfile) {
        profile = userProfile;
    }

    /**
     * Null input leaves the profile as it is, while text that fails to parse replaces it with an
     * empty object, dropping every earlier field.
     */
    public void setProfileString(String userProfileString) {
        if (userProfileString != null) {
            try {
                JSONObject userProfile = new JSONObject(userProfileString);
                setProfileJSON(userProfile);
            } catch (JSONException e) {
                setProfileJSON(new JSONObject());
            }
        }
    }

    public String getNamespace() {
        return namespace;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getExternalToken() {
        return externalToken;
    }

    /**
     * isNull is true for both an absent key and a JSON null, so either case returns null without
     * calling getString.
     */
    private String getProfileData(String key) {
        if (profile != null && !profile.isNull(key)) {
            try {
                return profile.getString(key);
            } catch (JSONException e) {
                // ignore
            }
        }
        return null;
    }

    public String getAccountName() {
        return getProfileData(ACCOUNT_NAME_KEY);
    }

    public String getEmail() {
        return getProfileData(EMAIL_KEY);
    }

    public String getDateOfBirth() {
        return getProfileData("dateOfBirth");
    }

    public String getPrefix() {
        return getProfileData("prefix");
    }

    public String getFirstName() {
        return getProfileData("firstName");
    }

    public String getMiddleName() {
        return getProfileData("middleName");
    }

    public String getLastName() {
        return getProfileData("lastName");
    }

    public String getSuffix() {
        return getProfileData("suffix");
    }

    public String getDisplayName() {
        return getProfileData("displayName");
    }

    public String getGender() {
        return getProfileData("gender");
    }

    public String getLanguagePreference() {
        return getProfileData("languagePreference");
    }

    public JSONObject getProfileJSON() {
        return profile;
    }

    public String getProfileString() {
        return (profile != null) ? profile.toString() : null;
    }

    /**
     * Null namespace, id or token entries are left out of the result, and email is added only when
     * present; for example namespace N, id 7, token T and no email give {namespace:N,
     * externalId:7, externalToken:T}. A JSONException makes the method return null.
     */
    public JSONObject getLoginInput() {
        JSONObject loginInput = new JSONObject();
        try {
            loginInput.put(NAMESPACE_KEY, getNamespace());
            loginInput.put(EXTERNAL_ID_KEY, getExternalId());
            loginInput.put(EXTERNAL_TOKEN_KEY, getExternalToken());
            if (getEmail() != null) {
                loginInput.put(EMAIL_KEY, getEmail());
            }
        } catch (JSONException e) {
            loginInput = null;
        }
        return loginInput;
    }
}
