/*
 * Holds an editable snapshot of a guest profile: one DIDGuestProfileStringProperty per name-like
 * field, address and phone maps keyed by ID, and the etag and SWID of the profile it came from.
 * Each setter checks the property's editability before the value, stores a value only when it
 * differs from the current one, and then raises that property's hasChanged flag, which records
 * which fields were modified. getIsEditable and getIsRequired read per-field metadata objects out
 * of a JSON document and yield the editable and required inputs a property is built from. The etag
 * and SWID must be non-empty from construction onward.
 */
package com.evtetec.id.android.guestcontroller;

import android.text.TextUtils;

import com.evtetec.id.android.DIDUtils;

import java.security.InvalidParameterException;
import java.util.HashMap;

import org.json.JSONObject;

public class DIDGuestProfileBase {
    // private stuff
    private static String TAG = DIDGuestProfileBase.class.getSimpleName();

    // constants
    protected static String PROPOSED_DISPLAYNAME = "proposedDisplayName";
    protected static String DISPLAYNAME = "displayName";
    protected static String NAME_FIRST = "firstName";
    protected static String NAME_LAST = "lastName";
    protected static String NAME_USER = "username";
    protected static String NAME_PREFIX = "prefix";
    protected static String NAME_PRONOUNCE = "pronunciationName";
    protected static String NAME_MIDDLE = "middleName";
    protected static String NAME_SUFFIX = "suffix";
    protected static String LANGUAGE = "languagePreference";
    protected static String REGION = "region";
    protected static String EMAIL = "email";
    protected static String GENDER = "gender";
    protected static String ADDRESSES = "addresses";
    protected static String PHONES = "phones";

    /**
     * Keys looked up inside a field's nested metadata object: getIsRequired reads REQUIRED as a
     * boolean and getIsEditable reads EDITABLE as a string.
     */
    protected static String REQUIRED = "required";
    protected static String EDITABLE = "editable";

    protected static String DEFAULT = "DEFAULT";
    protected static String AGEBAND = "ageBand";

    /**
     * Message for null or empty input, used by the constructor, setEtag and every setter;
     * ERROR_FIELD_READONLY goes with the IllegalAccessException each setter throws for a
     * non-editable property.
     */
    protected static String ERROR_INVALID_PARAMETER = "Parameter must be non-null, non-blank";
    protected static String ERROR_FIELD_READONLY = "Field is read-only.";

    // fields
    public DIDGuestProfileStringProperty displayName;      // display name
    public DIDGuestProfileStringProperty proposedDisplayName;
    public DIDGuestProfileStringProperty firstName;        // first name
    public DIDGuestProfileStringProperty lastName;         // last name
    public DIDGuestProfileStringProperty prefix;           // prefix
    public DIDGuestProfileStringProperty suffix;           // suffix
    public DIDGuestProfileStringProperty language;         // languagePreference
    public DIDGuestProfileStringProperty pronunciation;    // pronunciationName
    public DIDGuestProfileStringProperty middleName;       // middle name
    public DIDGuestProfileStringProperty ageBand;          // ageBand
    public DIDGuestProfileStringProperty gender;           // gender

    // addresses indexed by ID
    protected HashMap<String, DIDGuestAddress> addresses;

    // phones indexed by ID
    protected HashMap<String,DIDGuestPhone> phones;

    // Etag from Guest Profile
    protected String etag;
    // SWID from Guest Profile
    protected String swid;

    // Constructor
    public DIDGuestProfileBase(String etag,String swid) {
        // The etag is checked and stored before the SWID is checked, so an empty swid throws after
        // etag is set, but the half-built object is never returned to the caller.
        if(DIDUtils.isNullOrEmpty(etag)) { throw new InvalidParameterException(ERROR_INVALID_PARAMETER); }
        this.etag = etag;
        if(DIDUtils.isNullOrEmpty(swid)) { throw new InvalidParameterException(ERROR_INVALID_PARAMETER); }
        // This class has no setter for swid, so only the etag can be replaced after construction.
        this.swid = swid;
    }

    /**
     * Neither map is created by the constructor; these getters return the field itself, so changes
     * made through the returned map alter this profile.
     */
    public HashMap<String, DIDGuestAddress> getAddresses() { return addresses; }

    public HashMap<String, DIDGuestPhone> getPhones() { return phones; }

    public String getEtag() { return etag; }
    public void setEtag(String etag){
        // Same non-empty rule as the constructor; a rejected etag leaves the previous one in
        // place.
        if(DIDUtils.isNullOrEmpty(etag)) { throw new InvalidParameterException(ERROR_INVALID_PARAMETER); }
        this.etag = etag;
    }

    public String getSwid() { return swid; }

    public String getAgeBand() {
        // Returns the raw value rather than DIDGuestProfileStringProperty.getValue(), so a stored
        // text "null" comes back as that text; the same holds for every getter in this class.
        return ageBand.value;
    }

    /**
     * Pattern shared by every setter below: editability is checked first, so a read-only field
     * throws IllegalAccessException even for empty input; only then does null or "" throw
     * InvalidParameterException. Whitespace such as " " passes TextUtils.isEmpty and is stored
     * untrimmed, unlike DIDGuestProfileStringProperty.setValue, which trims.
     */
    public void setAgeBand(String value) throws Exception {
        if (ageBand.isEditable()) {
            if (TextUtils.isEmpty(value)) {
                throw new InvalidParameterException(ERROR_INVALID_PARAMETER);
            }

            // TextUtils.equals is null-safe, so a first value on a property whose value is null
            // counts as a change. Setting "A" over "A" leaves both value and hasChanged untouched;
            // no setter ever resets hasChanged to false.
            if (!TextUtils.equals(ageBand.value, value)) {
                ageBand.value = value;
                ageBand.hasChanged = true;
            }
        } else {
            throw new IllegalAccessException(ERROR_FIELD_READONLY);
        }
    }

    public String getGender() {
        return gender.value;
    }

    public void setGender(String value) throws Exception {
        if (gender.isEditable()) {
            if (TextUtils.isEmpty(value)) {
                throw new InvalidParameterException(ERROR_INVALID_PARAMETER);
            }

            if (!TextUtils.equals(gender.value, value)) {
                gender.value = value;
                gender.hasChanged = true;
            }
        }else {
            throw new IllegalAccessException(ERROR_FIELD_READONLY);
        }
    }

    public String getMiddleName() {
        return middleName.value;
    }

    public void setMiddleName(String value) throws Exception {
        if (middleName.isEditable()) {
            if (TextUtils.isEmpty(value)) {
                throw new InvalidParameterException(ERROR_INVALID_PARAMETER);
            }

            if (!TextUtils.equals(middleName.value, value)) {
                middleName.value = value;
                middleName.hasChanged = true;
            }
        }
        else {
            throw new IllegalAccessException(ERROR_FIELD_READONLY);
        }
    }

    public String getPrefix() {
        return prefix.value;
    }

    public void setPrefix(String value) throws Exception {
        if (prefix.isEditable()) {
            if (TextUtils.isEmpty(value)) {
                throw new InvalidParameterException(ERROR_INVALID_PARAMETER);
            }

            if (!TextUtils.equals(prefix.value, value)) {
                prefix.value = value;
                prefix.hasChanged = true;
            }
        } else {
            throw new IllegalAccessException(ERROR_FIELD_READONLY);
        }
    }

    public String getSuffix() {
        return suffix.value;
    }

    public void setSuffix(String value) throws Exception {
        if (suffix.isEditable()) {
            if (TextUtils.isEmpty(value)) {
                throw new InvalidParameterException(ERROR_INVALID_PARAMETER);
            }

            if (!TextUtils.equals(suffix.value, value)) {
                suffix.value = value;
                suffix.hasChanged = true;
            }
        } else {
            throw new IllegalAccessException(ERROR_FIELD_READONLY);
        }
    }

    public String getLanguage() {
        return language.value;
    }

    public void setLanguage(String value) throws Exception {
        if (language.isEditable()) {
            if (TextUtils.isEmpty(value)) {
                throw new InvalidParameterException(ERROR_INVALID_PARAMETER);
            }

            if (!TextUtils.equals(language.value, value)) {
                language.value = value;
                language.hasChanged = true;
            }
        } else {
            throw new IllegalAccessException(ERROR_FIELD_READONLY);
        }
    }

    public String getPronunciation() {
        return pronunciation.value;
    }

    public void setPronunciation(String value) throws Exception {
        if (pronunciation.isEditable()) {
            if (TextUtils.isEmpty(value)) {
                throw new InvalidParameterException(ERROR_INVALID_PARAMETER);
            }

            if (!TextUtils.equals(pronunciation.value, value)) {
                pronunciation.value = value;
                pronunciation.hasChanged = true;
            }
        } else {
            throw new IllegalAccessException(ERROR_FIELD_READONLY);
        }
    }

    public String getDisplayName() { return displayName.value; }

    public void setDisplayName(String value) throws Exception {
        if (displayName.isEditable()) {
            if (TextUtils.isEmpty(value)) {
                throw new InvalidParameterException(ERROR_INVALID_PARAMETER);
            }

            if (!TextUtils.equals(displayName.value, value)) {
                displayName.value = value;
                displayName.hasChanged = true;
            }
        } else {
            throw new IllegalAccessException(ERROR_FIELD_READONLY);
        }
    }

    public String getProposedDisplayName() { return proposedDisplayName.value; }

    /**
     * proposedDisplayName is a separate property with its own value and flags; setting it does not
     * touch displayName.
     */
    public void setProposedDisplayName(String value) throws Exception {
        if (proposedDisplayName.isEditable()) {
            if (TextUtils.isEmpty(value)) {
                throw new InvalidParameterException(ERROR_INVALID_PARAMETER);
            }

            if (!TextUtils.equals(proposedDisplayName.value, value)) {
                proposedDisplayName.value = value;
                proposedDisplayName.hasChanged = true;
            }
        } else {
            throw new IllegalAccessException(ERROR_FIELD_READONLY);
        }
    }

    public String getFirstName() {
        return firstName.value;
    }

    public void setFirstName(String value) throws Exception {
        if (firstName.isEditable()) {
            if (TextUtils.isEmpty(value)) {
                throw new InvalidParameterException(ERROR_INVALID_PARAMETER);
            }

            if (!TextUtils.equals(firstName.value, value)) {
                firstName.value = value;
                firstName.hasChanged = true;
            }
        } else {
            throw new IllegalAccessException(ERROR_FIELD_READONLY);
        }
    }

    public String getLastName() {
        return lastName.value;
    }

    public void setLastName(String value) throws Exception {
        if (lastName.isEditable()) {
            if (TextUtils.isEmpty(value)) {
                throw new InvalidParameterException(ERROR_INVALID_PARAMETER);
            }

            if (!TextUtils.equals(lastName.value, value)) {
                lastName.value = value;
                lastName.hasChanged = true;
            }
        } else {
            throw new IllegalAccessException(ERROR_FIELD_READONLY);
        }
    }

    /**
     * Requires a non-empty metadata object. A field with no nested object (absent, or not a JSON
     * object) yields "NO", which DIDGuestProfileProperty.isEditable treats as read-only; a nested
     * object lacking an "editable" entry makes getString throw a JSONException. Example:
     * {"firstName":{"editable":"EDITABLE"}} with field "firstName" returns "EDITABLE".
     */
    protected String getIsEditable(JSONObject jo, String field) throws Exception {
        if (jo == null || jo.length() <= 0) {
            throw new InvalidParameterException("Invalid Parameter 'input'");
        }

        JSONObject joValue = jo.optJSONObject(field);
        return (joValue == null) ? "NO" :  joValue.getString(EDITABLE);
    }

    /**
     * Same lookup as getIsEditable: a missing nested object means not required, while a nested
     * object without a usable "required" boolean makes getBoolean throw a JSONException.
     */
    protected boolean getIsRequired(JSONObject jo, String field) throws Exception {
        if (jo == null || jo.length() <= 0) {
            throw new InvalidParameterException("Invalid Parameter 'input'");
        }

        JSONObject joValue = jo.optJSONObject(field);
        return  (joValue == null) ? false : joValue.getBoolean(REQUIRED);
    }
}
