/*
 * Models a video `CMSItem` that holds several encoded flavors plus a single GIF flavor and an
 * image asset. `getBestFlavor` chooses the flavor to play from `video_type`. For gif and memevid
 * it takes the first mp4 in list order. For any other type it takes the highest-bitrate hls, else
 * the highest-bitrate mp4. `firstFlavor` and `highestBitrate` are the two scans behind that
 * choice, and `getMp4Url` reuses `firstFlavor`.
 */
package com.evtetec.fun.network.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoItem extends CMSItem {

    /**
     * Every playable rendition; the order here decides which mp4 `firstFlavor` returns.
     */
    @SerializedName("flavors")
    private List<VideoFlavor> flavors;

    /**
     * A separate single object, used only by `getGifUrl`.
     */
    @SerializedName("flavor")
    private GifFlavor flavor;

    @SerializedName("video_type")
    private String videoType;

    @SerializedName("image_asset")
    private ImageItem.Asset imageAsset;

    public class VideoFlavor {

        @SerializedName("bitrate")
        private int bitrate;

        @SerializedName("format")
        private String format;

        @SerializedName("height")
        private int height;

        @SerializedName("width")
        private int width;

        @SerializedName("url")
        private String url;

        public int getBitrate() {
            return bitrate;
        }

        public String getFormat() {
            return format;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        public String getUrl() {
            return url;
        }
    }

    /*
    Finds the best-looking flavor of a media item to display.
    If memevid or gif, use the first mp4 flavor listed.
    Otherwise, find the highest bitrate hls stream available,
    falling back to the highest bitrate mp4 source available.
     */
    public VideoFlavor getBestFlavor() {
        VideoFlavor flavorToUse = null;

        if (flavors != null && !flavors.isEmpty()) {
            // Bitrate plays no part for these types: with flavors [mp4 500, mp4 2000] the 500 one
            // is chosen because it comes first.
            if (videoType.equals("gif") || videoType.equals("memevid")) {
                flavorToUse = firstFlavor("mp4");
            } else {
                // With [hls 800, mp4 2000, hls 1200], hls 1200 wins even though the mp4 has a
                // higher bitrate, because mp4 is only tried when there is no hls.
                flavorToUse = highestBitrate("hls");
                if (flavorToUse == null) { // no hls exists
                    flavorToUse = highestBitrate("mp4");
                }
            }
        }

        return flavorToUse;
    }

    /**
     * Matches `format` exactly and is case-sensitive; returns null when nothing matches.
     */
    private VideoFlavor firstFlavor(String mime) {
        if (flavors != null && !flavors.isEmpty()) {
            for (VideoFlavor f : flavors) {
                if (f.format.equals(mime)) {
                    return f;
                }
            }
        }
        return null;
    }

    private VideoFlavor highestBitrate(String mime) {
        VideoFlavor flavorToUse = null;
        // Starting at 0 means a flavor with bitrate 0 or less can never be picked, so a list of
        // only zero-bitrate hls entries falls through to mp4.
        int flavorBitrate = 0;
        if (flavors != null) {
            for (VideoFlavor f : flavors) {
                // The comparison is strict, so on a tie the earlier entry is kept: for [hls 900,
                // hls 900] the first one is returned.
                if (f.format.equals(mime) && f.bitrate > flavorBitrate) {
                    flavorToUse = f;
                    flavorBitrate = f.bitrate;
                }
            }
        }
        return flavorToUse;
    }

    public String getVideoType() {
        return videoType;
    }

    public String getGifUrl() {
        // Reads the https GIF URL from the single `flavor` object, not from the flavors list.
        return flavor == null ? null : flavor.gifHttps;
    }

    /**
     * Returns the URL of the first mp4 in list order, the same pick `getBestFlavor` makes for gif
     * and memevid, whatever the type of this item.
     */
    public String getMp4Url() {
        if (flavors == null || flavors.isEmpty()) {
            return null;
        } else {
            VideoFlavor f = firstFlavor("mp4");
            if (f != null) {
                return f.getUrl();
            }
        }
        return null;
    }

    public ImageItem.Asset getImageAsset() {
        return imageAsset;
    }
}
