/*
 * Describes a selectable color theme: a key, a title, an active flag and five color ints.
 * getDefaultTheme builds one default theme from app resources on first use and caches it in a
 * static field. buildFrom creates a theme from a CMS item, using the default theme's colors as
 * fallbacks when parsing each color string, so the default is always built before any CMS theme.
 */
package com.evtetec.fun.ui.models;

import android.content.Context;

import com.evtetec.fun.R;
import com.evtetec.fun.Utils.StringUtils;
import com.evtetec.fun.network.models.ThemeCMSItem;

public class AvailableTheme {

    public static final String DEFAULT_THEME_KEY = "no_theme";

    /**
     * Color ints. The default theme sets only the close button and heart colors, so its dark-mode
     * colors stay 0, and 0 is also the dark-mode fallback in buildFrom.
     */
    int closeButtonColor;
    int darkModeBackgroundColor;
    int darkModeForegroundColor;
    int heartBackgroundColor;
    int heartForegroundColor;

    String key;
    String title;
    /**
     * Starts false; neither factory sets it, so only setIsActive changes it.
     */
    boolean isActive;

    public AvailableTheme(String key, String title){
        this.key = key;
        this.title = title;
    }



    public String getKey(){
        return key;
    }

    public String getTitle(){
        return title;
    }

    public boolean getIsActive(){
        return isActive;
    }

    public void setIsActive(boolean value){
        this.isActive = value;
    }

    public int getCloseButtonColor() {
        return closeButtonColor;
    }

    public int getDarkModeForegroundColor() {
        return darkModeForegroundColor;
    }

    public int getDarkModeBackgroundColor() {
        return darkModeBackgroundColor;
    }

    public int getHeartForegroundColor() {
        return heartForegroundColor;
    }

    public int getHeartBackgroundColor() {
        return heartBackgroundColor;
    }

    /**
     * One cache for the whole process. It is built from the first caller's context and returned
     * unchanged afterwards, even to a different context.
     */
    static AvailableTheme defaultAvailableTheme = null;
    public static AvailableTheme getDefaultTheme(Context context){
        if(defaultAvailableTheme != null){
            return defaultAvailableTheme;
        } else{
            // The local variable shadows the static field and is published to it only after the
            // three colors are filled.
            AvailableTheme defaultAvailableTheme = new AvailableTheme(DEFAULT_THEME_KEY, context.getString(R.string.default_theme_title));

            defaultAvailableTheme.closeButtonColor = context.getResources().getColor(R.color.spring_green);
            defaultAvailableTheme.heartBackgroundColor = context.getResources().getColor(R.color.heart_white);
            defaultAvailableTheme.heartForegroundColor = context.getResources().getColor(R.color.heart_red);

            AvailableTheme.defaultAvailableTheme = defaultAvailableTheme;
            return AvailableTheme.defaultAvailableTheme;
        }
    }

    /**
     * Key and title come from the CMS id and title. Each color string goes to
     * StringUtils.ParseColor with the matching default-theme color as the fallback argument.
     */
    public static AvailableTheme buildFrom(Context context, ThemeCMSItem themeCms) {
        AvailableTheme def = getDefaultTheme(context);
        AvailableTheme theme = new AvailableTheme(themeCms.getId(), themeCms.getTitle());
        theme.closeButtonColor = StringUtils.ParseColor(themeCms.closeButtonColor, def.getCloseButtonColor());
        theme.darkModeBackgroundColor = StringUtils.ParseColor(themeCms.darkModeBackgroundColor, def.getDarkModeBackgroundColor());
        theme.darkModeForegroundColor = StringUtils.ParseColor(themeCms.darkModeForegroundColor, def.getDarkModeForegroundColor());
        theme.heartBackgroundColor = StringUtils.ParseColor(themeCms.heartBackgroundColor, def.getHeartBackgroundColor());
        theme.heartForegroundColor = StringUtils.ParseColor(themeCms.heartForegroundColor, def.getHeartForegroundColor());
        return theme;
    }
}
