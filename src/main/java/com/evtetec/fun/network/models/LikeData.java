package com.evtetec.fun.network.models;

/**
 * A simple object that you can pass to the like service containing all required and optional data to post.
 */

public class LikeData {

    private String anonymousid;
    private String deviceId;
    private String language;
    private String title;

    /**
     * No argument is checked and nulls are stored as given; the fields have no getters.
     */
    public LikeData(String anonymousid, String deviceId, String language, String title) {
        this.anonymousid = anonymousid;
        this.deviceId = deviceId;
        this.language = language;
        this.title = title;
    }
}
