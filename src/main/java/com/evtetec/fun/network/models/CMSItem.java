/*
 * Common fields of all CMS items, filled by Gson. Only bestOf has a setter, so it is the only
 * field callers can change after parsing.
 */
package com.evtetec.fun.network.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Base of every CMS item. The Gson of ApplicationModule picks the subclass from "type"
 * (Constants.CMSItem.TYPE_*). Serializable, since items travel in Intents.
 */
public class CMSItem implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("type")
    private String type;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("category")
    private String category;

    /**
     * "None", "Branded" or "Non-Branded"; null when absent.
     */
    @SerializedName("promo_type")
    private String promoType;

    @SerializedName("promo_message")
    private String promoMessage;

    @SerializedName("share_link")
    private String shareLink;

    /**
     * The JSON member is a list of strings, unlike the single share_link string above.
     */
    @SerializedName("share_url")
    private List<String> shareUrls;

    /**
     * A primitive, so a missing best_of member reads as false.
     */
    @SerializedName("best_of")
    private boolean bestOf;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public String getPromoType() {
        return promoType;
    }

    public String getPromoMessage() {
        return promoMessage;
    }

    public String getShareLink() {
        return shareLink;
    }

    public List<String> getShareUrls() {
        return shareUrls;
    }

    public boolean getIsBestOf() {
        return bestOf;
    }

    /**
     * Changes only this object; any copy that went through an Intent keeps its old value.
     */
    public void setBestOf(boolean bestOf) {
        this.bestOf = bestOf;
    }
}
