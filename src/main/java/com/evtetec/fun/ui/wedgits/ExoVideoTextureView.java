/*
 * Video view built on EMVideoView that tracks two kinds of state. A numeric state guards start,
 * pause, mute and unmute, and a PlaybackState enum drives PlayerCallback notifications for an ad
 * player. Completion, errors, caption cues and size changes go to a single Callback. After a video
 * that is not an ad completes, it restarts, so ordinary playback loops, while playAds marks the
 * next completion as the end of an ad. Until onPrepared runs, startVideo leaves the player
 * untouched but still notifies callbacks.
 */
package com.evtetec.fun.ui.wedgits;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.MediaController;

import com.devbrackets.android.exomedia.core.listener.CaptionListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.ui.widget.EMVideoView;
import com.evtetec.fun.ui.wedgits.doubleclick.VideoPlayer;
import com.google.android.exoplayer.text.Cue;

import java.util.ArrayList;
import java.util.List;

public class ExoVideoTextureView extends EMVideoView implements MediaController.MediaPlayerControl, VideoPlayer, CaptionListener, OnCompletionListener, OnErrorListener  {

    private static final String TAG = "ExoVideoTextureView";

    /**
     * Of these codes, isInPlaybackState accepts only PREPARED, PLAYING, PAUSED and
     * PLAYBACK_COMPLETED.
     */
    private static final int STATE_ERROR              = -1;
    private static final int STATE_IDLE               = 0;
    private static final int STATE_PREPARING          = 1;
    private static final int STATE_PREPARED           = 2;
    private static final int STATE_PLAYING            = 3;
    private static final int STATE_PAUSED             = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * Starts at IDLE, but every constructor moves it to PREPARING through initVideoView.
     */
    private int mCurrentState = STATE_IDLE;
    private Callback mCallback;

    /**
     * Set by playAds and cleared at the next completion, so that completion is not followed by a
     * restart.
     */
    private boolean isPlayAds;

    // region vars - double click
    private PlaybackState mPlaybackState;
    /**
     * Listeners for play, resume, pause, completion and error. Adding does not check for
     * duplicates, so a callback added twice is notified twice.
     */
    private final List<PlayerCallback> mVideoPlayerCallbacks = new ArrayList<>(1);
    // endregion

    private enum PlaybackState {
        STOPPED,
        PAUSED,
        PLAYING
    }

    public ExoVideoTextureView(Context context) {
        super(context);
        initVideoView();
    }

    public ExoVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView();
    }

    @TargetApi(11)
    public ExoVideoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVideoView();
    }

    @TargetApi (21)
    public ExoVideoTextureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initVideoView();
    }

    /**
     * Registers this view as its own completion and error listener and sets PREPARING, which
     * blocks start until onPrepared runs.
     */
    private void initVideoView() {
        setBackgroundColor(getResources().getColor(android.R.color.black));
        setFocusable(false);
        setOnCompletionListener(this);
        setOnErrorListener(this);
        mCurrentState = STATE_PREPARING;
        initDoubleClick();
    }

    // region void onVideoSizeChanged...
    @Override
    public void onVideoSizeChanged(int width, int height, int unAppliedRotationDegrees, float pixelWidthHeightRatio) {
        Log.d(TAG, "onVideoSizeChanged width " + width + " ,height " + height);
        if (mCallback != null) {
            mCallback.onVideoSizeChanged(width, height);
        }
    }
    // endregion

    public void setBackground(boolean isTransparent) {
        if (isTransparent) {
            setBackgroundColor(getResources().getColor(android.R.color.transparent));
        } else {
            setBackgroundColor(getResources().getColor(android.R.color.black));
        }
    }

    public void startVideo() {
        if (isInPlaybackState()) {
            start();
            mCurrentState = STATE_PLAYING;
        } else {
            Log.d(TAG, "Could not start. Current state " + mCurrentState);
        }

        // Double-click
        final PlaybackState oldPlaybackState = mPlaybackState;
        mPlaybackState = PlaybackState.PLAYING;
        switch (oldPlaybackState) {
            case STOPPED:
                for (final PlayerCallback callback : mVideoPlayerCallbacks) {
                    callback.onPlay();
                }
                break;
            case PAUSED:
                for (final PlayerCallback callback : mVideoPlayerCallbacks) {
                    callback.onResume();
                }
                break;
        }
    }

    /**
     * Marks the view ready so that start, pause, mute and unmute take effect, and applies
     * setTrack(2, 0). It registers for captions only when the underlying implementation is an
     * ExoVideoView.
     */
    public void onPrepared() {
        Log.d(TAG, "onPrepared");
        mCurrentState = STATE_PREPARED;
        setTrack(2,0);
        if (videoViewImpl instanceof com.devbrackets.android.exomedia.core.video.ExoVideoView) {
            com.devbrackets.android.exomedia.core.video.ExoVideoView exoVideoView = (com.devbrackets.android.exomedia.core.video.ExoVideoView) videoViewImpl;
            exoVideoView.setCaptionListener(this);
        }
    }

    public void pauseVideo() {
        if (isInPlaybackState() && isPlaying()) {
            pause();
            mCurrentState = STATE_PAUSED;
        }

        // Double-click
        mPlaybackState = PlaybackState.PAUSED;
        for (final PlayerCallback callback : mVideoPlayerCallbacks) {
            callback.onPause();
        }
    }

    /**
     * Sets STOPPED without notifying callbacks and leaves mCurrentState unchanged, so the next
     * startVideo fires onPlay.
     */
    @Override
    public void stopPlayback() {
        super.stopPlayback();

        // Double-click
        mPlaybackState = PlaybackState.STOPPED;
    }

    // region void MediaPlayerControl Interface
    @Override
    public int getBufferPercentage() {
        // Reports nothing buffered, and together with the false answers below, a MediaController
        // using this view offers no pause or seek.
        return 0;
    }

    @Override
    public boolean canPause() {
        return false;
    }

    @Override
    public boolean canSeekBackward() {
        return false;
    }

    @Override
    public boolean canSeekForward() {
        return false;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }
    // endregion

    // region void VideoPlayer Interface

    @Override
    public void playAds() {
        // The flag is set before starting so that onCompletion knows not to restart the ad.
        isPlayAds = true;
        startVideo();
    }

    @Override
    public void addPlayerCallback(PlayerCallback callback) {
        mVideoPlayerCallbacks.add(callback);
    }

    @Override
    public void removePlayerCallback(PlayerCallback callback) {
        mVideoPlayerCallbacks.remove(callback);
    }

    @Override
    public void adsCompleted() {
        Log.d(TAG, "adsCompleted: ############");
        if (mCallback != null) {
            mCallback.onAdsCompleted();
        }
    }

    @Override
    public void adsStarted() {
        if (mCallback != null) {
            mCallback.onAdsStarted();
        }
    }

    @Override
    public void disablePlaybackControls() {
        Log.d(TAG, "disablePlaybackControls: ");
    }

    @Override
    public void enablePlaybackControls() {
        Log.d(TAG, "enablePlaybackControls: ");
    }

    @Override
    public void setVideoPath(String videoUrl) {
        // Resets the current media before the new URI is set.
        reset();
        setVideoURI(Uri.parse(videoUrl));
    }
    // endregion

    public void mute() {
        // Ignored unless prepared. Volume 0 mutes, and unmute restores full volume 1.
        if (isInPlaybackState()) {
            Log.d(TAG, "mute");
            setVolume(0f);
        }
    }

    public void unmute() {
        if (isInPlaybackState()) {
            Log.d(TAG, "unmute");
            setVolume(1f);
        }
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Also requires the inherited videoViewImpl to be non-null.
     */
    private boolean isInPlaybackState() {
        return (videoViewImpl != null &&
                mCurrentState != STATE_ERROR &&
                mCurrentState != STATE_IDLE &&
                mCurrentState != STATE_PREPARING);
    }

    private void initDoubleClick() {
        mPlaybackState = PlaybackState.STOPPED;
    }

    @Override
    public void onCues(List<Cue> cues) {
        if (mCallback != null) {
            mCallback.onCues(cues);
        }
    }

    @Override
    public void onCompletion() {
        Log.d(TAG, "onCompletion");
        if (mCallback != null) {
            mCallback.onVideoComplete();
        }
        // The Callback hears of completion before the state changes. An ad completion only clears
        // the flag, while any other video restarts.
        mCurrentState = STATE_PLAYBACK_COMPLETED;
        if (isPlayAds) {
            isPlayAds = false;
        } else {
            restart();
        }

        // Double-click
        mPlaybackState = PlaybackState.STOPPED;
        for (PlayerCallback callback : mVideoPlayerCallbacks) {
            callback.onCompleted();
        }
    }

    @Override
    public boolean onError() {
        Log.d(TAG, "Error");
        // ERROR blocks start, pause, mute and unmute until onPrepared sets PREPARED again, and the
        // method returns true after notifying the callbacks.
        mCurrentState = STATE_ERROR;
        mPlaybackState = PlaybackState.STOPPED;
        for (PlayerCallback callback : mVideoPlayerCallbacks) {
            callback.onError();
        }
        return true;
    }

    /**
     * Single listener set through setCallback. Every call site checks for null, so leaving it
     * unset is allowed.
     */
    public interface Callback {
        void onVideoComplete();

        void onAdsCompleted();

        void onAdsStarted();

        void onCues(List<Cue> cues);

        void onVideoSizeChanged(int width, int height);
    }
}
