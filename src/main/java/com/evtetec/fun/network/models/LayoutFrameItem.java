/*
 * CMS item describing one frame in a layout. It holds a page status, an index, and a rectangle
 * given by an x and y origin with a width and height, all read by Gson from mc_-prefixed keys.
 */
package com.evtetec.fun.network.models;

import com.google.gson.annotations.SerializedName;

public class LayoutFrameItem extends CMSItem {

    @SerializedName("page_status")
    private String pageStatus;
    @SerializedName("mc_index")
    private int index;
    /**
     * Origin and size are kept as floats exactly as sent, and this class applies no unit
     * conversion or range check.
     */
    @SerializedName("mc_origin_x")
    private float originX;
    @SerializedName("mc_origin_y")
    private float originY;
    @SerializedName("mc_width")
    private float width;
    @SerializedName("mc_height")
    private float height;

    public String getPageStatus() {
        return pageStatus;
    }

    public int getIndex() {
        return index;
    }

    public float getOriginX() {
        return originX;
    }

    public float getOriginY() {
        return originY;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
