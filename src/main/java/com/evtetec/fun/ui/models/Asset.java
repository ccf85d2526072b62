/*
 * Serializable content item that is built once through its nested Builder and then partly updated
 * through setters. The Builder trims the URL fields and copies text areas into a new list, and the
 * constructor takes every Builder field as is. memeId, posters, items and the favorite and stale
 * flags are not part of the Builder and are set after building. getRealShareUrl and getDownloadUrl
 * derive one link by falling back through the URL fields in a fixed order.
 */
package com.evtetec.fun.ui.models;

import android.text.TextUtils;

import com.evtetec.fun.Utils.AssetHelper;
import com.evtetec.fun.network.models.TextArea;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Asset  implements Serializable {

    public final static String VIDEO_SHORT_FORM = "shortform";
    public final static String VIDEO_MEMEVID = "memevid";
    public final static String VIDEO_GIF = "gif";
    public final static String VIDEO_MICRO = "micro";
    public final static String IMAGE_SCRIBABLE = "scribable";
    public final static String IMAGE_JPEG = "jpeg";
    public final static String CONTENT_LIST = "list";

    /**
     * Upper-case type names; within this class only VIDEO is read, by getDownloadUrl, which
     * compares it with type.
     */
    public static String JPEG = "JPEG";
    public static String VIDEO = "VIDEO";
    public static String GIF = "GIF";
    public static String TAPHERE = "TAPHERE";
    public static String LIST = "LIST";
    public static String SELFIE = "SELFIE";
    private String id;
    private String type;
    private String videoType;
    private String url;
    private String title;
    private String description;
    private String category;
    private String promoMessage;
    private String shareLink;
    private String gifUrl;
    private String mp4Url;
    private boolean isBestOf;
    /**
     * Null unless Builder.textAreas was called; otherwise it is the Builder's own list, shared
     * with any other Asset built from that Builder.
     */
    private ArrayList<TextArea> textAreas;
    private Date editDate;
    private boolean displayPageNumber;
    private int adIndex;
    private String representativeImageURL;

    /**
     * isFavorite, isStale, memeId, posters and items start as false or null and are only filled in
     * through setters after construction.
     */
    private boolean isFavorite;
    private boolean isStale;

    private String memeId;

    private List<Asset> posters;

    private List<Asset> items;
    /**
     * Copies each Builder field by reference; the five setter-only fields keep their default
     * values.
     */
    public Asset(Builder builder) {
        this.id = builder.id;
        this.type = builder.type;
        this.videoType = builder.videoType;
        this.url = builder.url;
        this.title = builder.title;
        this.description = builder.description;
        this.category = builder.category;
        this.promoMessage = builder.promoMessage;
        this.shareLink = builder.shareLink;
        this.gifUrl = builder.gifUrl;
        this.mp4Url = builder.mp4Url;
        this.isBestOf = builder.isBestOf;
        this.textAreas = builder.textAreas;
        this.editDate = builder.editDate;
        this.displayPageNumber = builder.displayPageNumber;
        this.adIndex = builder.adIndex;
        this.representativeImageURL = builder.representativeImageURL;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }


    public String getUrl() {
        return url;
    }

    public void setUrl(String url){
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The stored category is passed through AssetHelper.fixCategoryName on every call; the field
     * itself is not changed.
     */
    public String getCategory(){
        return AssetHelper.fixCategoryName(category);
    }

    public String getVideoType(){
        return videoType;
    }

    public String getPromoMessage() {
        return promoMessage;
    }

    public String getShareLink() {
        return shareLink;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    /**
     * TextUtils.isEmpty counts both null and a zero-length string as empty.
     */
    public boolean hasGifUrl() {
        return !TextUtils.isEmpty(gifUrl);
    }

    public String getMp4Url() {
        return mp4Url;
    }

    public boolean getIsBestOf() {return isBestOf;}

    public ArrayList<TextArea> getTextAreas() { return textAreas; }

    public Date getEditDate() {
        return editDate;
    }

    public void setEditDate(Date editDate) {
        this.editDate = editDate;
    }

    /**
     * Returns the first non-empty value of gifUrl, shareLink and url, in that order. For example,
     * a null gifUrl and a set shareLink return shareLink. If all three are empty, url is returned
     * as it is.
     */
    public String getRealShareUrl() {
        String retVal = getGifUrl();
        if (retVal == null || retVal.equals("")) {
            retVal = getShareLink();
        }

        if (retVal == null || retVal.equals("")) {
            retVal = getUrl();
        }

        return retVal;
    }

    /**
     * A non-empty gifUrl wins. Otherwise VIDEO assets return mp4Url and all other types return
     * url, and shareLink is never used. mp4Url is not checked, so a VIDEO asset without one
     * returns null.
     */
    public String getDownloadUrl() {
        String retVal = getGifUrl();
        if (retVal == null || retVal.equals("")) {
            // The constant is on the left, so a null type compares as false instead of throwing.
            if (VIDEO.equals(getType())) {
                retVal = getMp4Url();
            } else {
                retVal = getUrl();
            }
        }

        return retVal;
    }

    public String getMemeId() {
        return memeId;
    }

    public void setMemeId(String memeId) {
        this.memeId = memeId;
    }

    public boolean getDisplayPageNumber() {
        return displayPageNumber;
    }

    public int getAdIndex() {
        return adIndex;
    }

    public String getRepresentativeImageURL() {
        return representativeImageURL;
    }

    public List<Asset> getPosters() {
        return posters;
    }

    public void setPosters(List<Asset> posters) {
        this.posters = posters;
    }

    public List<Asset> getItems() {
        return items;
    }

    public void setItems(List<Asset> items) {
        this.items = items;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public boolean getIsFavorite() {
        return isFavorite;
    }

    public void setIsStale(boolean isStale) {
        this.isStale = isStale;
    }

    public boolean getIsStale() {
        return isStale;
    }

    /**
     * Every setter returns this for chaining, and build accepts any subset of fields; unset ones
     * stay null, false or 0.
     */
    public static class Builder {
        private String id;
        private String type;
        private String videoType;
        private String url;
        private String title;
        private String description;
        private String category;
        private String promoMessage;
        private String shareLink;
        private String gifUrl;
        private String mp4Url;
        private boolean isBestOf;
        private ArrayList<TextArea> textAreas;
        private Date editDate;
        private boolean displayPageNumber;
        private int adIndex;
        private String representativeImageURL;
        public Builder id(final String val) {
            this.id = val;
            return this;
        }

        public Builder type(final String val) {
            this.type = val;
            return this;
        }

        public Builder videoType(final String val) {
            this.videoType = val;
            return this;
        }

        public Builder url(final String val) {
            // A null argument is ignored, so an earlier value stays in place. Non-null values are
            // trimmed of surrounding whitespace, e.g. " a.mp4 " becomes "a.mp4". The same rule
            // applies to shareLink, gifUrl and mp4Url.
            if (val != null) this.url = val.trim();
            return this;
        }

        public Builder title(final String val) {
            this.title = val;
            return this;
        }

        public Builder description(final String val) {
            this.description = val;
            return this;
        }

        public Builder category(final String val) {
            this.category = val;
            return this;
        }

        public Builder promoMessage(final String val) {
            this.promoMessage = val;
            return this;
        }

        public Builder displayPageNumber(final boolean val) {
            this.displayPageNumber = val;
            return this;
        }

        public Builder adIndex(final int val) {
            this.adIndex = val;
            return this;
        }

        public Builder shareLink(final String val) {
            if (val != null) this.shareLink = val.trim();
            return this;
        }

        public Builder gifUrl(final String val) {
            if (val != null) this.gifUrl = val.trim();
            return this;
        }

        public Builder mp4Url(final String val) {
            if (val != null) this.mp4Url = val.trim();
            return this;
        }

        public Builder isBestOf(final boolean val) {
            this.isBestOf = val;
            return this;
        }

        /**
         * Copies val into a new list, replacing any earlier one; a null val makes addAll throw
         * NullPointerException.
         */
        public Builder textAreas(final List<TextArea> val) {
            this.textAreas = new ArrayList<TextArea>();
            this.textAreas.addAll(val);
            return this;
        }

        public Builder editDate(Date date) {
            this.editDate = date;
            return this;
        }

        public Builder representativeImageURL(final String url) {
            this.representativeImageURL = url;
            return this;
        }

        /**
         * Each call creates a new Asset, but reference fields such as textAreas and editDate are
         * shared with the Builder rather than copied.
         */
        public Asset build() {
            return new Asset(this);
        }
    }
}
