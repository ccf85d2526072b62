/*
 * Request body that Gson serializes as a single "Text" field.
 */
package com.evtetec.fun.network.models;

import com.google.gson.annotations.SerializedName;

public class MemeRequest {

    @SerializedName("Text")
    private String text;

    public MemeRequest(String text) {
        this.text = text;
    }
}
