/*
 * Search-result counterpart of a content list: a search item that carries its own nested search
 * items, optional cover posters and a page-number display flag. Gson binds each of these from the
 * annotated JSON keys.
 */
package com.evtetec.fun.network.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContentListSearchItem extends SearchItem {

    @SerializedName("cover_poster")
    private List<SearchItem> posters;

    @SerializedName("content_list")
    private List<SearchItem> items;

    @SerializedName("display_page_number")
    private boolean displayPageNumber;

    public ContentListSearchItem() {
    }

    public List<SearchItem> getPosters() {
        return posters;
    }

    public List<SearchItem> getItems() {
        return items;
    }

    public boolean getDisplayPageNumber() {
        return displayPageNumber;
    }
}
