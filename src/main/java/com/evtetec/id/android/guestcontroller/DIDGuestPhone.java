/*
 * One typed phone entry of a guest profile, following the address pattern: number, prefix and
 * extension each track a change flag, and getChangedJSON sends the guid, type and only the changed
 * parts.
 */
package com.evtetec.id.android.guestcontroller;

import com.evtetec.id.android.DIDUtils;

import java.security.InvalidParameterException;

import org.json.JSONObject;

public class DIDGuestPhone extends DIDGuestProfileProperty {

    protected static String TYPE = "type";

    // constructors
    public DIDGuestPhone(String typeValue) {
        this(typeValue, null);
    }

    public DIDGuestPhone(String typeValue, String phoneGuid) {
        // The property name comes from DIDGuestAddress.TYPE, which is also the string type.
        super(DIDGuestAddress.TYPE, true, IS_EDITABLE);

        if (DIDUtils.isNullOrEmpty(typeValue)) {
            throw new InvalidParameterException("Parameter 'typeOf' invalid");
        }

        this.value = typeValue;
        this.phoneGuid = phoneGuid;
    }

    // methods
    public boolean hasChanges() {
        return (number.hasChanged || prefix.hasChanged || extension.hasChanged);
    }

    /**
     * The three properties must be assigned first; a phone with only a new extension yields
     * phoneGuid, type and the extension entry, with phoneGuid left out when null.
     */
    public JSONObject getChangedJSON() throws Exception {
        assert (hasChanges());

        JSONObject output = new JSONObject();

        output.put("phoneGuid", phoneGuid);
        output.put("type", value);

        if (number.hasChanged) {
            output.put(number.name, number.value);
        }
        if (prefix.hasChanged) {
            output.put(prefix.name, prefix.value);
        }
        if (extension.hasChanged) {
            output.put(extension.name, extension.value);
        }

        return output;
    }

    // data
    public String value;
    public String phoneGuid;
    public DIDGuestProfileStringProperty number;
    public DIDGuestProfileStringProperty prefix;
    public DIDGuestProfileStringProperty extension;

}
