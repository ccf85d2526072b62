package com.evtetec.fun.network.models;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the moderation service: the text as it may be shown.
 */
public class Moderation {

    @SerializedName("Text")
    private String text;

    public String getText() {
        return text;
    }
}
