/*
 * Base Gson model for search results, plus a list of share URLs. The dotted keys such as object.id
 * and object.image.url are matched as literal flat key names, not as nested objects. String
 * constants name the kinds of result, and getRealShareUrl picks a single link to share.
 */
package com.evtetec.fun.network.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchItem {
    /**
     * Type tags for video, image, list and splash results.
     */
    public static String TYPE_VIDEO = "mc_video";
    public static String TYPE_IMAGE = "micro_content_image";
    public static String TYPE_LIST = "micro_content_list";
    public static String TYPE_SPLASH = "mc_splash";

    @SerializedName("object.id")
    private String id;

    @SerializedName("object.displayName")
    private String displayName;

    @SerializedName("object.genre")
    private String categoryName;

    @SerializedName("object.url")
    private String url;

    @SerializedName("object.image.url")
    private String imageUrl;

    @SerializedName("share_url")
    private List<String> shareUrls;

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getUrl() {
        return url;
    }

    public List<String> getShareUrls() {
        return shareUrls;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * An empty share list counts as absent, and so does an empty url. The image url is returned
     * unchecked, so the result can be null or empty.
     */
    public String getRealShareUrl()
    {
        // prefer the first share url, then the object url, then the image url
        if(shareUrls!=null && shareUrls.size()>0)
        {
            return shareUrls.get(0);
        }

        else if(url!=null && !url.isEmpty())
        {
            return url;
        }

        else
        {
            return imageUrl;
        }
    }
}
