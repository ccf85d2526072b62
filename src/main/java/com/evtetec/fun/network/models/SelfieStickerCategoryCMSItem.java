/*
 * CMS item for a sticker category in the selfie feature. Gson fills an id, an icon link, an
 * exclusive frame value and a list of stickers, each of which has its own image link. A list of
 * frame id restrictions sits beside these and is normally set in code. The nested ImageLink adds a
 * width parameter to the HTTPS URL it returns.
 */
package com.evtetec.fun.network.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SelfieStickerCategoryCMSItem extends CMSItem
{

    @SerializedName("sticker_category_id")
    private String stickerCategoryID;

    @SerializedName("sticker_category_icon")
    private CategoryIconLink categoryIcon;

    @SerializedName("sticker_list")
    private List<StickerItem> stickerList;

    @SerializedName("exclusive_frame")
    private String exclusiveFrame;

    /**
     * This field has no SerializedName, so Gson would fill it only from a key spelled exactly
     * frameIDRestrictions; otherwise only the setter assigns it.
     */
    private List<String> frameIDRestrictions;

    public SelfieStickerCategoryCMSItem() {

    }

    public String getStickerCategoryID()
    {
        return stickerCategoryID;
    }

    public String getExclusiveFrame()
    {
        return exclusiveFrame;
    }

    public CategoryIconLink getCategoryIcon()
    {
        return categoryIcon;
    }

    public List<StickerItem> getStickerList()
    {
        return stickerList;
    }

    public class ImageLink
    {
        @SerializedName("sticker_image_url")
        private String imageURL;

        @SerializedName("sticker_image_url_https")
        private String imageURLHTTPS;

        public ImageLink()
        {

        }

        public String getImageURL()
        {
            return imageURL;
        }

        /**
         * Appends "&width=512" to the stored URL, which only forms a valid query when the URL
         * already has one. A null URL yields the text "null&width=512".
         */
        public String getImageURLHTTPS()
        {
            return imageURLHTTPS + "&width=512";
        }
    }

    public class CategoryIconLink
    {
        @SerializedName("sticker_category_icon_url")
        private String iconURL;

        @SerializedName("sticker_category_icon_url_https")
        private String iconURLHTTPS;

        public CategoryIconLink()
        {

        }

        public String getIconURL()
        {
            return iconURL;
        }

        public String getIconURLHTTPS()
        {
            return iconURLHTTPS;
        }
    }

    /**
     * One sticker, given by its id and an image link of the sticker-specific ImageLink type.
     */
    public class StickerItem
    {
        @SerializedName("sticker_id")
        private String stickerID;

        @SerializedName("sticker_image")
        private ImageLink sticker_image;

        public String getStickerID()
        {
        return stickerID;
        }

        public ImageLink getStickerImage()
        {
        return sticker_image;
        }
    }

    /**
     * Stores the given list reference without copying it, so callers that keep the list see later
     * changes made to it.
     */
    public void setFrameIDRestrictions(List<String> frameIDRestrictions) {
        this.frameIDRestrictions = frameIDRestrictions;
    }

    public List<String> getFrameIDRestrictions() {
        return frameIDRestrictions;
    }
}
