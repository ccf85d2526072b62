/*
 * Search result whose object.images key reuses the splash image structure from SplashItem.
 */
package com.evtetec.fun.network.models;

import com.google.gson.annotations.SerializedName;

public class SplashSearchItem extends SearchItem {
    @SerializedName("object.images")
    public SplashItem.SplashImages images;
}
