/*
 * A search-result counterpart of `VideoItem` that reuses `VideoItem.VideoFlavor` and repeats its
 * flavor-selection logic. Gson treats the keys `object.flavors` and `object.subtype` as literal
 * member names containing a dot, so the JSON must carry keys with exactly those names.
 */
package com.evtetec.fun.network.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoSearchItem extends SearchItem {

    @SerializedName("object.flavors")
    private List<VideoItem.VideoFlavor> flavors;

    @SerializedName("flavor")
    private GifFlavor flavor;

    @SerializedName("object.subtype")
    private String videoType;

    /**
     * Same rules as `VideoItem.getBestFlavor`: first mp4 for gif or memevid, otherwise the
     * highest-bitrate hls, falling back to the highest-bitrate mp4.
     */
    public VideoItem.VideoFlavor getBestFlavor() {
        VideoItem.VideoFlavor flavorToUse = null;

        if (flavors != null && !flavors.isEmpty()) {
            if (videoType.equals("gif") || videoType.equals("memevid")) {
                flavorToUse = firstFlavor("mp4");
            } else {
                flavorToUse = highestBitrate("hls");
                if (flavorToUse == null) { // no hls exists
                    flavorToUse = highestBitrate("mp4");
                }
            }
        }

        return flavorToUse;
    }

    private VideoItem.VideoFlavor firstFlavor(String mime) {
        if (flavors != null && !flavors.isEmpty()) {
            for (VideoItem.VideoFlavor f : flavors) {
                // Goes through `getFormat()` because `VideoFlavor`'s fields are private and only
                // its enclosing `VideoItem` can read them directly.
                if (f.getFormat().equals(mime)) {
                    return f;
                }
            }
        }
        return null;
    }

    private VideoItem.VideoFlavor highestBitrate(String mime) {
        VideoItem.VideoFlavor flavorToUse = null;
        // As in `VideoItem`, only bitrates above 0 count, and ties keep the earlier entry; [mp4 0,
        // mp4 700, mp4 700] returns the first 700.
        int flavorBitrate = 0;
        if (flavors != null) {
            for (VideoItem.VideoFlavor f : flavors) {
                if (f.getFormat().equals(mime) && f.getBitrate() > flavorBitrate) {
                    flavorToUse = f;
                    flavorBitrate = f.getBitrate();
                }
            }
        }
        return flavorToUse;
    }

    public String getVideoType() {
        return videoType;
    }

    public String getGifUrl() {
        // The URL comes from the single `flavor` object under the top-level key `flavor`, not
        // under `object.`.
        return flavor == null ? null : flavor.gifHttps;
    }

    /**
     * Returns the first mp4's URL in list order, or null when there are no flavors or none is mp4.
     */
    public String getMp4Url() {
        if (flavors == null || flavors.isEmpty()) {
            return null;
        } else {
            VideoItem.VideoFlavor f = firstFlavor("mp4");
            if (f != null) {
                return f.getUrl();
            }
        }
        return null;
    }
}
