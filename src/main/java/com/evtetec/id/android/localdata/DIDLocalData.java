/*
 * Parses a local-data request from a JSON string into an optional callback name and a key-to-value
 * object. A storage strategy later fills that object in, and it is serialized back as the
 * response. The constructor turns every parse failure into LocalDataException, so a constructed
 * instance always has a non-null data object. Values start as empty strings and are replaced by
 * setData with stored values, either nested JSON objects or plain strings.
 */
package com.evtetec.id.android.localdata;

import com.evtetec.id.android.DIDUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The DIDLocalData class represents a request for local data: an optional callback
 * and the requested keys with their values.
 */
public class DIDLocalData {

    private static final String CALLBACK = "callback";
    private static final String DATA = "data";
    private static final String KEYS = "keys";

    private String callback;
    private JSONObject data;

    public DIDLocalData(String jsonAsString) throws LocalDataException {
        JSONObject json;
        try {
            json = new JSONObject(jsonAsString);
        } catch (Exception e) {
            throw new LocalDataException();
        }

        // A missing or JSON-null callback leaves callback null, which hasCallback reports as
        // false.
        if (!json.isNull(CALLBACK)) {
            try {
                callback = json.getString(CALLBACK);
            } catch (Exception e) {
                throw new LocalDataException();
            }
        }

        try {
            data = new JSONObject();

            Object keysObject;

            // "keys" takes precedence, and "data" is read only when "keys" is absent or null; a
            // missing "data" throws JSONException, which becomes LocalDataException below.
            if (!json.isNull(KEYS)) {
                keysObject = json.get(KEYS);
            } else {
                keysObject = json.get(DATA);
            }

            if (keysObject instanceof JSONObject) {
                JSONObject keysJSON = (JSONObject) keysObject;

                Iterator<String> keysIter = keysJSON.keys();

                while (keysIter.hasNext()) {
                    String key = keysIter.next();
                    // Values are coerced to strings and nulls become empty, e.g.
                    // {"data":{"a":1,"b":null}} yields {"a":"1","b":""}.
                    data.put(key, keysJSON.isNull(key) ? "" : keysJSON.getString(key));
                }
            } else if (keysObject instanceof JSONArray) {
                JSONArray keysJSON = (JSONArray) keysObject;

                final int length = keysJSON.length();
                for (int i = 0; i < length; i++) {
                    String k = keysJSON.getString(i);
                    // A key list such as {"keys":["x","y"]} yields {"x":"","y":""}; any other type
                    // of value leaves data empty.
                    data.put(k, "");
                }
            }
        } catch (JSONException e1) {
            throw new LocalDataException(e1.getLocalizedMessage());
        }
    }

    public boolean hasCallback() {
        return !DIDUtils.isNullOrEmpty(callback);
    }

    public String getCallback() {
        return callback;
    }

    /*
     * Method to set data from the local storage that should be returned with
     * the callback method. The value parameter should be a JSON-formatted string
     * if valid JSON; otherwise it will be treated as a plain String object.
     * Empty values are ignored.
     */
    public void setData(String key, String jsonAsString) {
        if (!DIDUtils.isNullOrEmpty(jsonAsString)) {
            try {
                // Only JSON objects are nested: "{\"n\":1}" becomes an object, while "abc" or an
                // array string such as "[1]" fails this parse and is stored as the raw string.
                JSONObject jsonValue = new JSONObject(jsonAsString);
                data.put(key, jsonValue);
            } catch (JSONException e) {
                try {
                    data.put(key, jsonAsString);
                } catch (JSONException e1) {
                }
            }
        }
    }

    public JSONObject getData() {
        return data;
    }

    public boolean hasData() {
        return data != null && data.length() > 0;
    }

    public String formatResponse() {
        // Returns null rather than "{}" when no keys were requested, and toString passes that null
        // on as well.
        return hasData() ? data.toString() : null;
    }

    @Override
    public String toString() {
        return formatResponse();
    }

    public class LocalDataException extends Exception {

        private static final String DEFAULT_MESSAGE = "Invalid DIDLocalData object";
        private static final long serialVersionUID = 1L;

        public LocalDataException() {
            super(DEFAULT_MESSAGE);
        }

        public LocalDataException(String message) {
            super(message);
        }
    }
}
