/*
 * Stand-in for ExoMedia 3's com.devbrackets.android.exomedia.listener.OnCompletionListener (ExoMedia is not
 * served). Called by EMVideoView, which plays through Android's MediaPlayer.
 */
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {
    void onCompletion();
}
