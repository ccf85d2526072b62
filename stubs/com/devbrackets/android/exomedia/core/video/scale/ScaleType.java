/*
 * Stand-in for ExoMedia 3's com.devbrackets.android.exomedia.core.video.scale.ScaleType (ExoMedia
 * is not served).
 */
package com.devbrackets.android.exomedia.core.video.scale;

public enum ScaleType {
    /**
     * The whole video shows inside the view, centred, keeping its aspect.
     */
    FIT_CENTER
}
