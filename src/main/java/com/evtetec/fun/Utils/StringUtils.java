/*
 * Turns color strings into packed ARGB ints with Color.parseColor, using a fallback for null,
 * empty or unparseable input. The list form fills a same-length array and puts 0 for each bad
 * entry.
 */
package com.evtetec.fun.Utils;

import android.graphics.Color;
import android.text.TextUtils;

public class StringUtils {
    public static int ParseColor(String val, int defaultColor) {
        int ret = defaultColor;
        if (!TextUtils.isEmpty(val))
            try {
                ret = Color.parseColor(val);
            } catch (IllegalArgumentException e) {
                //ignore exception. use default value
            }

        return ret;
    }

    public static int[] ParseColorList(String[] colors) {
        int[] list = new int[colors.length];

        for (int i = 0; i < list.length; i++) {
            list[i] = ParseColor(colors[i], 0);
        }

        return list;
    }
}
