// Stand-in for grafika's AspectFrameLayout (com.android.grafika, not served). Callers only inflate
// it from layouts and add/remove children, so it is a plain FrameLayout.
package com.android.grafika;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AspectFrameLayout extends FrameLayout {

    public AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
