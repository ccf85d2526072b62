/*
 * Gson model of a CMS item that holds its own nested list of CMS items, plus optional cover
 * posters, a page-number display flag and an ad position. Gson fills the fields, and read-only
 * getters expose them.
 */
package com.evtetec.fun.network.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContentListItem extends CMSItem {
    // cover_poster
    @SerializedName("cover_poster")
    private List<CMSItem> posters;
    // content_list
    @SerializedName("content_list")
    private List<CMSItem> items;
    // display_page_number
    @SerializedName("display_page_number")
    private boolean displayPageNumber;
    // ad_index
    @SerializedName("ad_index")
    private int adIndex;

    public List<CMSItem> getPosters() {
        return posters;
    }

    public List<CMSItem> getItems() {
        return items;
    }

    public boolean getDisplayPageNumber() {
        return displayPageNumber;
    }

    /**
     * Gson leaves this at 0 when ad_index is absent from the JSON.
     */
    public int getAdIndex() {
        return adIndex;
    }

}
