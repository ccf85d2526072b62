/*
 * Stand-in for ExoMedia 3's com.devbrackets.android.exomedia.ui.widget.EMVideoView (ExoMedia and
 * ExoPlayer r1 are not served): a frame around an ExoVideoView, which plays through Android's
 * MediaPlayer. Only the members ExoVideoTextureView and VideoPlayFragment call.
 */
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.devbrackets.android.exomedia.core.video.ExoVideoView;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.google.android.exoplayer.MediaFormat;

import java.util.List;
import java.util.Map;

/**
 * Each constructor calls setup, which puts one ExoVideoView over the whole frame and passes its
 * size reports on to onVideoSizeChanged with rotation 0 and pixel ratio 1; each public method from
 * setVideoURI on hands its call and argument straight to that inner view and returns its answer.
 */
public class EMVideoView extends FrameLayout {

    protected ExoVideoView videoViewImpl;

    public EMVideoView(Context context) {
        super(context);
        setup(context);
    }

    public EMVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public EMVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    public EMVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup(context);
    }

    private void setup(Context context) {
        videoViewImpl = new ExoVideoView(context);
        addView(videoViewImpl, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoViewImpl.setOnVideoSizeListener(new ExoVideoView.OnVideoSizeListener() {
            @Override
            public void onVideoSizeChanged(int width, int height) {
                EMVideoView.this.onVideoSizeChanged(width, height, 0, 1f);
            }
        });
    }

    /**
     * Called once the video size is known; MediaPlayer applies rotation itself and reports square
     * pixels.
     */
    public void onVideoSizeChanged(int width, int height, int unAppliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    public void setVideoURI(Uri uri) {
        videoViewImpl.setVideoURI(uri);
    }

    public void start() {
        videoViewImpl.start();
    }

    public void pause() {
        videoViewImpl.pause();
    }

    public void seekTo(int milliseconds) {
        videoViewImpl.seekTo(milliseconds);
    }

    public boolean isPlaying() {
        return videoViewImpl.isPlaying();
    }

    public int getDuration() {
        return videoViewImpl.getDuration();
    }

    public int getCurrentPosition() {
        return videoViewImpl.getCurrentPosition();
    }

    public boolean restart() {
        return videoViewImpl.restart();
    }

    public void reset() {
        videoViewImpl.reset();
    }

    public void stopPlayback() {
        videoViewImpl.stopPlayback();
    }

    public void setVolume(float volume) {
        videoViewImpl.setVolume(volume);
    }

    public Map<Integer, List<MediaFormat>> getAvailableTracks() {
        return videoViewImpl.getAvailableTracks();
    }

    public void setTrack(int trackType, int trackIndex) {
        videoViewImpl.setTrack(trackType, trackIndex);
    }

    public void setScaleType(ScaleType scaleType) {
        videoViewImpl.setScaleType(scaleType);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        videoViewImpl.setOnPreparedListener(listener);
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        videoViewImpl.setOnCompletionListener(listener);
    }

    public void setOnErrorListener(OnErrorListener listener) {
        videoViewImpl.setOnErrorListener(listener);
    }
}
