package com.evtetec.id.android.improvedguestcontroller.progressiveprofilecollection;

import android.util.Log;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper for processing the profile field definitions and rules of the site configuration.
 */
public class SiteConfigProcessingUtils {
	static final String PASSWORD_FIELD_KEY = "password";
	static final String ADDRESS_GUID_FIELD = "addressGuid";
	static final String PHONE_GUID_FIELD = "phoneGuid";
	static final String ADDRESSES_FIELD_NAME = "addresses";
	static final String PHONES_FIELD_NAME = "phones";
	static final String TEMPLATE_FIELD_NAME = "DEFAULT";
	
	private static String[] addressTypes = {"BILLING","HOME","SCHOOL","SHIPPING","WORK"};
	private static String[] phoneTypes = {"DAY","MOBILE","NIGHT"};

	/**
	 * Walks down the given path of nested objects; returns an empty object if an intermediate level is missing.
	 */
	public static JSONObject getJSONForPath(final JSONObject root, final String... path) {
		// An empty path returns root itself.
		JSONObject jsonForLevel = root;
		for (final String elem : path) {
			if(null == jsonForLevel) {
				jsonForLevel = new JSONObject();
				break;
			}

			// optJSONObject gives null for a missing or non-object entry; the next pass swaps it
			// for an empty object and stops. A missing last level stays null: with path ("a","b"),
			// no "a" gives an empty object, but "a" without "b" gives null.
			jsonForLevel = jsonForLevel.optJSONObject(elem);
		}
		return jsonForLevel;
	}
	
	public static String[] getAddressTypes() {
		// Returns the shared array itself, so a caller's changes are seen by every later caller.
		return addressTypes;
	}
	
	public static String[] getPhoneTypes() {
		return phoneTypes;
	}
	
	/**
	 * goes through the profile fields and selects the fields that should be editable by the user
	 * @param profileFieldTemplate - the jsonobject of profile field definitions, keyed by field name
	 * @return	JSONObject containing all of the fields that should be editable by the user
	 */
	public static JSONObject filterEditableProfileFields(final JSONObject profileFieldTemplate) {
		JSONObject filteredProfileFields = new JSONObject();
		Iterator<String> keys = profileFieldTemplate.keys();
		while( keys.hasNext() ){
		    String key = keys.next();
		    JSONObject profileField = profileFieldTemplate.optJSONObject(key);
		    //if marked editable, we need it
		    if("EDITABLE".equals(profileField.optString("editable"))){
		    	try {
					filteredProfileFields.put(key, profileField);
				} catch (JSONException e) {
					//this shouldn't happen
					Log.wtf(SiteConfigProcessingUtils.class.getSimpleName(), "Error when filtering editable profile fields. This shouldn't happen!", e);
				}
		    }
		}
		
		return filteredProfileFields;
	}
}
