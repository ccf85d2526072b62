/*
 * A Serializable model for one text region, with default text, colour, font and frame index read
 * from JSON; `setText` stores the user's current text.
 */
package com.evtetec.fun.network.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TextArea implements Serializable {

    @SerializedName("mc_default_text")
    private String defaultText;

    @SerializedName("mc_color")
    private String color;

    @SerializedName("mc_font")
    private String font;

    @SerializedName("mc_frame_index")
    private int frameIndex;

    /**
     * Has no annotation, so Gson maps it from a key literally named `text`; it is also the only
     * field with a setter.
     */
    private String text;

    public String getDefaultText() {
        return defaultText;
    }

    public String getColor() {
        return color;
    }

    public String getFont() {
        return font;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
