package com.evtetec.id.android.localdata;

import org.json.JSONObject;

/**
 * Callers pass plain keys. The default implementation adds the "did.session." prefix in storage.
 */
public interface DIDGuestDataStorageStrategy {
    /**
     * Stores the values from this {@link DIDLocalData} object into preferences.
     *
     * @param data the keys and values to store
     */
    void setData(DIDLocalData data);

    /**
     * Updates the DIDLocalData object with contents from preferences.
     *
     * @param data defines the keys to look up
     */
    DIDLocalData getData(DIDLocalData data);

    /**
     * Removes the keys in DIDLocalData from the shared preferences. If the guest key is among them,
     * also clears the guest. Removes keys so they won't exist, as opposed to storing an empty string for them.
     */
    void clearData(DIDLocalData data);

    /**
     * Stores the guest data in preferences, or removes it when empty
     */
    void setGuestData(String guest);

    /**
     * Returns the guest data from preferences, or null
     */
    JSONObject getGuestData();

    /**
     * Clears all data starting with did.session from preferences
     */
    void clearSessionData();
}
