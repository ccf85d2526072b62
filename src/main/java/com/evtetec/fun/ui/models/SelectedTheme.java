/*
 * Holds one visual theme (colors, a background image URL or gradient colors, a floating heart
 * image and per-category overrides) and applies it to views. buildFrom turns a ThemeCMSItem into a
 * theme and fills any color from the cached default made by getDefaultTheme. It also maps each
 * themed emoji to a CategoryOverride keyed by category key. The applyTo methods tint buttons,
 * drawables, switches and image views with its colors and return the theme for chaining.
 * Background drawables reach a callback twice at most: first at once from the gradient or a
 * downsampled default image, then again when Picasso finishes the remote image.
 */
package com.evtetec.fun.ui.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.evtetec.fun.R;
import com.evtetec.fun.Utils.StringUtils;
import com.evtetec.fun.Utils.Util;
import com.evtetec.fun.network.models.ThemeCMSItem;
import com.evtetec.fun.ui.Decorator;
import com.evtetec.fun.ui.wedgits.SwitchWithStyle;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SelectedTheme {

    /**
     * Identifier and display name; buildFrom sets them from the CMS item's id and title.
     */
    String title;
    String key;

    public static final String DEFAULT_SPOOKY_THEME_KEY = "spooky_def";
    /**
     * Key given to the theme built by getDefaultTheme.
     */
    public static final String DEFAULT_THEME_KEY = "no_theme";

    /*** Theme Color Assets ***/
    int closeButtonColor;
    /**
     * moreDisneyColor is both the button text color and the tint for button backgrounds and other
     * drawables; closeButtonColor tints switches and image views.
     */
    int moreDisneyColor;
    int darkModeForegroundColor;
    int darkModeBackgroundColor;
    int heartForegroundColor;
    int heartBackgroundColor;

    /*** Theme Image Assets ***/
    String backgroundImage;
    /**
     * Two or more entries make getBackground draw a gradient from them; they are color strings
     * parsed by StringUtils.ParseColorList.
     */
    String[] backgroundGradiantColors;
    int[] backgroundGradiantDirections;
    String heartFloatingImage;

    public SelectedTheme(){}

    public SelectedTheme(String key, String title) {
        this.key = key;
        this.title = title;
        categoryOverrides = new HashMap<>();
    }

    public String getTitle() {
        return title;
    }

    public int getCloseButtonColor() { return closeButtonColor; }
    public int getMoreDisneyColor() { return moreDisneyColor; }
    public int getDarkModeForegroundColor() { return darkModeForegroundColor; }
    public int getDarkModeBackgroundColor() { return darkModeBackgroundColor; }
    public int getHeartForegroundColor() { return heartForegroundColor; }
    public int getHeartBackgroundColor() { return heartBackgroundColor; }
    public String getHeartFloatingImage() { return heartFloatingImage; }
    public String getBackgroundImage() { return backgroundImage; }
    public String[] getBackgroundGradiantColors() { return backgroundGradiantColors; }
    public int[] getBackgroundGradiantDirections() { return backgroundGradiantDirections; }
    /**
     * Maps a category key to its override; only the two-argument constructor creates this map, and
     * a repeated key replaces the earlier entry.
     */
    Map<String, CategoryOverride> categoryOverrides;

    public void addCategoryOverride(String key, String title, String image, String sound, List<String> cmsAudioList) {
        CategoryOverride co = new CategoryOverride(key, title, image, sound, cmsAudioList);
        categoryOverrides.put(key, co);
    }

    /**
     * Per-category replacement title, image and sounds; sound holds the name of the CMS sound list
     * chosen and soundList holds the resolved URLs.
     */
    public class CategoryOverride {
        public CategoryOverride(String key, String title, String image, String sound, List<String> cmsAudioList){
            this.key = key;
            this.title = title;
            this.image = image;
            this.soundList = cmsAudioList;
            this.sound = sound;
        }

        public String key;
        public String title;
        public String image;
        public List<String> soundList;
        public String sound;
    }

    /**
     * Receives a background drawable; getBackgroundDrawable may call it more than once for one
     * request.
     */
    public interface BackgroundCallback {
        void ready(Drawable drawable);
    }

    // Picasso keeps targets only weakly, so pending ones are held here until they are called.
    private static final Set<Target> pendingTargets = new HashSet<>();

    /**
     * Sets v's background at once from the gradient or default image, then replaces it if the
     * remote image loads later; the callback keeps v referenced until then.
     */
    public SelectedTheme applyBackgroundImageTo(final View v) {
        BackgroundCallback callBack = new BackgroundCallback() {
            @Override
            public void ready(Drawable drawable) {
                v.setBackground(drawable);
            }
        };
        getBackgroundDrawable(v.getContext(), callBack);
        return this;
    }

    /**
     * Calls callback synchronously once, then at most once more if a remote image is requested:
     * with the bitmap on success or the local fallback on failure. The URL is read from
     * Decorator.selectedTheme, not from this object's own field.
     */
    public void getBackgroundDrawable(final Context context, final BackgroundCallback callback ) {

      Target backGroundTarget = new Target() {
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // Dropping the strong reference here lets the target be collected once the
                // one-shot load has finished.
                pendingTargets.remove(this);
                // fall back to the gradient or default background
                callback.ready(getBackground(context));
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                //no-op
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                pendingTargets.remove(this);
                BitmapDrawable bmpDrawable = new BitmapDrawable(context.getResources(), bitmap);
                callback.ready(bmpDrawable);
            }
        };

        // start with the bg image or gradient in case download takes some time to process.
        callback.ready(getBackground(context));
        // then load the themed background image if one is set
        if (Decorator.selectedTheme.getBackgroundImage() != null) {
            // Added to the static set before loading so Picasso's weak reference cannot lose the
            // target mid-request.
            pendingTargets.add(backGroundTarget);
            Picasso.with(context).load(Decorator.selectedTheme.getBackgroundImage()).into(backGroundTarget);
        }
    }

    /**
     * Null buttons are ignored; both the text and the background take moreDisneyColor.
     */
    public SelectedTheme applyTo(Button button){
        if (button != null) {
            button.setTextColor(moreDisneyColor);
            applyTo(button.getBackground());
        }
        return this;
    }

    public SelectedTheme applyTo(Drawable draw){
        // SRC_IN keeps the drawable's alpha shape and replaces its colors, so a rounded button
        // stays rounded but becomes a flat moreDisneyColor fill.
        if (draw != null)
            draw.setColorFilter(moreDisneyColor, PorterDuff.Mode.SRC_IN);
        return this;
    }


    /**
     * Uses closeButtonColor as the switch's highlight color.
     */
    public SelectedTheme applyTo(SwitchWithStyle button) {
        button.setHighlightColor(closeButtonColor);
        return this;
    }

    public SelectedTheme applyTo(ImageView imageView){
        imageView.setColorFilter(closeButtonColor, PorterDuff.Mode.SRC_IN);
        return this;
    }

    /**
     * Tints the existing background with darkModeBackgroundColor; a null view, or a view without a
     * background, is left unchanged.
     */
    public SelectedTheme applyBackgroundTo(View view){
        if (view != null) {
            Drawable background = view.getBackground();
            if (background != null)
                background.setColorFilter(darkModeBackgroundColor, PorterDuff.Mode.SRC_IN);
        }
        return this;
    }

    /**
     * Blocking download and decode on the calling thread. Any IOException, a malformed URL
     * included, yields null, and decodeStream returns null for data it cannot decode. The inner
     * finally closes the stream before the outer one disconnects.
     */
    public static Bitmap getBitmapFromURL(String src) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(src);
            connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            try {
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                return myBitmap;
            } finally {
                try { input.close(); } catch (IOException ignored) { }
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Cache of the decoded default background, filled by the first getBackground call that needs
     * it and shared by every drawable this instance returns afterwards.
     */
    public Bitmap backgroundBitmap;
    private Drawable getBackground(Context context) {
        // more than one gradient color gives a gradient, otherwise the default background image is used
        Drawable drawable;
        // Exactly one color, or none, is not enough for a gradient and falls through to the
        // default image.
        if (backgroundGradiantColors != null && backgroundGradiantColors.length > 1) {
            int[] colors = StringUtils.ParseColorList(backgroundGradiantColors);
            drawable = new GradientDrawable(GradientDrawable.Orientation.TR_BL, colors);
        } else {
            // decode a downsampled default background only once
            if (backgroundBitmap == null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inPurgeable = true;
                options.inInputShareable = true;
                // BitmapFactory rounds 5 down to a power of two, so the resource decodes at a
                // quarter of its width and height: 1080 pixels wide becomes 270.
                options.inSampleSize = 5;
                backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_menu_gradient,options);
            }
            drawable = new BitmapDrawable( context.getResources(), backgroundBitmap);
        }
        return drawable;
    }

    /**
     * Returns null for an unknown key.
     */
    public CategoryOverride getCategoryOverride(String key) {
        return categoryOverrides.containsKey(key) ? categoryOverrides.get(key) : null;
    }

    public Collection<CategoryOverride> getCategoryOverrides() {
        return categoryOverrides.values();
    }

    /**
     * Building the default first also caches it in defaultTheme for later calls.
     */
    public static SelectedTheme buildFrom(Context context, ThemeCMSItem themeCms) {
        // make sure we have default values to serve
        SelectedTheme defaultThemeObject = getDefaultTheme(context);

        SelectedTheme myTheme = new SelectedTheme(themeCms.getId(), themeCms.getTitle());

        // load theme colors if we have any
        myTheme.closeButtonColor = StringUtils.ParseColor(themeCms.closeButtonColor, defaultThemeObject.closeButtonColor);
        myTheme.moreDisneyColor = StringUtils.ParseColor(themeCms.moreDisneyColor, defaultThemeObject.moreDisneyColor);
        myTheme.darkModeBackgroundColor = StringUtils.ParseColor(themeCms.darkModeBackgroundColor, defaultThemeObject.darkModeBackgroundColor);
        myTheme.darkModeForegroundColor = StringUtils.ParseColor(themeCms.darkModeForegroundColor, defaultThemeObject.darkModeForegroundColor);
        myTheme.heartBackgroundColor = StringUtils.ParseColor(themeCms.heartBackgroundColor, defaultThemeObject.heartBackgroundColor);
        myTheme.heartForegroundColor = StringUtils.ParseColor(themeCms.heartForegroundColor, defaultThemeObject.heartForegroundColor);

        // load theme background image is they are set
        myTheme.backgroundImage = themeCms.backgroundImage.icon;

        // load themed floating clickable image
        myTheme.heartFloatingImage = themeCms.floatingHeartImage.icon;

        // load the menu_gradient colors if they are set
        myTheme.backgroundGradiantColors = themeCms.backgroundGradientColors.toArray(new String[0]);
        myTheme.backgroundGradiantDirections = Util.Convert(themeCms.backgroundGradientDirection);

        List<ThemeCMSItem.UrlLink> themedSoundList;
        // Each emoji's soundArrayIndex names one of ten CMS sound lists; a name outside the switch
        // leaves themedSoundList null, and the override gets an empty list.
        for(ThemeCMSItem.ThemedEmoji emoji : themeCms.emojiList) {
            // Reset on each pass so an emoji never inherits the previous emoji's list.
            themedSoundList = null;
            switch (emoji.themedEmojiItem.soundArrayIndex) {
                case "category_sounds_favorites":
                    themedSoundList = themeCms.categorySoundsFavorites;
                    break;
                case "category_sounds_new":
                    themedSoundList = themeCms.categorySoundsNew;
                    break;
                case "category_sounds_fun":
                    themedSoundList = themeCms.categorySoundsFun;
                    break;
                case "category_sounds_fail":
                    themedSoundList = themeCms.categorySoundsFail;
                    break;
                case "category_sounds_cute":
                    themedSoundList = themeCms.categorySoundsCute;
                    break;
                case "category_sounds_food":
                    themedSoundList = themeCms.categorySoundsFood;
                    break;
                case "category_sounds_weird":
                    themedSoundList = themeCms.categorySoundsWeird;
                    break;
                case "category_sounds_animals":
                    themedSoundList = themeCms.categorySoundsAnimals;
                    break;
                case "category_sounds_style":
                    themedSoundList = themeCms.categorySoundsStyle;
                    break;
                case "category_sounds_mainstream":
                    themedSoundList = themeCms.categorySoundsMainStream;
                    break;
            }
             // Example: category_sounds_fun with two links yields their two https_url strings in
             // CMS order.
             List<String> soundList = new ArrayList<>();
            if (themedSoundList != null) {
                for(ThemeCMSItem.UrlLink sound : themedSoundList) {
                    soundList.add(sound.https_url);
                }
            }
            // Keyed by the emoji's category key, so when two emojis share a key only the later
            // override remains.
            myTheme.addCategoryOverride(emoji.themedEmojiItem.key,
                    emoji.themedEmojiItem.title,
                    emoji.themedEmojiItem.getCategoryImage(),
                    emoji.themedEmojiItem.soundArrayIndex,
                    soundList);
        }

        return myTheme;
    }

    static SelectedTheme defaultTheme;
    /**
     * Built lazily from resources on the first call and cached in the static field; later calls
     * return the cached object and ignore context.
     */
    public static SelectedTheme getDefaultTheme(Context context) {
        if (defaultTheme != null) {
            return defaultTheme;
        }

        // in case there is no default made and there is no theme set we get the defaults
        SelectedTheme defaults = new SelectedTheme(DEFAULT_THEME_KEY, context.getString(R.string.default_theme_title));
        defaults.closeButtonColor =  context.getResources().getColor(R.color.spring_green);
        defaults.moreDisneyColor =  context.getResources().getColor(R.color.spring_green);
        defaults.heartBackgroundColor = context.getResources().getColor(R.color.heart_white);
        defaults.heartForegroundColor = context.getResources().getColor(R.color.heart_red);
        defaultTheme = defaults;
        return defaults;
    }
}
