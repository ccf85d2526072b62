/*
 * Stand-in for ExoPlayer r1's com.google.android.exoplayer.MediaFormat (ExoPlayer r1 is not
 * served): one track of a source as ExoVideoView's getAvailableTracks lists it.
 */
package com.google.android.exoplayer;

public class MediaFormat {

    public static final int NO_VALUE = -1;

    /**
     * Picture height of a video track, NO_VALUE for other tracks.
     */
    public final int height;

    public MediaFormat(int height) {
        this.height = height;
    }
}
