/*
 * Gson wrapper that maps the JSON "object" key to a video item, next to a total_found count.
 */
package com.evtetec.fun.network.models;

import com.google.gson.annotations.SerializedName;

public class ObjectItem {

    @SerializedName("total_found")
    private int totalFound;

    @SerializedName("object")
    private VideoItem videoItem;

    public VideoItem getVideoItem() {
        return videoItem;
    }
}
