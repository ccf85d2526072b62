package com.evtetec.fun.network.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A simple object that represents the like counts returned by the 'like' service.
 * Call getLikes with an item id to retrieve its current number of likes.
 */

public class Likes {

    @SerializedName("counts")
    public List<Like> counts;

    /**
     * Returns null, not zero, when counts is null, empty or has no match, so callers must check
     * before unboxing.
     */
    public Integer getLikes(String itemId) {

        Integer likes;

        if (counts != null && counts.size() > 0) {

            for (Like item : counts) {

                if (item.id.equalsIgnoreCase(itemId)) {
                    // The Double count is truncated toward zero.
                    likes = item.count.intValue();
                    return likes;
                }
            }
        }

        // likes not found
        return null;
    }

    public class Like {

        @SerializedName("object.id")
        public String id;
        @SerializedName("count")
        public Double count;
    }
}
