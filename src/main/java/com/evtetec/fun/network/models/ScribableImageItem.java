/*
 * Image item extended with a list of text areas, which Gson reads from the mc_text_areas key.
 */
package com.evtetec.fun.network.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ScribableImageItem extends ImageItem {

    @SerializedName("mc_text_areas")
    private List<TextArea> textAreas;

    public List<TextArea> getTextAreas() {
        return textAreas;
    }
}
