/*
 * Image CMS item: the common CMSItem fields plus one asset holding the file URL and a type string.
 * Asset is Serializable, so an ImageItem can still be serialized as a whole.
 */
package com.evtetec.fun.network.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ImageItem extends CMSItem {

    @SerializedName("asset")
    private Asset asset;

    public Asset getAsset() {
        return asset;
    }

    /**
     * An image file; also the shape of VideoItem's "image_asset".
     */
    public static class Asset implements Serializable {

        @SerializedName("url")
        private String url;

        /**
         * Compared with ui.models.Asset.GIF ("GIF").
         */
        @SerializedName("asset_type")
        private String assetType;

        public String getUrl() {
            return url;
        }

        public String getAssetType() {
            return assetType;
        }
    }
}
