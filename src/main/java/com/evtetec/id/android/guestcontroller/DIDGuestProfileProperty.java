/*
 * Metadata for one profile field: its name, whether it is required, an editability string tested
 * by isEditable, and a hasChanged flag that starts false.
 */
package com.evtetec.id.android.guestcontroller;

import com.evtetec.id.android.DIDUtils;

import java.security.InvalidParameterException;

public class DIDGuestProfileProperty
{
    public  String name;
    public final boolean isRequired;
    public final String   editable;

    public boolean hasChanged;

    protected static String IS_EDITABLE = "EDITABLE";

    //--------------------------------------------------------------------------
    public DIDGuestProfileProperty(String name)
    {
        // The one-argument form makes the field required and editable.
        this(name, true, IS_EDITABLE);
    }

    //--------------------------------------------------------------------------
    public DIDGuestProfileProperty(String name, boolean isRequired, String isEditable)
    {
        if (DIDUtils.isNullOrEmpty(name))
            throw new InvalidParameterException("Parameter 'name' invalid");

        if (DIDUtils.isNullOrEmpty(isEditable))
            throw new InvalidParameterException("Parameter 'editable' invalid");

        this.name     = name;
        this.isRequired  = isRequired;
        this.editable = isEditable;

        this.hasChanged = false;
    }

    //--------------------------------------------------------------------------
    public boolean isEditable()
    {
        // Case-insensitive, so "editable" or "Editable" also count; any other text, including the
        // "NO" from DIDGuestProfileBase.getIsEditable, makes the field read-only.
        return IS_EDITABLE.equalsIgnoreCase(editable);
    }
}
