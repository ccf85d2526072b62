package com.evtetec.fun.ui.wedgits.doubleclick;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

/**
 * Plain stand-in for the pre-roll ad service: the ad SDK and its ad server are not part of this
 * build, so no ad is requested. The source already loaded in the player stands in for the ad: play()
 * reports the ad as started and plays that source, and its end reports the ad as completed, so
 * the content plays after it as it would after a real ad.
 */
public class VideoPlayerController {

    private static final int START_AD = 1;

    private final VideoPlayer videoPlayer;
    private boolean adPlaying;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == START_AD) {
                adPlaying = true;
                videoPlayer.disablePlaybackControls();
                videoPlayer.adsStarted();
                videoPlayer.playAds();
            }
        }
    };

    public VideoPlayerController(Activity activity, VideoPlayer videoPlayer, ViewGroup adUiContainer,
                                 String categoryKey, boolean swipeUpAd) {
        this.videoPlayer = videoPlayer;
        videoPlayer.addPlayerCallback(new VideoPlayer.PlayerCallback() {
            @Override
            public void onPlay() {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onResume() {
            }

            @Override
            public void onCompleted() {
                if (adPlaying) {
                    adPlaying = false;
                    VideoPlayerController.this.videoPlayer.enablePlaybackControls();
                    VideoPlayerController.this.videoPlayer.adsCompleted();
                }
            }

            @Override
            public void onError() {
                // The player's own callback ends the ad on an error; this only forgets it.
                adPlaying = false;
            }
        });
    }

    /**
     * The content that follows the ad is the source the player already has, so nothing is kept.
     */
    public void setContentVideo(String videoUrl) {
    }

    /**
     * Starts the ad on the next pass of the main loop, after the caller has marked it as playing.
     */
    public void play() {
        handler.sendEmptyMessage(START_AD);
    }

    public void resume() {
        if (adPlaying) {
            videoPlayer.playAds();
        }
    }

    /**
     * The player is paused by its host; the ad simply waits for resume.
     */
    public void pause() {
    }

    public void removeMessages() {
        handler.removeCallbacksAndMessages(null);
    }
}
