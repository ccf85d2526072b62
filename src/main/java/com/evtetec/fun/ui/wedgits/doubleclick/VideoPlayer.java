package com.evtetec.fun.ui.wedgits.doubleclick;

/**
 * A video player that can also play the pre-roll ad, as VideoPlayerController drives it.
 */
public interface VideoPlayer {

    /**
     * Plays the loaded source as the ad.
     */
    void playAds();

    void addPlayerCallback(PlayerCallback callback);

    void removePlayerCallback(PlayerCallback callback);

    /**
     * The ad has ended; the content may play.
     */
    void adsCompleted();

    /**
     * The ad has begun.
     */
    void adsStarted();

    void disablePlaybackControls();

    void enablePlaybackControls();

    void setVideoPath(String videoUrl);

    /**
     * Playback events of the player.
     */
    interface PlayerCallback {
        void onPlay();

        void onPause();

        void onResume();

        void onCompleted();

        void onError();
    }
}
