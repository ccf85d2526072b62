/*
 * Request body for preparing an upload. It carries a media type string and a free-form metadata
 * map, which Gson serializes under the same key names.
 */
package com.evtetec.fun.network.models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class PrepareUploadRequest {

    @SerializedName("mediaType")
    private String mediaType;
    @SerializedName("metadata")
    private HashMap<String, Object> metadata;

    public PrepareUploadRequest(String mediaType, HashMap<String, Object> metadata) {
        this.mediaType = mediaType;
        this.metadata = metadata;
    }
}
