package com.evtetec.id.android;

import org.json.JSONObject;

/**
 * Optional settings passed to a LightBox page with a request, under "optionalConfigs".
 */
public class DIDOptionalConfigs {
    private final JSONObject configs;

    public DIDOptionalConfigs(JSONObject configs) {
        this.configs = configs == null ? new JSONObject() : configs;
    }

    public JSONObject toJSON() {
        return configs;
    }
}
