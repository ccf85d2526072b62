/*
 * Adds a string value to a profile property, trimmed on the way in, plus a copy constructor and a
 * test of whether new input would change the value.
 */
package com.evtetec.id.android.guestcontroller;

import com.evtetec.id.android.DIDUtils;

import java.security.InvalidParameterException;

import org.json.JSONObject;

public class DIDGuestProfileStringProperty extends DIDGuestProfileProperty
{
    public String value;

    //--------------------------------------------------------------------------
    public String getValue() {
        // JSONObject.NULL.toString() is "null", so a stored four-letter text "null" reads as
        // absent.
        return JSONObject.NULL.toString().equals(value) ? null : value;
    }

    //--------------------------------------------------------------------------
    public boolean hasChanged(String value)
    {
        // Blank input never counts as a change; otherwise the trimmed input is compared with the
        // stored value, e.g. stored "Ann" and input " Ann " gives false.
        if (value == null || value.trim().length() == 0) {
            return false;
        }
        return !value.trim().equals(this.value);
    }

    //--------------------------------------------------------------------------
    public void setValue(String value)
    {
        if (value == null) {
            throw new InvalidParameterException(String.format("Value of %s must be non-null",name));
        }
        if (DIDUtils.isNullOrEmpty(value.trim())) {
            throw new InvalidParameterException(String.format("Value of %s must be non-null, non-blank",name));
        }

        // Sets hasChanged even when the trimmed value equals the one already stored.
        this.value = value.trim();
        hasChanged = true;
    }

    //--------------------------------------------------------------------------
    // @param value OPTIONAL
    // Allow OPTIONAL (nullable) value so we can simply mark a field as required for
    // the Controller to identify & return it - without having to supply its value.
    public DIDGuestProfileStringProperty(String value, String name, boolean isRequired, String isEditable)
    {
        super(name, isRequired, isEditable);

        // A null value leaves this.value null, so the field can be marked required without
        // supplying a value.
        if (value != null) {
            this.value = value.trim(); // NOT check via setValue(value) as value OPTIONAL
        }
    }

    //--------------------------------------------------------------------------
    public DIDGuestProfileStringProperty(DIDGuestProfileStringProperty otherTrait)
    {
        // The super constructor resets hasChanged to false, so the copy carries the value but not
        // the original's change flag.
        super(otherTrait.name, otherTrait.isRequired, otherTrait.editable);
        this.value = otherTrait.value;
    }
}
