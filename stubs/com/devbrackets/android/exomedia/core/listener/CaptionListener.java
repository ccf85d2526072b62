/*
 * Stand-in for ExoMedia 3's com.devbrackets.android.exomedia.core.listener.CaptionListener (ExoMedia
 * is not served). ExoVideoView reports the timed text of Android's MediaPlayer through it.
 */
package com.devbrackets.android.exomedia.core.listener;

import com.google.android.exoplayer.text.Cue;

import java.util.List;

public interface CaptionListener {
    /**
     * The captions to show now; an empty list clears them.
     */
    void onCues(List<Cue> cues);
}
