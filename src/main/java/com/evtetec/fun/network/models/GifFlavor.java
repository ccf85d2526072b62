package com.evtetec.fun.network.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson holder for a GIF's two URLs, a plain one and an HTTPS one.
 */
public class GifFlavor {

    @SerializedName("gif")
    public String gif;
    @SerializedName("gif_https")
    public String gifHttps;

}
