package com.evtetec.fun.network.models;

/**
 * A simple object that you can pass to the like service containing all required and optional data to post.
 */

public class LikeVideoData extends LikeData {

    private String videoType;
    private String videoId;
    private String videoDisplayName;

    /**
     * Title is passed last, after the three video fields, and is forwarded fourth to the parent
     * constructor.
     */
    public LikeVideoData(String anonymousid, String deviceId, String language, String videoType, String videoId, String videoDisplayName, String title) {
        super(anonymousid, deviceId, language, title);
        this.videoType = videoType;
        this.videoId = videoId;
        this.videoDisplayName = videoDisplayName;
    }

}
