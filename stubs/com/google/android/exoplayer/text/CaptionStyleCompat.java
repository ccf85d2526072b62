/*
 * Stand-in for ExoPlayer r1's com.google.android.exoplayer.text.CaptionStyleCompat (ExoPlayer r1
 * is not served): the colours and typeface SubtitleLayout draws captions with.
 */
package com.google.android.exoplayer.text;

import android.graphics.Typeface;

public class CaptionStyleCompat {

    public static final int EDGE_TYPE_NONE = 0;

    public final int foregroundColor;
    public final int backgroundColor;
    public final Typeface typeface;

    public CaptionStyleCompat(int foregroundColor, int backgroundColor, int windowColor, int edgeType,
                              int edgeColor, Typeface typeface) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.typeface = typeface;
    }
}
