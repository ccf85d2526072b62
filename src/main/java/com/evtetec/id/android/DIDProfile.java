/*
 * Wraps a guest's profile JSON and reads each field by key through DIDUtils.getString, so a
 * missing key, a JSON null and a null profile read alike; the has methods also treat an empty
 * string as absent.
 */
package com.evtetec.id.android;

import org.json.JSONObject;

/**
 * Read-only view of a guest's "profile" object. Every getter returns null when the field (or the
 * whole profile) is missing.
 */
public final class DIDProfile {
    /**
     * Kept as given, not copied, so later changes to the same JSONObject show through the getters;
     * may be null.
     */
    private final JSONObject profile;

    public DIDProfile(JSONObject profile) {
        this.profile = profile;
    }

    public String getSWID() {
        return DIDUtils.getString(profile, "swid");
    }

    public String getUsername() {
        return DIDUtils.getString(profile, "username");
    }

    public String getFirstName() {
        return DIDUtils.getString(profile, "firstName");
    }

    public String getLastName() {
        return DIDUtils.getString(profile, "lastName");
    }

    public String getEmail() {
        return DIDUtils.getString(profile, "email");
    }

    /**
     * Format "yyyy-MM-dd".
     */
    public String getDateOfBirth() {
        return DIDUtils.getString(profile, "dateOfBirth");
    }

    public boolean hasAgeBand() {
        // An empty string counts as absent: "ageBand": "" makes this false while getAgeBand
        // returns "".
        return !DIDUtils.isNullOrEmpty(getAgeBand());
    }

    public String getAgeBand() {
        return DIDUtils.getString(profile, "ageBand");
    }

    public boolean hasCountryCodeDetected() {
        return !DIDUtils.isNullOrEmpty(getCountryCodeDetected());
    }

    public String getCountryCodeDetected() {
        return DIDUtils.getString(profile, "countryCodeDetected");
    }
}
