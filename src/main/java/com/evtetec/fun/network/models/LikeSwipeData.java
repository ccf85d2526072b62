package com.evtetec.fun.network.models;

/**
 * A simple object that you can pass to the like service containing all required and optional data to post.
 */

public class LikeSwipeData extends LikeData {

    private String swipelistId;
    private String swipelistDisplayName;

    /**
     * As in the other like subclasses, title is the last argument, after the swipelist fields.
     */
    public LikeSwipeData(String anonymousid, String deviceId, String language, String swipelistId,
                         String swipelistDisplayName, String title) {
        super(anonymousid, deviceId, language, title);
        this.swipelistId = swipelistId;
        this.swipelistDisplayName = swipelistDisplayName;
    }
}
