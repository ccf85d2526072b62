/*
 * TextView subclass that only forwards the three standard constructors to TextView, so it can be
 * inflated from layout XML with or without a default style.
 */
package com.evtetec.fun.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class NoColorDecTextView extends TextView {
    public NoColorDecTextView(Context context) {
        super(context);
    }

    public NoColorDecTextView(Context context, AttributeSet set) {
        super(context, set);
    }

    public NoColorDecTextView(Context context, AttributeSet set, int defaultStyle) {
        super(context, set, defaultStyle);
    }
}
