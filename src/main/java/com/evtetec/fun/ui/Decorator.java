/*
 * Applies fonts and theme link colors to TextViews, either one at a time or by walking a view
 * tree. Fonts come from the static fonts field, which is set by injection or fetched lazily from
 * the application component on first use. selectedTheme must be assigned before the Typeface
 * overload runs on any view that is not a NoColorDecTextView.
 */
package com.evtetec.fun.ui;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.ui.models.SelectedTheme;
import com.evtetec.fun.ui.views.NoColorDecTextView;
import com.evtetec.fun.ui.wedgits.Fonts;

import javax.inject.Inject;

public class Decorator {

    @Inject
    public static Fonts fonts;
    public static SelectedTheme selectedTheme;

    /**
     * Passing no typeface lets each TextView's tag pick its font.
     */
    public static void decorateChildViews(ViewGroup rootView) {
        decorateChildViews(rootView, null);
    }

    /**
     * Depth-first: ViewGroups are recursed into, other TextViews are decorated, and all remaining
     * views are left alone; a null root does nothing.
     */
    public static void decorateChildViews(ViewGroup rootView, Typeface typeface) {
        if (rootView != null) {
            for (int i = 0, max = rootView.getChildCount(); i < max; i++) {
                View view = rootView.getChildAt(i);
                if (view instanceof ViewGroup) {
                    decorateChildViews((ViewGroup) view, typeface);
                } else if (view instanceof TextView) {
                    decorate((TextView) view, typeface);
                }
            }
        }
    }

    public static void decorate(TextView textView, Typeface typeface) {
        if (fonts == null) {
            AndroidApplication myApp = (AndroidApplication) textView.getContext().getApplicationContext();
            fonts = AndroidApplication.getApplicationComponent().fonts();
        }
        // The tag, when set, must be a String; it names the font and, if it begins with http, also
        // turns on the theme text color.
        String fontName = (String) textView.getTag();

        // An explicit typeface takes precedence over the tag.
        if (typeface == null){
            if (fontName != null) {
                typeface = fonts.getFont(fontName);
            }
        }

        if (typeface != null) {
            textView.setTypeface(typeface);
        }

        if (!(textView instanceof NoColorDecTextView)) {
            textView.setLinkTextColor(selectedTheme.getMoreDisneyColor());

            if (fontName != null && fontName.startsWith("http")) {
                textView.setTextColor(selectedTheme.getMoreDisneyColor());
            }
        }
    }

    public static void decorate(TextView textView, String typeName) {
        if (fonts == null) {
            fonts = AndroidApplication.getApplicationComponent().fonts();
        }

        if (typeName != null) {
            Typeface typeface = fonts.getFontByFontName(typeName);
            if (typeface != null) {
                textView.setTypeface(typeface);
            }
        }
    }

    public static void decorateBold(TextView textView) {
        if (fonts == null) {
            fonts = AndroidApplication.getApplicationComponent().fonts();
        }

        // Looks up the font key fontBold and applies the result directly.
        Typeface typeface = fonts.getFont("fontBold");
            textView.setTypeface(typeface);
    }
}
