package com.evtetec.fun.network.models;

/**
 * A simple object that you can pass to the like service containing all required and optional data to post.
 */

public class LikeImageData extends LikeData {

    private String imageId;
    private String imageDisplayName;
    private String imageImage;

    /**
     * Title comes last here but fourth in the parent constructor, so positional callers must
     * follow this order.
     */
    public LikeImageData(String anonymousid, String deviceId, String language, String imageId, String imageDisplayName,
                         String imageImage, String title) {
        super(anonymousid, deviceId, language, title);
        this.imageId = imageId;
        this.imageDisplayName = imageDisplayName;
        this.imageImage = imageImage;
    }
}
