/*
 * Represents one typed address of a guest profile, with each field held as a string property that
 * carries its own hasChanged flag. hasChanges ORs those flags, and getChangedJSON builds a partial
 * update holding the guid, the type and only the changed fields. The seven field properties are
 * not set by the type-based constructors, so they must be assigned before either method is called.
 */
package com.evtetec.id.android.guestcontroller;

import com.evtetec.id.android.DIDUtils;

import java.security.InvalidParameterException;

import org.json.JSONObject;

public class DIDGuestAddress extends DIDGuestProfileProperty {

    protected static String TYPE = "type";

    // constructors
    public DIDGuestAddress(String typeValue) {
        this(typeValue, null);
    }

    /**
     * An empty or null type is rejected; the guid may be null, as the one-argument constructor
     * passes.
     */
    public DIDGuestAddress(String typeValue, String addressGuid) {
        super(TYPE, true, IS_EDITABLE);

        if (DIDUtils.isNullOrEmpty(typeValue)) {
            throw new InvalidParameterException("Parameter 'typeValue' invalid");
        }

        this.value = typeValue;
        this.addressGuid = addressGuid;
    }

    /**
     * The guid is cleared and each field is passed through the property copy constructor rather
     * than shared, so the copy's JSON output omits addressGuid.
     */
    public DIDGuestAddress(DIDGuestAddress rhs) {
        super(rhs.name, rhs.isRequired, rhs.editable);

        this.value = rhs.value;
        this.addressGuid = null;
        this.line1 = new DIDGuestProfileStringProperty(rhs.line1);
        this.line2 = new DIDGuestProfileStringProperty(rhs.line2);
        this.line3 = new DIDGuestProfileStringProperty(rhs.line3);
        this.city = new DIDGuestProfileStringProperty(rhs.city);
        this.state = new DIDGuestProfileStringProperty(rhs.state);
        this.zip = new DIDGuestProfileStringProperty(rhs.zip);
        this.country = new DIDGuestProfileStringProperty(rhs.country);
    }

    // methods
    public boolean hasChanges() {
        return (
                line1.hasChanged
                        || line2.hasChanged
                        || line3.hasChanged
                        || city.hasChanged
                        || state.hasChanged
                        || zip.hasChanged
                        || country.hasChanged
        );
    }

    public JSONObject getChangedJSON() throws Exception {
        // The assert is checked only when assertions are enabled; otherwise an unchanged address
        // still yields its guid and type. A changed city alone gives addressGuid, type and the
        // city entry under the city property's name.
        assert (hasChanges());

        JSONObject output = new JSONObject();

        output.put("addressGuid", addressGuid);
        output.put("type", value);

        if (line1.hasChanged) {
            output.put(line1.name, line1.value);
        }
        if (line2.hasChanged) {
            output.put(line2.name, line2.value);
        }
        if (line3.hasChanged) {
            output.put(line3.name, line3.value);
        }
        if (city.hasChanged) {
            output.put(city.name, city.value);
        }
        if (state.hasChanged) {
            output.put(state.name, state.value);
        }
        if (zip.hasChanged) {
            output.put(zip.name, zip.value);
        }
        if (country.hasChanged) {
            output.put(country.name, country.value);
        }

        return output;
    }

    // data
    public String value;
    public String addressGuid;
    public DIDGuestProfileStringProperty line1;
    public DIDGuestProfileStringProperty line2;
    public DIDGuestProfileStringProperty line3;
    public DIDGuestProfileStringProperty city;
    public DIDGuestProfileStringProperty state;
    public DIDGuestProfileStringProperty zip;
    public DIDGuestProfileStringProperty country;
}
