/*
 * Loads eight weights and styles of one rounded font family from the assets at construction and
 * hands them out by font name, by key string or by FontType. Unknown names and keys fall back in
 * different ways: a font name gets a system bold default, and a key string gets null.
 * checkIfInAssets caches the list of top-level asset names the first time it is used.
 */
package com.evtetec.fun.ui.wedgits;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class Fonts {
    private Typeface fontBold;
    private Typeface fontBoldItalic;
    private Typeface fontDemiBold;
    private Typeface fontDemiBoldItalic;
    private Typeface fontItalic;
    private Typeface fontMedium;
    private Typeface fontMediumItalic;
    private Typeface fontRegular;

    public enum FontType {
        BOLD, BOLD_ITALIC, DEMI_BOLD, DEMI_BOLD_ITALIC, ITALIC, MEDIUM, MEDIUM_ITALIC, REGULAR
    }
    /**
     * Top-level asset names, filled by the first checkIfInAssets call and then reused for every
     * later call, even one with a different AssetManager.
     */
    List<String> mapList = null;

    /**
     * Matching ignores case, so "Roboto-Bold" and "ROBOTO-BOLD" both give Typeface.DEFAULT_BOLD.
     * Only the bold and regular asset faces are reachable here, and the roboto names map to system
     * default typefaces.
     */
    public Typeface getFontByFontName(String fontName) {
        if (fontName.toLowerCase().equals("avenirnextroundedpro-bold")) {
            return fontBold;
        } else if (fontName.toLowerCase().equals("avenirnextroundedpro-regular")) {
            return fontRegular;
        } else if (fontName.toLowerCase().equals("roboto-bold")) {
            return Typeface.DEFAULT_BOLD;
        } else if (fontName.toLowerCase().equals("roboto-regular")) {
            return Typeface.DEFAULT;
        } else {
            // Any other name falls back to bold, not regular.
            return Typeface.DEFAULT_BOLD;
        }
    }

    public Fonts(AssetManager assets) {
        setAssets(assets);
    }

    public boolean checkIfInAssets(AssetManager asset, String assetName) {
        if (mapList == null) {
            try {
                // Lists only top-level entries of the assets, so a file inside a folder such as
                // fonts/ is not matched by its name.
                mapList = Arrays.asList(asset.list(""));
            } catch (IOException e){
            }
        }
        return mapList.contains(assetName);
    }

    /**
     * Typeface.createFromAsset throws when a file is missing, so all eight files under fonts/ must
     * exist for construction to succeed.
     */
    public void setAssets(AssetManager asset) {
        fontBold = Typeface.createFromAsset(asset, "fonts/AvenirNextRoundedPro-Bold.otf");
        fontBoldItalic = Typeface.createFromAsset(asset, "fonts/AvenirNextRoundedPro-BoldIt.otf");
        fontDemiBold = Typeface.createFromAsset(asset, "fonts/AvenirNextRoundedPro-Demi.otf");
        fontDemiBoldItalic = Typeface.createFromAsset(asset, "fonts/AvenirNextRoundedPro-DemiIt.otf");
        fontItalic = Typeface.createFromAsset(asset, "fonts/AvenirNextRoundedPro-Italic.otf");
        fontMedium = Typeface.createFromAsset(asset, "fonts/AvenirNextRoundedPro-Med.otf");
        fontMediumItalic = Typeface.createFromAsset(asset, "fonts/AvenirNextRoundedPro-MedIt.otf");
        fontRegular = Typeface.createFromAsset(asset, "fonts/AvenirNextRoundedPro-Reg.otf");
    }

    /**
     * Keys are case-sensitive and differ from the file names; for example, "fontDemi" gives the
     * demi-bold face. Unknown or null keys return null.
     */
    public Typeface getFont(String font) {
        if ("fontBold".equals(font)) {
            return fontBold;
        } else if ("fontBoldItalic".equals(font)) {
            return fontBoldItalic;
        } else if ("fontDemi".equals(font)) {
            return fontDemiBold;
        } else if ("fontDemiItalic".equals(font)) {
            return fontDemiBoldItalic;
        } else if ("fontItalic".equals(font)) {
            return fontItalic;
        } else if ("fontMedium".equals(font)) {
            return fontMedium;
        } else if ("fontMediumItalic".equals(font)) {
            return fontMediumItalic;
        } else if ("fontRegular".equals(font)) {
            return fontRegular;
        }
        return null;
    }

    public Typeface getFont(FontType type) {
        switch (type) {
            case BOLD:
                return fontBold;
            case BOLD_ITALIC:
                return fontBoldItalic;
            case DEMI_BOLD:
                return fontDemiBold;
            case DEMI_BOLD_ITALIC:
                return fontDemiBoldItalic;
            case ITALIC:
                return fontItalic;
            case MEDIUM:
                return fontMedium;
            case MEDIUM_ITALIC:
                return fontMediumItalic;
            case REGULAR:
                return fontRegular;
            // Every FontType value has its own case above, so this Typeface.DEFAULT branch is not
            // reached with the current values.
            default:
                return Typeface.DEFAULT;
        }
    }
}
