/*
 * CMS item that carries splash page images. images holds a splash_page object with six option
 * slots, and each slot is a detail holding a base URL. Slots missing from the JSON stay null.
 */
package com.evtetec.fun.network.models;

import com.google.gson.annotations.SerializedName;

public class SplashItem extends CMSItem {
    @SerializedName("images")
    public SplashImages images;

    public class SplashImages {
        @SerializedName("splash_page")
        public SplashPage splashPage;
    }

    /**
     * The six options are separate fields and not a list, so callers must check each slot for null
     * on its own.
     */
    public class SplashPage {
        @SerializedName("option_1")
        public SplashItem.SplashPageDetail option1;
        @SerializedName("option_2")
        public SplashItem.SplashPageDetail option2;
        @SerializedName("option_3")
        public SplashItem.SplashPageDetail option3;
        @SerializedName("option_4")
        public SplashItem.SplashPageDetail option4;
        @SerializedName("option_5")
        public SplashItem.SplashPageDetail option5;
        @SerializedName("option_6")
        public SplashItem.SplashPageDetail option6;
    }

    public class SplashPageDetail {
        @SerializedName("base_url")
        public String url;
    }

}
