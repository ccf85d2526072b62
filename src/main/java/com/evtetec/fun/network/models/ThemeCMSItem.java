/*
 * Extends `CMSItem` with theme data read from JSON: background image and gradient, per-category
 * sound lists, colour strings for several UI elements, and a list of themed emoji categories. Each
 * field is public and filled directly by Gson. The nested link classes wrap the plain and https
 * forms of a URL or icon. Each themed emoji entry links a category key and title to an icon and a
 * sound index.
 */
package com.evtetec.fun.network.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ThemeCMSItem extends CMSItem {


    /**
     * Holds both the `url` and `https_url` forms; either may be null if the JSON omits it.
     */
    public class UrlLink {
        @SerializedName("url") public String url;
        @SerializedName("https_url") public String https_url;
    }


    /**
     * The Java name `https_icon` maps to the JSON key `icon_https`.
     */
    public class ImageLink {
        @SerializedName("icon") public String icon;
        @SerializedName("icon_https") public String https_icon;
    }

    /**
     * A wrapper that exists only because each list element nests its data under `themed_emoji`.
     */
    public class ThemedEmoji {
        @SerializedName("themed_emoji") public ThemedEmojiItem themedEmojiItem;
    }

    public class ThemedEmojiItem {
        @SerializedName("category_key_name") public String key;
        @SerializedName("category_display_name") public String title;
        @SerializedName("category_image") public ImageLink categoryImage;
        /**
         * Kept as a String even though the key names an index, so callers must convert it
         * themselves.
         */
        @SerializedName("sound_array_index") public String soundArrayIndex;

        /**
         * Returns the plain `icon`, not the https form, and returns null when no `category_image`
         * was sent.
         */
        public String getCategoryImage() {
            return categoryImage != null ? categoryImage.icon : null;
        }
    }

    /**
     * Raw colour strings; nothing here parses or checks them.
     */
    @SerializedName("bg_image") public ImageLink backgroundImage;

    @SerializedName("bg_gradient_colors") public List<String> backgroundGradientColors;

    /**
     * A list of integers whose layout is set by the server, not by this class.
     */
    @SerializedName("bg_gradient_direction") public List<Integer> backgroundGradientDirection;

    /**
     * One list per fixed category key; a category missing from the JSON leaves its list null.
     */
    @SerializedName("category_sounds_new") public List<UrlLink> categorySoundsNew;

    @SerializedName("category_sounds_style") public List<UrlLink> categorySoundsStyle;

    @SerializedName("category_sounds_food") public List<UrlLink> categorySoundsFood;

    @SerializedName("category_sounds_cute") public List<UrlLink> categorySoundsCute;

    @SerializedName("category_sounds_mainstream") public List<UrlLink> categorySoundsMainStream;

    @SerializedName("category_sounds_animals") public List<UrlLink> categorySoundsAnimals;

    @SerializedName("category_sounds_weird") public List<UrlLink> categorySoundsWeird;

    @SerializedName("category_sounds_favorites") public List<UrlLink> categorySoundsFavorites;

    @SerializedName("category_sounds_fail") public List<UrlLink> categorySoundsFail;

    @SerializedName("category_sounds_fun") public List<UrlLink> categorySoundsFun;

    @SerializedName("dark_mode_background_color") public String darkModeBackgroundColor;

    @SerializedName("dark_mode_foreground_color") public String darkModeForegroundColor;

    @SerializedName("heart_background_color") public String heartBackgroundColor;

    @SerializedName("heart_foreground_color") public String heartForegroundColor;

    @SerializedName("heart_floating_image") public ImageLink floatingHeartImage;

    @SerializedName("close_button_color") public String closeButtonColor;

    @SerializedName("more_disney_color") public String moreDisneyColor;

    /**
     * Each element is unwrapped through `ThemedEmoji.themedEmojiItem`.
     */
    @SerializedName("emoji_list") public List<ThemedEmoji> emojiList;


}
