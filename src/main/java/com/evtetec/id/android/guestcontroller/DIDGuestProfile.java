/*
 * Joins a guest's profile values with the site configuration's field definitions to build string
 * properties that know whether they are required and editable. The properties are then written out
 * either as the app-facing description or as the update body for the guest controller. The first
 * constructor reads the named fields and one address or phone for each type the site defines. The
 * second constructor then applies the app's edits and refuses any to read-only fields. Named
 * fields are kept in the insertion-ordered fields map, which drives the loops of both writers.
 * Addresses and phones are kept in maps keyed by type.
 */
package com.evtetec.id.android.guestcontroller;

import com.evtetec.id.android.DIDUtils;
import com.evtetec.id.android.improvedguestcontroller.progressiveprofilecollection.SiteConfigProcessingUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A guest's profile fields joined with the site configuration that says which of them are
 * editable and required. The site configuration's "data" holds the field definitions under
 * "profile": {"firstName": {"editable": "EDITABLE", "required": true}, ..., "addresses":
 * {"DEFAULT": {"line1": {...}, ...}}, "phones": {"DEFAULT": {"number": {...}, ...}}}; an address or
 * phone type may have its own definition instead of "DEFAULT".
 */
public class DIDGuestProfile extends DIDGuestProfileBase {
    private static final String PROFILE = "profile";
    private static final String SWID = "swid";
    private static final String ETAG = "etag";
    private static final String VALUE = "value";
    /**
     * The constructor and the client edits rely on this order: indices 0 to 6 become line1 to
     * country, so reordering the array moves values into the wrong properties.
     */
    private static final String[] ADDRESS_FIELDS = {"line1", "line2", "line3", "city", "state", "zip", "country"};
    /**
     * Indices 0 to 2 become number, prefix and extension in the constructor.
     */
    private static final String[] PHONE_FIELDS = {"number", "prefix", "extension"};

    /**
     * The string fields by their guest controller name, in a fixed order.
     */
    private final Map<String, DIDGuestProfileStringProperty> fields = new LinkedHashMap<>();

    public DIDGuestProfile(String swid, String etag, JSONObject displayName, JSONObject profile,
                           JSONObject siteConfigData) throws Exception {
        super(etag, swid);

        // Every field's definition, including the nested address and phone groups, is looked up
        // under data.profile.
        JSONObject definitions = SiteConfigProcessingUtils.getJSONForPath(siteConfigData, PROFILE);

        // Both display-name properties read from the displayName object, each under its own key.
        // Each profileField call also records its property in fields, so the order of these calls
        // is the order the app sees them in.
        this.displayName = profileField(DISPLAYNAME, displayName, definitions);
        this.proposedDisplayName = profileField(PROPOSED_DISPLAYNAME, displayName, definitions);
        this.firstName = profileField(NAME_FIRST, profile, definitions);
        this.lastName = profileField(NAME_LAST, profile, definitions);
        this.prefix = profileField(NAME_PREFIX, profile, definitions);
        this.suffix = profileField(NAME_SUFFIX, profile, definitions);
        this.language = profileField(LANGUAGE, profile, definitions);
        this.pronunciation = profileField(NAME_PRONOUNCE, profile, definitions);
        this.middleName = profileField(NAME_MIDDLE, profile, definitions);
        this.ageBand = profileField(AGEBAND, profile, definitions);
        this.gender = profileField(GENDER, profile, definitions);

        // Null when the profile or its array is missing; findByType treats null as having no
        // entries.
        JSONArray guestAddresses = profile == null ? null : profile.optJSONArray(ADDRESSES);
        JSONArray guestPhones = profile == null ? null : profile.optJSONArray(PHONES);

        addresses = new HashMap<>();
        // An address is made only for a type that has its own definition or a DEFAULT one. With
        // only DEFAULT defined, every type from getAddressTypes gets an address built from that
        // same definition. A type with neither gets no entry, and a later client edit to it is
        // refused.
        for (String type : SiteConfigProcessingUtils.getAddressTypes()) {
            JSONObject definition = typeDefinition(definitions, ADDRESSES, type);
            if (definition != null) {
                // current is null when the guest has no address of this type. The address is built
                // from it all the same, so it still appears to the app.
                JSONObject current = findByType(guestAddresses, type);
                // The guid from the guest's existing entry is carried along with the type.
                DIDGuestAddress address = new DIDGuestAddress(type, DIDUtils.getString(current, "addressGuid"));
                address.line1 = field(ADDRESS_FIELDS[0], current, definition);
                address.line2 = field(ADDRESS_FIELDS[1], current, definition);
                address.line3 = field(ADDRESS_FIELDS[2], current, definition);
                address.city = field(ADDRESS_FIELDS[3], current, definition);
                address.state = field(ADDRESS_FIELDS[4], current, definition);
                address.zip = field(ADDRESS_FIELDS[5], current, definition);
                address.country = field(ADDRESS_FIELDS[6], current, definition);
                addresses.put(type, address);
            }
        }

        phones = new HashMap<>();
        // Phones follow the same rule as addresses: one per type that has its own or a DEFAULT
        // definition.
        for (String type : SiteConfigProcessingUtils.getPhoneTypes()) {
            JSONObject definition = typeDefinition(definitions, PHONES, type);
            if (definition != null) {
                JSONObject current = findByType(guestPhones, type);
                DIDGuestPhone phone = new DIDGuestPhone(type, DIDUtils.getString(current, "phoneGuid"));
                phone.number = field(PHONE_FIELDS[0], current, definition);
                phone.prefix = field(PHONE_FIELDS[1], current, definition);
                phone.extension = field(PHONE_FIELDS[2], current, definition);
                phones.put(type, phone);
            }
        }
    }

    /**
     * Builds the profile as above, then applies the app's changes in clientData: string fields by
     * name, and "addresses" / "phones" arrays whose entries name their "type". Changing a field
     * that is not editable throws IllegalAccessException.
     */
    public DIDGuestProfile(JSONObject clientData, String swid, String etag, JSONObject displayName,
                           JSONObject profile, JSONObject siteConfigData) throws Exception {
        // The full profile is built first, so every edit below finds its property with the
        // editable flag from the site definition.
        this(swid, etag, displayName, profile, siteConfigData);

        Iterator<String> keys = clientData.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Named fields are matched first. A key that is neither a named field nor addresses or
            // phones, swid or etag for example, is skipped.
            if (fields.containsKey(key)) {
                change(fields.get(key), clientData.getString(key));
            } else if (ADDRESSES.equals(key)) {
                JSONArray changes = clientData.getJSONArray(key);
                for (int i = 0; i < changes.length(); i++) {
                    JSONObject change = changes.getJSONObject(i);
                    // A change with no type key makes getString throw JSONException. A type the
                    // site has no definition for has no address, so the change is refused the same
                    // way as a read-only field.
                    DIDGuestAddress address = addresses.get(change.getString(DIDGuestAddress.TYPE));
                    if (address == null) {
                        throw new IllegalAccessException(ERROR_FIELD_READONLY);
                    }
                    DIDGuestProfileStringProperty[] parts = {address.line1, address.line2, address.line3,
                            address.city, address.state, address.zip, address.country};
                    // Only the parts named in the change are touched. The first non-editable part
                    // named throws, and any parts handled before it keep their new values.
                    changeParts(parts, change);
                }
            } else if (PHONES.equals(key)) {
                JSONArray changes = clientData.getJSONArray(key);
                for (int i = 0; i < changes.length(); i++) {
                    JSONObject change = changes.getJSONObject(i);
                    DIDGuestPhone phone = phones.get(change.getString(DIDGuestPhone.TYPE));
                    if (phone == null) {
                        throw new IllegalAccessException(ERROR_FIELD_READONLY);
                    }
                    // Phone changes follow the same path as address changes.
                    changeParts(new DIDGuestProfileStringProperty[]{phone.number, phone.prefix, phone.extension}, change);
                }
            }
        }
    }

    /**
     * The editable fields for the app: {"swid", "etag", "profile": {name: {"value", "required",
     * "editable"}}, "addresses": {TYPE: {...}}, "phones": {TYPE: {...}}}.
     */
    public JSONObject toClientJSON() throws JSONException {
        JSONObject profile = new JSONObject();
        for (DIDGuestProfileStringProperty property : fields.values()) {
            // Each named field appears under its own name as a value, required and editable
            // object.
            profile.put(property.name, describe(property));
        }

        JSONObject addressesJSON = new JSONObject();
        for (Map.Entry<String, DIDGuestAddress> entry : addresses.entrySet()) {
            DIDGuestAddress address = entry.getValue();
            JSONObject parts = new JSONObject();
            for (DIDGuestProfileStringProperty part : new DIDGuestProfileStringProperty[]{address.line1,
                    address.line2, address.line3, address.city, address.state, address.zip, address.country}) {
                parts.put(part.name, describe(part));
            }
            // Each type's parts go through the same filterEditableProfileFields as the named
            // fields do at the end.
            addressesJSON.put(entry.getKey(), SiteConfigProcessingUtils.filterEditableProfileFields(parts));
        }

        JSONObject phonesJSON = new JSONObject();
        for (Map.Entry<String, DIDGuestPhone> entry : phones.entrySet()) {
            DIDGuestPhone phone = entry.getValue();
            JSONObject parts = new JSONObject();
            for (DIDGuestProfileStringProperty part : new DIDGuestProfileStringProperty[]{phone.number,
                    phone.prefix, phone.extension}) {
                parts.put(part.name, describe(part));
            }
            phonesJSON.put(entry.getKey(), SiteConfigProcessingUtils.filterEditableProfileFields(parts));
        }

        JSONObject json = new JSONObject();
        json.put(SWID, swid);
        json.put(ETAG, etag);
        json.put(PROFILE, SiteConfigProcessingUtils.filterEditableProfileFields(profile));
        json.put(ADDRESSES, addressesJSON);
        json.put(PHONES, phonesJSON);
        return json;
    }

    /**
     * The update body for POST guest/{swid}: the etag, the changed profile fields (addresses and
     * phones as arrays of their changed entries) and a changed proposed display name.
     */
    public JSONObject toGuestControllerJSON() throws Exception {
        // The swid is always written, even when no field has changed.
        JSONObject profile = new JSONObject();
        profile.put(SWID, swid);
        for (DIDGuestProfileStringProperty property : fields.values()) {
            // The display names are left out of the profile. The proposed one is sent separately
            // under the display-name key below, and the display name itself is not sent by this
            // method.
            if (property.hasChanged && property != displayName && property != proposedDisplayName) {
                profile.put(property.name, property.value);
            }
        }

        JSONArray changedAddresses = new JSONArray();
        for (DIDGuestAddress address : addresses.values()) {
            if (address.hasChanges()) {
                changedAddresses.put(address.getChangedJSON());
            }
        }
        // An empty array is left out, so an update with no address change carries no addresses key
        // at all.
        if (changedAddresses.length() > 0) {
            profile.put(ADDRESSES, changedAddresses);
        }

        JSONArray changedPhones = new JSONArray();
        for (DIDGuestPhone phone : phones.values()) {
            if (phone.hasChanges()) {
                changedPhones.put(phone.getChangedJSON());
            }
        }
        if (changedPhones.length() > 0) {
            profile.put(PHONES, changedPhones);
        }

        JSONObject json = new JSONObject();
        json.put(ETAG, etag);
        json.put(PROFILE, profile);
        // For example, if only the first name and the proposed display name changed, the body is
        // the etag, a profile holding the swid and the first name, and a display-name object
        // holding only the proposed name.
        if (proposedDisplayName.hasChanged) {
            json.put(DISPLAYNAME, new JSONObject().put(PROPOSED_DISPLAYNAME, proposedDisplayName.value));
        }
        return json;
    }

    @Override
    public String toString() {
        // The fallback is reached only when building the client JSON throws.
        try {
            return toClientJSON().toString();
        } catch (JSONException e) {
            return super.toString();
        }
    }

    /**
     * Registers the property under its name. Putting the same name again into the LinkedHashMap
     * would replace the property but keep its original position.
     */
    private DIDGuestProfileStringProperty profileField(String name, JSONObject values, JSONObject definitions)
            throws Exception {
        DIDGuestProfileStringProperty property = field(name, values, definitions);
        fields.put(name, property);
        return property;
    }

    private DIDGuestProfileStringProperty field(String name, JSONObject values, JSONObject definitions)
            throws Exception {
        // The same name is used to read the value and to look up its definition, so a field's
        // profile key and its definition key must match.
        return new DIDGuestProfileStringProperty(DIDUtils.getString(values, name), name,
                getIsRequired(definitions, name), getIsEditable(definitions, name));
    }

    /**
     * The definition of one address or phone type, falling back to the "DEFAULT" one; null when
     * the site offers neither.
     */
    private static JSONObject typeDefinition(JSONObject definitions, String group, String type) {
        JSONObject groupDefinitions = SiteConfigProcessingUtils.getJSONForPath(definitions, group);
        if (groupDefinitions == null) {
            return null;
        }
        JSONObject definition = groupDefinitions.optJSONObject(type);
        // A type with its own entry in the group gets that entry; any other type gets the DEFAULT
        // entry, or null when there is none.
        return definition != null ? definition : groupDefinitions.optJSONObject(DEFAULT);
    }

    private static JSONObject findByType(JSONArray entries, String type) {
        if (entries != null) {
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.optJSONObject(i);
                // The first object entry with a matching type wins. Entries that are not objects
                // are skipped.
                if (entry != null && type.equals(entry.optString(DIDGuestAddress.TYPE))) {
                    return entry;
                }
            }
        }
        return null;
    }

    private static void change(DIDGuestProfileStringProperty property, String value) throws Exception {
        // Editability is checked before anything is set, so a refused change leaves the property
        // unchanged.
        if (!property.isEditable()) {
            throw new IllegalAccessException(ERROR_FIELD_READONLY);
        }
        property.setValue(value);
    }

    private static void changeParts(DIDGuestProfileStringProperty[] parts, JSONObject change) throws Exception {
        for (DIDGuestProfileStringProperty part : parts) {
            // A part is changed only when the change names it.
            if (DIDUtils.hasKey(change, part.name)) {
                change(part, change.getString(part.name));
            }
        }
    }

    private static JSONObject describe(DIDGuestProfileStringProperty property) throws JSONException {
        JSONObject json = new JSONObject();
        // JSONObject.NULL is needed because put with a null value removes the key instead of
        // storing it, and the app would then see no value entry.
        json.put(VALUE, property.getValue() == null ? JSONObject.NULL : property.getValue());
        json.put(REQUIRED, property.isRequired);
        json.put(EDITABLE, property.editable);
        return json;
    }
}
